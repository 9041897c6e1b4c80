/*
 * Stand-in for the host platform's compare type of a filter field: its id (the QCP operator
 * text) and its display name.
 */
package kd.bos.entity.filter;

import java.io.Serializable;

public class CompareType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    private final String name;

    public CompareType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
