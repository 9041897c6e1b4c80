/*
 * Carries the outcome of a registration call: a success flag, an optional payload of type T, a
 * message and, on a validation failure, the ValidationResultDTO behind it. The static factories
 * build consistent combinations, and the setters let callers change any field afterwards.
 */
package kd.fi.v2.fah.extdata.impr.common.dto;

public class RegistrationResultDTO<T> {
    private boolean success;
    private String message;
    private T resultData;
    private ValidationResultDTO validationResult;

    public static <T> RegistrationResultDTO<T> success(T resultData) {
        RegistrationResultDTO<T> result = new RegistrationResultDTO<>();
        result.success = true;
        result.resultData = resultData;
        return result;
    }

    /**
     * Same as success(resultData) but with resultData left null, so callers must not assume a
     * payload on success.
     */
    public static <T> RegistrationResultDTO<T> success() {
        RegistrationResultDTO<T> result = new RegistrationResultDTO<>();
        result.success = true;
        return result;
    }

    /**
     * The message is taken from getAllErrorMessages of the given result, so passing null throws
     * NullPointerException; resultData stays null.
     */
    public static <T> RegistrationResultDTO<T> failure(ValidationResultDTO validationResult) {
        RegistrationResultDTO<T> result = new RegistrationResultDTO<>();
        result.success = false;
        result.validationResult = validationResult;
        result.message = validationResult.getAllErrorMessages();
        return result;
    }

    /**
     * Unlike the other failure factory, validationResult stays null here, so getValidationResult
     * cannot give per-field errors.
     */
    public static <T> RegistrationResultDTO<T> failure(String errorMessage) {
        RegistrationResultDTO<T> result = new RegistrationResultDTO<>();
        result.success = false;
        result.message = errorMessage;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }
    public String getMessage() {
        return message;
    }
    public T getResultData() {
        return resultData;
    }
    public ValidationResultDTO getValidationResult() {
        return validationResult;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setResultData(T resultData) {
        this.resultData = resultData;
    }
    public void setValidationResult(ValidationResultDTO validationResult) {
        this.validationResult = validationResult;
    }
}
