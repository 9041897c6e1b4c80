/*
 * Holds the fixed tables of field indices used when accounting-entry headers and lines are grouped
 * and merged into vouchers. Header indices come from FahAeHeadersEnum and line indices from
 * FahVoucherEntryIfEnum, so each table follows those enums' index methods. One header source in
 * the rule map uses getReadIndex instead of a DB field index. The merge tables pair each field
 * with ADD or First_Set. The rule-to-dimension table has one row per merge rule, with columns
 * named by the five int constants. Header rows carry 0 in the Reverse_Select column and line rows
 * 1, and -1 marks a rule with no source field.
 */
package kd.fi.v2.fah.constant.vchmerge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherEntryIfEnum;
import kd.fi.v2.fah.autogen.enums.xla.FahAeHeadersEnum;
import kd.fi.v2.fah.autogen.enums.xlarule.FahXlaMergeRuleEnum;
import kd.fi.v2.fah.constant.enums.merge.GroupDimensionEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.FahDataValueMergeModeEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.VchMergedGrpTypeEnum;

/**
 * 凭证合并相关配置 常量类
 * @see kd.fi.v2.fah.autogen.enums.xlarule.FahXlaMergeRuleEnum 合并分组纬度 Code
 * @see kd.fi.v2.fah.autogen.enums.xla.FahAeHeadersEnum
 * @see kd.fi.v2.fah.constant.enums.vchmerge  配置合并中需要用到的字段值枚举
 */
public class VchGrpMergeConstants {

    /**
     * XLA-Header 默认分组字段
     */
    public final static List<Integer> XLA_Header_Fix_Grp_Fields_Idx = Arrays.asList(   FahAeHeadersEnum.BookTypeId.getDbfieldIndex(),
                                                                                      FahAeHeadersEnum.BookId.getDbfieldIndex(),
                                                                                      FahAeHeadersEnum.OrgId.getDbfieldIndex(),
                                                                                      FahAeHeadersEnum.PeriodId.getDbfieldIndex(),
                                                                                      FahAeHeadersEnum.TypeId.getDbfieldIndex(),
                                                                                      FahAeHeadersEnum.Loc_CurrencyId.getDbfieldIndex(),
                                                                                      FahAeHeadersEnum.MergeRuleId.getDbfieldIndex()
                                                                       );


    /**
     * XLA-Header 默认合并字段及合并方式
     */
    public final static Object[][] XLA_Header_Fix_Merge_Fields_Idx = new Object[][]{
                                                                                      {   FahAeHeadersEnum.Id ,FahDataValueMergeModeEnum.First_Set},
                                                                                      {   FahAeHeadersEnum.Loc_DebitAmt ,FahDataValueMergeModeEnum.ADD},
                                                                                      {   FahAeHeadersEnum.Loc_CreditAmt ,FahDataValueMergeModeEnum.ADD},
    };


    /**
     * XLA-Line 默认分组字段
     */
    public final static List<Integer> XLA_Line_Fix_Grp_Fields_Idx = Arrays.asList(
                                                                                      FahVoucherEntryIfEnum.Id.getDBFieldIndex(),
                                                                                      FahVoucherEntryIfEnum.AccountId.getDbfieldIndex(),
                                                                                      FahVoucherEntryIfEnum.CurrencyId.getDbfieldIndex(),
                                                                                      FahVoucherEntryIfEnum.MeasureunitId.getDbfieldIndex(),
                                                                                      FahVoucherEntryIfEnum.AssgrpId.getDbfieldIndex(),
                                                                                      FahVoucherEntryIfEnum.MaincfItemId.getDbfieldIndex(),
                                                                                      FahVoucherEntryIfEnum.MaincfAssgrpId.getDbfieldIndex(),
                                                                                      FahVoucherEntryIfEnum.SuppcfItemId.getDbfieldIndex(),
                                                                                      FahVoucherEntryIfEnum.OrgId.getDbfieldIndex(),
                                                                                      FahVoucherEntryIfEnum.PeriodId.getDbfieldIndex(),
                                                                                      FahVoucherEntryIfEnum.ComAssist1ID.getDbfieldIndex(),
                                                                                      FahVoucherEntryIfEnum.ComAssist2ID.getDbfieldIndex(),
                                                                                      FahVoucherEntryIfEnum.EBizDate.getDBFieldIndex()
                                                                       );

