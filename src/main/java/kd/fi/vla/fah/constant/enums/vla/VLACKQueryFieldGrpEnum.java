/*
 * The query groups used when a VLA model reads fields from the general journal: each names an
 * analysis table, its alias and the join fields to the journal main table, matched by position.
 * parse picks the group from a field's source type and dimension category, or gives null.
 */
package kd.fi.vla.fah.constant.enums.vla;

import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;

/**
 * VLA模型从通用序时账读取字段时的查询分组: 每组对应一张分析库表及其别名, 以及与序时账主表的关联字段.
 * <p>
 * 关联字段可以是逗号分隔的多个字段, 与主表关联字段按位置一一对应.
 */
public enum VLACKQueryFieldGrpEnum {
    /**
     * 序时账主表字段(主表本身, 不需要关联)
     */
    UJ_Dim(0, "t_fah_uj_main", "uj", null, null),
    /**
     * 公共维度
     */
    Common_Vch_Dim(1, "t_fah_dimgrp_vchcommon", "com", "fid1,fid2", "fcomassist1id,fcomassist2id"),
    /**
     * 核算维度及说明性维度
     */
    Acct_Asst_Dim(2, "t_fah_dimgrp_flex", "flex", "fid", "fassgrpid"),
    /**
     * 主表项目核算维度
     */
    MainCF_Asst_Dim(3, "t_fah_dimgrp_flex", "mcf", "fid", "fmaincf_assgrpid"),
    /**
     * 业务维度
     */
    Biz_Dim(4, "t_fah_dimgrp_biz", "biz", "fid", "fevt_dimgrpvalid"),
    /**
     * 自定义(计算)字段, 不从表中读取
     */
    Custom_Measure(5, null, "calc", null, null),
    ;

    final int idx;
    final String ckTableName;
    final String alias;
    final String curTabJoinField;
    final String mainTabJoinField;

    VLACKQueryFieldGrpEnum(int idx, String ckTableName, String alias, String curTabJoinField, String mainTabJoinField) {
        this.idx = idx;
        this.ckTableName = ckTableName;
        this.alias = alias;
        this.curTabJoinField = curTabJoinField;
        this.mainTabJoinField = mainTabJoinField;
    }

    /**
     * 分组个数, 用于按getIdx建立分组数组
     */
    public static int size() {
        return values().length;
    }

    /**
     * 按VLA结构字段的来源类型、维度类型及注册维度分类确定查询分组: 自定义字段归计算分组, 其余按维度分类所在的表;
     * 系统预置字段没有分类时读取主表; 无法确定时返回null
     */
    public static VLACKQueryFieldGrpEnum parse(String fieldSrcType, String fieldDimType, String dimCategory) {
        VLAFieldSourceTypeEnum srcType = VLAFieldSourceTypeEnum.parse(fieldSrcType);
        if (srcType == null) {
            return null;
        }
        if (srcType == VLAFieldSourceTypeEnum.Custom_Field) {
            return Custom_Measure;
        }
        DimCategoryEnum category = DimCategoryEnum.parse(dimCategory);
        if (category != null) {
            return category.getUJTab_QueryFieldGrp();
        }
        return srcType == VLAFieldSourceTypeEnum.System_Preset ? UJ_Dim : null;
    }

    public int getIdx() {
        return idx;
    }

    public String getCkTableName() {
        return ckTableName;
    }

    public String getAlias() {
        return alias;
    }

    public String getCurTabJoinField() {
        return curTabJoinField;
    }

    public String getMainTabJoinField() {
        return mainTabJoinField;
    }
}
