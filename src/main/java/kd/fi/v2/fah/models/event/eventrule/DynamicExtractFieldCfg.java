/*
 * Dynamic value field setting: which ways of taking a value are enabled for one field of a page.
 */
package kd.fi.v2.fah.models.event.eventrule;

import java.io.Serializable;
import java.util.List;

import kd.fi.v2.fah.constant.enums.ExtractModeEnum;

/**
 * 动态取值字段配置: 某个页面字段可使用的取值方式
 */
public class DynamicExtractFieldCfg implements Serializable {

    /**
     * Boxed ids and strings are null until set; nothing in this class fills defaults.
     */
    private Long id;

    /**
     * 配置编码
     */
    private String number;

    /**
     * 来源页面
     */
    private String sourcePage;

    /**
     * 来源页面字段
     */
    private String sourceField;

    /**
     * 启用的取值方式
     */
    private List<ExtractModeEnum> enableFunctions;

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
     * Page and field together name the page field this setting applies to.
     */
    public String getSourcePage() {
        return sourcePage;
    }

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    /**
     * Returns the stored list itself, which is null when never set.
     */
    public List<ExtractModeEnum> getEnableFunctions() {
        return enableFunctions;
    }

    /**
     * Stores the given list as is, with no null-to-empty replacement, so callers of
     * getEnableFunctions have to handle null.
     */
    public void setEnableFunctions(List<ExtractModeEnum> enableFunctions) {
        this.enableFunctions = enableFunctions;
    }

    @Override
    public String toString() {
        // Prints every field, with enableFunctions shown through the list's own toString.
        return "DynamicExtractFieldCfg{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", sourcePage='" + sourcePage + '\'' +
                ", sourceField='" + sourceField + '\'' +
                ", enableFunctions=" + enableFunctions +
                '}';
    }
}