    /**
     * 无合并规则时的 XLA-Line 分组字段：除金额、数量、分录ID、序号等合并字段外的全部字段
     */
    public final static int[] NO_Merge_Rule_XLA_Line_Grp_Fields_Idx;

    /**
     * XLA-Line 默认合并字段及合并方式
     */
    public final static Object[][] XLA_Line_Fix_Merge_Fields_Idx = new Object[][]{
                                                                                     {FahVoucherEntryIfEnum.EntryId,FahDataValueMergeModeEnum.First_Set},
                                                                                     {FahVoucherEntryIfEnum.OriginalDebit,FahDataValueMergeModeEnum.ADD},
                                                                                     {FahVoucherEntryIfEnum.OriginalCredit,FahDataValueMergeModeEnum.ADD},
                                                                                     {FahVoucherEntryIfEnum.LocalDebit,FahDataValueMergeModeEnum.ADD},
                                                                                     {FahVoucherEntryIfEnum.LocalCredit,FahDataValueMergeModeEnum.ADD},
                                                                                     {FahVoucherEntryIfEnum.Quantity,FahDataValueMergeModeEnum.ADD},
                                                                                     {FahVoucherEntryIfEnum.SuppcfAmount,FahDataValueMergeModeEnum.ADD},
                                                                                     {FahVoucherEntryIfEnum.MaincfAmount,FahDataValueMergeModeEnum.ADD}
    };




    /**
     * XLA-Line 默认附加分组字段
     */
    public final static List<Integer> XLA_Line_Default_Fix_Grp_Fields_Idx = Arrays.asList(   FahVoucherEntryIfEnum.LocalExchangeRate.getDbfieldIndex(),
                                                                                                    FahVoucherEntryIfEnum.Price.getDBFieldIndex(),
                                                                                                    FahVoucherEntryIfEnum.Description.getDbfieldIndex(),
                                                                                                    FahVoucherEntryIfEnum.EntryDC.getDbfieldIndex(),
                                                                                                    FahVoucherEntryIfEnum.ExpireDate.getDBFieldIndex(),
                                                                                                    FahVoucherEntryIfEnum.BusinessNum.getDBFieldIndex(),
                                                                                                    FahVoucherEntryIfEnum.ExtFields.getDbfieldIndex()
    );


    static {
        // 剔除合并字段，其余字段均参与分组
        List<Integer> fields = new ArrayList<>(FahVoucherEntryIfEnum.values().length);
        // Members are visited in enum declaration order, so the resulting index array follows that
        // order; reordering or inserting enum constants changes the order of the no-rule grouping
        // fields.
        for (FahVoucherEntryIfEnum value : FahVoucherEntryIfEnum.values()) {
            // Eleven members are skipped: the eight line merge fields of
            // XLA_Line_Fix_Merge_Fields_Idx plus Seq, GrpKeyHash and IsMerge; every other member,
            // including any constant later added to the enum, becomes a grouping field by default.
            switch (value) {
                // Id is not in this skip list, so it stays part of the no-rule grouping key, just
                // as it heads XLA_Line_Fix_Grp_Fields_Idx; rows with different Id values never
                // fall into the same group.
                case EntryId:
                case OriginalDebit:
                case OriginalCredit:
                case LocalDebit:
                case LocalCredit:
                case Quantity:
                case MaincfAmount:
                case SuppcfAmount:
                // Seq, GrpKeyHash and IsMerge have no entry in XLA_Line_Fix_Merge_Fields_Idx yet
                // are excluded here too, so lines that differ only in these three values can still
                // share a group.
                case Seq:
                case GrpKeyHash:
                case IsMerge:
                    // This continue belongs to the enclosing for loop, skipping the add below, so
                    // none of the listed members reaches the field list.
                    continue;
                default:
                    // Uses getDBFieldIndex for every kept member; if the enum had 30 constants,
                    // the 11 skipped ones would leave 19 indices.
                    fields.add(value.getDBFieldIndex());
            }
        }

        // Sized after filtering so the array holds exactly the kept indices with no trailing
        // unused slots; being a blank final static, it must be assigned exactly once, here.
        NO_Merge_Rule_XLA_Line_Grp_Fields_Idx = new int[fields.size()];
        int i = 0;
        // Copies each boxed index into the primitive array in list order, so the array order
        // matches enum declaration order.
        for (Integer field : fields) {
            NO_Merge_Rule_XLA_Line_Grp_Fields_Idx[i++] = field;
        }
    }


