/*
 * Number and name given to the new event rule when an event rule is copied.
 */
package kd.fi.v2.fah.dto.acctruleuniversal;

import java.io.Serializable;

/**
 * 复制事件规则时为新规则给出的编码和名称
 */
public class FahEvtRuleDynDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    private String name;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
