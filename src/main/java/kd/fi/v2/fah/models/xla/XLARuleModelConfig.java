/*
 * The runtime settings of an accounting rule that generates XLA entries: id, number, name, version,
 * enabled flag, the configuration error found on loading (a rule with one is not used), and its
 * settings grouped by source data level.
 */
package kd.fi.v2.fah.models.xla;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 核算规则(生成子分类账分录的规则)的运行配置: 规则标识、启用状态、加载时发现的配置错误, 以及按取数层级分组的规则配置
 */
public class XLARuleModelConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    private String name;

    private Integer version;

    private Boolean enable;

    /**
     * 规则配置错误, 不为空时不能使用该规则
     */
    private String errorMessage;

    private final List<XLARuleSourceDataGroup> xlaRuleSourceDataGroup = new ArrayList<>(2);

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

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<XLARuleSourceDataGroup> getXlaRuleSourceDataGroup() {
        return xlaRuleSourceDataGroup;
    }
}
