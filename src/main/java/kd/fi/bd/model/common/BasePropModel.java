/*
 * Plain model of a base data record: its id, number and name.
 */
package kd.fi.bd.model.common;

import java.io.Serializable;

/**
 * 基础资料模型: 主键、编码、名称
 */
public class BasePropModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
