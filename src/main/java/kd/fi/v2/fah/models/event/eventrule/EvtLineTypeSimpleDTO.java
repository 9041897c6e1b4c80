/*
 * Id and number of an event line type (fah_evt_linetype).
 */
package kd.fi.v2.fah.models.event.eventrule;

import java.io.Serializable;

/**
 * 事件行类型(fah_evt_linetype)的id与编码
 */
public class EvtLineTypeSimpleDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    /**
     * Leaves id and number null until set through the setters.
     */
    public EvtLineTypeSimpleDTO() {
    }

    /**
     * Stores both values as given, with no check for null.
     */
    public EvtLineTypeSimpleDTO(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    /**
     * Boxed id, so null when unset.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Number is shown in quotes, id without.
     */
    @Override
    public String toString() {
        return "EvtLineTypeSimpleDTO{id=" + id + ", number='" + number + "'}";
    }
}
