/*
 * Base properties of a configuration model: id, number, name and description.
 */
package kd.fi.v2.fah.models.modeling.base;

import java.io.Serializable;

/**
 * 配置模型的基础属性: 主键、编码、名称、描述
 *
 * @param <ID>  主键类型
 * @param <PID> 上级对象主键类型
 */
public abstract class AbstractBasePropModelCfg<ID, PID> implements Serializable {

    /**
     * Protected so subclasses read these directly, as in their toString and isValidConfig.
     */
    protected ID id;

    protected String number;

    protected String name;

    protected String description;

    /**
     * Leaves every property null; values are then filled through the setters.
     */
    protected AbstractBasePropModelCfg() {
    }

    /**
     * Description is not set here and stays null until setDescription.
     */
    protected AbstractBasePropModelCfg(ID id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public ID getId() {
        return id;
    }

    public void setId(ID id) {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