    /** MergeRule_To_GrpDim_Map 列：合并规则字段索引 */
    public final static int Rule_Cfg_Field = 0;
    /** MergeRule_To_GrpDim_Map 列：分组纬度 Code */
    public final static int Cfg_BitSet_Flag = 1;

    /** MergeRule_To_GrpDim_Map 列：分组类型（凭证头/分录） */
    public final static int Src_Rec_Type = 2;

    /** MergeRule_To_GrpDim_Map 列：凭证头为 0，分录为 1 */
    public final static int Reverse_Select = 3;
    /** MergeRule_To_GrpDim_Map 列：来源字段索引，-1 表示无对应字段 */
    public final static int Src_Field_Index = 4;


    /** XLA 合并规则代码， 事件分组纬度 */
    public final static int[][] MergeRule_To_GrpDim_Map = new int[][]{ {FahXlaMergeRuleEnum.GrpSame_BookDate.getDBFieldIndex(),GroupDimensionEnum.BOOKED_DATE.getCode(),VchMergedGrpTypeEnum.VCH_Header_Grp.getCode(),0,FahAeHeadersEnum.BookedDate.getDBFieldIndex()},
                                                                      {FahXlaMergeRuleEnum.GrpSame_BizDate.getDBFieldIndex(),GroupDimensionEnum.BIZ_DATE.getCode(),VchMergedGrpTypeEnum.VCH_Header_Grp.getCode(),0,FahAeHeadersEnum.BizDate.getDBFieldIndex()},
                                                                      {FahXlaMergeRuleEnum.GrpSame_Creator.getDBFieldIndex(),GroupDimensionEnum.CREATOR.getCode(),VchMergedGrpTypeEnum.VCH_Header_Grp.getCode(),0,FahAeHeadersEnum.CreatorId.getDBFieldIndex() },
                                                                      {FahXlaMergeRuleEnum.GrpSame_BillNum.getDBFieldIndex(),GroupDimensionEnum.BILLNO.getCode(),VchMergedGrpTypeEnum.VCH_Header_Grp.getCode(),0,FahAeHeadersEnum.Src_BillNo.getReadIndex() },
                                                                      {FahXlaMergeRuleEnum.GrpDiff_ExchangeRate.getDBFieldIndex(),GroupDimensionEnum.EXCHANGE_RATE.getCode(),VchMergedGrpTypeEnum.VCH_Line_Grp.getCode(),1,FahVoucherEntryIfEnum.LocalExchangeRate.getDBFieldIndex()},
                                                                      {FahXlaMergeRuleEnum.GrpDiff_UnitPrice.getDBFieldIndex(),GroupDimensionEnum.PRICE.getCode(),VchMergedGrpTypeEnum.VCH_Line_Grp.getCode(),1,FahVoucherEntryIfEnum.Price.getDBFieldIndex()},
                                                                      {FahXlaMergeRuleEnum.GrpDiff_DC.getDBFieldIndex(),GroupDimensionEnum.DC.getCode(),VchMergedGrpTypeEnum.VCH_Line_Grp.getCode(),1,FahVoucherEntryIfEnum.EntryDC.getDBFieldIndex()},

                                                                      {FahXlaMergeRuleEnum.GrpSame_CustomField.getDBFieldIndex(),GroupDimensionEnum.HEADER_CUSTOM_FIELD.getCode(),VchMergedGrpTypeEnum.VCH_Header_Grp.getCode(),0,FahAeHeadersEnum.MergeGrpKey.getDBFieldIndex()},
                                                                      {FahXlaMergeRuleEnum.GrpSame_ExtFields.getDBFieldIndex(),GroupDimensionEnum.HEADER_EXT_FIELD.getCode(),VchMergedGrpTypeEnum.VCH_Header_Grp.getCode(),0,FahAeHeadersEnum.ExtFields.getDBFieldIndex()},
                                                                      {FahXlaMergeRuleEnum.GrpDiff_Customfield.getDBFieldIndex(),GroupDimensionEnum.LINE_CUSTOM_FIELD.getCode(),VchMergedGrpTypeEnum.VCH_Line_Grp.getCode(),1,-1 },
                                                                      {FahXlaMergeRuleEnum.GrpDiff_ExtField.getDBFieldIndex(),GroupDimensionEnum.LINE_EXT_FIELD.getCode(),VchMergedGrpTypeEnum.VCH_Line_Grp.getCode(),1,FahVoucherEntryIfEnum.ExtFields.getDBFieldIndex() },
    };
}
