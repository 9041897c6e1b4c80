/*
 * Collects the errors and warnings from one validation pass. hasErrors decides whether the import
 * stops. Both lists are exposed only as read-only views and grow only through the add methods.
 */
package kd.fi.v2.fah.openapi.condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.fi.v2.fah.dto.openapi.condition.SaveError;

public class ValidationResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<SaveError> errors;
    private final List<SaveError> warnings;

    public ValidationResult() {
        this.errors = new ArrayList<SaveError>();
        this.warnings = new ArrayList<SaveError>();
    }

    /**
     * Always adds an entry, unlike the SaveError overload, which ignores null.
     */
    public void addError(String code, String message) {
        errors.add(new SaveError(code, message));
    }

    public void addError(SaveError error) {
        if (error != null) {
            errors.add(error);
        }
    }

    public void addWarning(SaveError warning) {
        if (warning != null) {
            warnings.add(warning);
        }
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public List<SaveError> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    public List<SaveError> getWarnings() {
        return Collections.unmodifiableList(warnings);
    }
}
