/*
 * The categories of registered dimensions. Each category names the base data that defines its
 * dimensions with their id, number and name fields, the analysis tables (formal and initial) that
 * hold its values, and its query group in VLA SQL. An unknown code parses to null.
 */
package kd.fi.vla.fah.constant.enums.cdc;

import kd.fi.vla.fah.constant.enums.vla.VLACKQueryFieldGrpEnum;

/**
 * 注册维度的分类(t_fah_ck_reg_dim.fdimcategory)
 * <p>
 * 每个分类记录维度定义所在的基础资料及其ID、编码、名称字段, 以及维度值所在的分析库表.
 */
public enum DimCategoryEnum {
    /**
     * 公共维度: 科目表分录上的公共核算项
     */
    Common_Vch_Dim("0", "bd_accounttable", "comassistentry.id", "comassistnumber", "comassistname",
            "t_fah_dimgrp_vchcommon", "t_fah_dimgrp_vchcommon"),
    /**
     * 核算维度
     */
    Acct_Asst_Dim("1", "bd_asstacttype", "id", "number", "name",
            "t_fah_dimgrp_flex", "t_fah_dimgrp_flex_init"),
    /**
     * 业务维度
     */
    Biz_Dim("2", "ai_asstacttype", "id", "number", "name",
            "t_fah_dimgrp_biz", "t_fah_dimgrp_biz_init"),
    /**
     * 说明性维度
     */
    Vch_Desc_Dim("3", "bd_asstacttype", "id", "number", "name",
            "t_fah_dimgrp_flex", "t_fah_dimgrp_flex_init"),
    /**
     * 主表项目核算维度
     */
    MainCashFlow_Asst_Dim("4", "bd_asstacttype", "id", "number", "name",
            "t_fah_dimgrp_flex", "t_fah_dimgrp_flex_init"),
    /**
     * 分录扩展字段
     */
    XLA_ExtField_Dim("5", "fah_acctextendfield", "id", "number", "name",
            "t_fah_uj_main", "t_fah_uj_init"),
    /**
     * 序时账查询字段
     */
    UJ_SELECT_FIELD("8", null, null, null, null, "t_fah_uj_main", "t_fah_uj_init"),
    /**
     * 序时账常量字段
     */
    UJ_CONSTANT_FIELD("9", null, null, null, null, "t_fah_uj_main", "t_fah_uj_init"),
    /**
     * The semicolon closes the constant list before the fields; codes 6 and 7 have no constant.
     */
    ;

    final String code;
    /**
     * Null for UJ_SELECT_FIELD and UJ_CONSTANT_FIELD, as are idName, fieldNumber and fieldName;
     * callers must check for null before querying base data.
     */
    final String basedataName;
    final String idName;
    final String fieldNumber;
    final String fieldName;
    /**
     * The formal analysis table; for Common_Vch_Dim it is the same as ckInitTableName.
     */
    final String ckTableName;
    final String ckInitTableName;

    /**
     * The arguments are positional: code, base data entity, id, number and name fields, then the
     * formal and initial tables; swapping any two silently changes lookups.
     */
    DimCategoryEnum(String code, String basedataName, String idName, String fieldNumber, String fieldName,
                    String ckTableName, String ckInitTableName) {
        this.code = code;
        this.basedataName = basedataName;
        this.idName = idName;
        this.fieldNumber = fieldNumber;
        this.fieldName = fieldName;
        this.ckTableName = ckTableName;
        this.ckInitTableName = ckInitTableName;
    }

    public String getCode() {
        return code;
    }

    /**
     * 维度定义所在的基础资料实体
     */
    public String getBasedataName() {
        return basedataName;
    }

    /**
     * For Common_Vch_Dim this is a path into the account table entry (comassistentry.id) rather
     * than a plain id field.
     */
    public String getIdName() {
        return idName;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * 维度值所在的分析库表
     *
     * @param isInitTable true-初始化(临时)表, false-正式表
     */
    public String getTargetCKTableName(boolean isInitTable) {
        // Extension fields and the journal field categories point to the journal main and init
        // tables; Common_Vch_Dim gives the same table either way.
        return isInitTable ? ckInitTableName : ckTableName;
    }

    /**
     * 维度值在VLA取数SQL中所在的查询分组
     */
    public VLACKQueryFieldGrpEnum getUJTab_QueryFieldGrp() {
        // Vch_Desc_Dim shares the Acct_Asst_Dim group; XLA_ExtField_Dim, UJ_SELECT_FIELD and
        // UJ_CONSTANT_FIELD fall to the default, the journal main table group.
        switch (this) {
            case Common_Vch_Dim: return VLACKQueryFieldGrpEnum.Common_Vch_Dim;
            case Acct_Asst_Dim:
            case Vch_Desc_Dim: return VLACKQueryFieldGrpEnum.Acct_Asst_Dim;
            case MainCashFlow_Asst_Dim: return VLACKQueryFieldGrpEnum.MainCF_Asst_Dim;
            case Biz_Dim: return VLACKQueryFieldGrpEnum.Biz_Dim;
            default: return VLACKQueryFieldGrpEnum.UJ_Dim;
        }
    }

    /**
     * 未知编码或null返回null
     */
    public static DimCategoryEnum parse(String code) {
        if (code == null) {
            return null;
        }
        // The code is trimmed before matching, so " 5 " gives XLA_ExtField_Dim, while "6" or an
        // empty string gives null.
        switch (code.trim()) {
            case "0": return Common_Vch_Dim;
            case "1": return Acct_Asst_Dim;
            case "2": return Biz_Dim;
            case "3": return Vch_Desc_Dim;
            case "4": return MainCashFlow_Asst_Dim;
            case "5": return XLA_ExtField_Dim;
            case "8": return UJ_SELECT_FIELD;
            case "9": return UJ_CONSTANT_FIELD;
            default: return null;
        }
    }
}
