/*
 * One imported field value and what it resolves to: the raw value (a number or a plain value), the
 * row's date, and the base data entity or registered dimension it refers to; resolving fills in the
 * id and number, and plain values are marked as needing no check.
 */
package kd.fi.vla.fah.common;

import java.util.Date;

import kd.fi.vla.fah.dto.FahCkRegDimModel;

/**
 * 导入的一个字段值及其解析结果: 原值(编码或普通值)、所在行的日期, 值引用的基础资料实体或注册维度;
 * 解析后填入基础资料的ID与编码, 普通值在原位转换并标记为无需校验
 */
public class FieldBaseDataInfo {

    /**
     * 导入的原值
     */
    protected Object data;
    /**
     * 所在行的日期(科目按此日期取版本)
     */
    protected Date date;
    /**
     * 引用的基础资料实体编码, 不是基础资料字段时为空
     */
    protected String baseDataEntityName;
    /**
     * 值所属的注册维度, 维度字段时有值
     */
    protected FahCkRegDimModel dimModel;
    protected Long dataId;
    protected String dataNumber;
    /**
     * 普通值(文本、数值、日期、布尔)无需按编码校验
     */
    protected boolean notCheck;

    public FieldBaseDataInfo() {
    }

    public FieldBaseDataInfo(Object data, Date date, String baseDataEntityName, FahCkRegDimModel dimModel) {
        this.data = data;
        this.date = date;
        this.baseDataEntityName = baseDataEntityName;
        this.dimModel = dimModel;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getBaseDataEntityName() {
        return baseDataEntityName;
    }

    public void setBaseDataEntityName(String baseDataEntityName) {
        this.baseDataEntityName = baseDataEntityName;
    }

    public FahCkRegDimModel getDimModel() {
        return dimModel;
    }

    public void setDimModel(FahCkRegDimModel dimModel) {
        this.dimModel = dimModel;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public String getDataNumber() {
        return dataNumber;
    }

    public void setDataNumber(String dataNumber) {
        this.dataNumber = dataNumber;
    }

    public boolean isNotCheck() {
        return notCheck;
    }

    public void setNotCheck(boolean notCheck) {
        this.notCheck = notCheck;
    }

    @Override
    public String toString() {
        return "FieldBaseDataInfo{data=" + data + ", dataId=" + dataId + ", dataNumber=" + dataNumber + '}';
    }
}
