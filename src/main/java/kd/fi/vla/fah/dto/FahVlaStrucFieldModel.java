/*
 * Holds the definition of one field in VLA structure management. It records the field's number and
 * name, the source field it refers to and that field's source type, and its data type. It also
 * records the main-data property and assist property the field refers to, and its length and
 * precision. There is no logic: the full constructor stores all nine values as given and each has
 * a plain getter and setter, so nothing is checked, defaulted or converted.
 */
package kd.fi.vla.fah.dto;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;

/**
 * VLA结构管理字段模型
 *
 */
public class FahVlaStrucFieldModel {
    /**
     * 字段标识
     */
    private String fnumber;
    /**
     * 字段名称
     */
    private String fname;
    /**
     * 引用源字段id
     */
    private Long frefsrcfieldid;
    /**
     * 字段来源类型
     */
    private String ffieldsrctype;
    /**
     * 数据类型
     */
    private DataValueTypeEnum fdatatype;
    /**
     * 引用主数据属性
     */
    private String frefbaseprop;
    /**
     * 引用辅助属性id
     */
    private Long frefassitprop;
    /**
     * 字段长度
     */
    private int ffieldlength;
    /**
     * 精度
     */
    private int fprecision;

    /**
     * Object references start null, and ffieldlength and fprecision start at 0, until set.
     */
    public FahVlaStrucFieldModel() {
    }

    /**
     * Unlike the full FahCkRegDimModel constructor, this one stores frefbaseprop with its case
     * unchanged.
     */
    public FahVlaStrucFieldModel(String fnumber, String fname, Long frefsrcfieldid, String ffieldsrctype, DataValueTypeEnum fdatatype, String frefbaseprop, Long frefassitprop, int ffieldlength, int fprecision) {
        this.fnumber = fnumber;
        this.fname = fname;
        this.frefsrcfieldid = frefsrcfieldid;
        this.ffieldsrctype = ffieldsrctype;
        this.fdatatype = fdatatype;
        this.frefbaseprop = frefbaseprop;
        this.frefassitprop = frefassitprop;
        this.ffieldlength = ffieldlength;
        this.fprecision = fprecision;
    }

    public String getFnumber() {
        return fnumber;
    }

    public void setFnumber(String fnumber) {
        this.fnumber = fnumber;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public Long getFrefsrcfieldid() {
        return frefsrcfieldid;
    }

    public void setFrefsrcfieldid(Long frefsrcfieldid) {
        this.frefsrcfieldid = frefsrcfieldid;
    }

    public String getFfieldsrctype() {
        return ffieldsrctype;
    }

    public void setFfieldsrctype(String ffieldsrctype) {
        this.ffieldsrctype = ffieldsrctype;
    }

    public DataValueTypeEnum getFdatatype() {
        return fdatatype;
    }

    public void setFdatatype(DataValueTypeEnum fdatatype) {
        this.fdatatype = fdatatype;
    }

    public String getFrefbaseprop() {
        return frefbaseprop;
    }

    public void setFrefbaseprop(String frefbaseprop) {
        this.frefbaseprop = frefbaseprop;
    }

    public Long getFrefassitprop() {
        return frefassitprop;
    }

    public void setFrefassitprop(Long frefassitprop) {
        this.frefassitprop = frefassitprop;
    }

    /**
     * An unset length reads as 0, not null, since the field is a primitive int.
     */
    public int getFfieldlength() {
        return ffieldlength;
    }

    public void setFfieldlength(int ffieldlength) {
        this.ffieldlength = ffieldlength;
    }

    /**
     * The same holds for precision: it is 0 when never set, and nothing checks its range.
     */
    public int getFprecision() {
        return fprecision;
    }

    public void setFprecision(int fprecision) {
        this.fprecision = fprecision;
    }
}
