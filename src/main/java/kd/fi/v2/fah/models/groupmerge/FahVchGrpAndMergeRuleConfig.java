/*
 * Voucher merge setting built from a group-and-merge rule: how entry headers merge into voucher
 * headers and how voucher entries merge (group key columns and summed columns), as the rule's
 * grouping flags say. Also tells whether exchange rate, price or debit/credit direction must be
 * recomputed after merging and whether zero-amount entries are dropped.
 */
package kd.fi.v2.fah.models.groupmerge;

import java.util.BitSet;

import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherEntryIfEnum;
import kd.fi.v2.fah.autogen.enums.xla.FahAeHeadersEnum;
import kd.fi.v2.fah.constant.enums.event.VchSummaryTypeEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.FahDataValueMergeModeEnum;
import kd.fi.v2.fah.models.datamerge.BaseDataRowMergeConfig;
import kd.fi.v2.fah.models.datamerge.DataRowColumnMergeConfig;

/**
 * 由分组合并规则生成的凭证合并配置: 会计分录头合并为凭证头、凭证分录合并的分组键和累加列, 以及合并后
 * 是否需要重算汇率、单价、借贷方向, 是否清除金额为零的分录.
 * <p>
 * 规则的分组维度位(为1时该字段不参与分组): 0-记账日期, 1-业务日期, 2-制单人, 3-单据编号, 4-汇率, 5-单价, 6-借贷方向.
 */
public class FahVchGrpAndMergeRuleConfig {

    private final long mergeRuleId;

    private final GroupAndMergeRuleModel mergeRuleModel;

    /**
     * Not set by the constructor; it stays 0 until setRequestTaskId is called.
     */
    private long requestTaskId;

    private final BaseDataRowMergeConfig vchHeaderMergeConfig;

    private final BaseDataRowMergeConfig vchLineMergeConfig;

    /**
     * 读取待合并的会计分录头的排序字段
     */
    private String[] queryXlaHeaderSortName = new String[]{"A.fid"};

    /**
     * The three recalculation flags mirror bits 4, 5 and 6. A set bit leaves that column out of
     * the line group key, so merged rows can mix values and the derived value has to be
     * recomputed.
     */
    private final boolean needReCalcExchangeRate;

    private final boolean needReCalcPrice;

    private final boolean needReCalcDCAmt;

    private final boolean needClearZeroAmt;

    public FahVchGrpAndMergeRuleConfig(GroupAndMergeRuleModel mergeRuleModel) {
        this.mergeRuleModel = mergeRuleModel;
        // A rule without an id gives 0, so getMergeRuleId always returns a primitive value.
        this.mergeRuleId = mergeRuleModel.getId() == null ? 0L : mergeRuleModel.getId();
        // The model must return a non-null BitSet, since it is read at once. Bits 4 to 6 are read
        // both here and in buildLineMergeConfig, so "column not in the key" and "recompute after
        // merge" always go together.
        BitSet excludedDims = mergeRuleModel.getGroupDimensionAndReCalField();
        this.needReCalcExchangeRate = excludedDims.get(4);
        this.needReCalcPrice = excludedDims.get(5);
        this.needReCalcDCAmt = excludedDims.get(6);
        // Boolean.TRUE.equals treats a null flag as false.
        this.needClearZeroAmt = Boolean.TRUE.equals(mergeRuleModel.getIsClearZeroAmount());
        // Both merge configs are built once, here, from the model as it is at construction.
        this.vchHeaderMergeConfig = buildHeaderMergeConfig(mergeRuleModel, excludedDims);
        this.vchLineMergeConfig = buildLineMergeConfig(mergeRuleModel, excludedDims);
    }

    /**
     * 会计分录头(t_fah_ae_headers 的列)合并为凭证头: 账簿、组织、期间、凭证类型、本位币、核算目的、冲销状态、
     * 合并规则及单据合并字段值相同的合并; 记账日期、业务日期、制单人、单据编号按规则参与分组.
     * 本位币借贷合计累加, 附件数按来源单据只累加一次.
     */
    protected static BaseDataRowMergeConfig buildHeaderMergeConfig(GroupAndMergeRuleModel model, BitSet excludedDims) {
        BaseDataRowMergeConfig config = new BaseDataRowMergeConfig();
        // The key list starts with the ten fixed columns; the rule bits only append to it.
        IntList keys = new IntList();
        keys.add(FahAeHeadersEnum.BookTypeId.getDBFieldIndex());
        keys.add(FahAeHeadersEnum.BookId.getDBFieldIndex());
        keys.add(FahAeHeadersEnum.OrgId.getDBFieldIndex());
        keys.add(FahAeHeadersEnum.PeriodId.getDBFieldIndex());
        keys.add(FahAeHeadersEnum.TypeId.getDBFieldIndex());
        keys.add(FahAeHeadersEnum.Loc_CurrencyId.getDBFieldIndex());
        keys.add(FahAeHeadersEnum.AcctPurposeId.getDBFieldIndex());
        keys.add(FahAeHeadersEnum.ReverseStatus.getDBFieldIndex());
        keys.add(FahAeHeadersEnum.MergeRuleId.getDBFieldIndex());
        keys.add(FahAeHeadersEnum.MergeGrpKey.getDBFieldIndex());
        // With no bits set the header key has 10 + 1 + 1 + 1 + 2 = 15 columns; with bits 0 to 3
        // all set it has only the 10 fixed ones.
        if (!excludedDims.get(0)) {
            keys.add(FahAeHeadersEnum.BookedDate.getDBFieldIndex());
        }
        if (!excludedDims.get(1)) {
            keys.add(FahAeHeadersEnum.BizDate.getDBFieldIndex());
        }
        if (!excludedDims.get(2)) {
            keys.add(FahAeHeadersEnum.CreatorId.getDBFieldIndex());
        }
        // Bit 3 removes both bill type and bill id from the key, so entries from different bills
        // can end up under one voucher header.
        if (!excludedDims.get(3)) {
            keys.add(FahAeHeadersEnum.Src_BillType.getDBFieldIndex());
            keys.add(FahAeHeadersEnum.Src_BillId.getDBFieldIndex());
        }
        config.setGrpKeyColumns(keys.toArray());
        // The header passes the rule's must-match header extension keys with true; the line config
        // passes the entry extension list with false.
        config.setExtFieldKeyConfig(FahAeHeadersEnum.ExtFields.getDBFieldIndex(), model.getHeadNeedSameExtField(), true);
        // Only the local debit and credit totals are summed on the header; other header amount
        // columns are not listed here.
        config.getAccumulateColumns().add(new DataRowColumnMergeConfig(FahAeHeadersEnum.Loc_DebitAmt.getDBFieldIndex(), FahDataValueMergeModeEnum.ADD));
        config.getAccumulateColumns().add(new DataRowColumnMergeConfig(FahAeHeadersEnum.Loc_CreditAmt.getDBFieldIndex(), FahDataValueMergeModeEnum.ADD));
        // These go into the unique-accumulate list, not the plain one: Src_BillId is kept with
        // First_Set, and Attachments uses ADD.
        config.getUniqueAccumulateColumns().add(new DataRowColumnMergeConfig(FahAeHeadersEnum.Src_BillId.getDBFieldIndex(), FahDataValueMergeModeEnum.First_Set));
        config.getUniqueAccumulateColumns().add(new DataRowColumnMergeConfig(FahAeHeadersEnum.Attachments.getDBFieldIndex(), FahDataValueMergeModeEnum.ADD));
        return config;
    }

    /**
     * 凭证分录(t_fah_voucher_entry_if 的列)在同一凭证内合并: 科目、币别、计量单位、核算维度、现金流量、
     * 公共辅助字段、业务日期相同的合并; 汇率、单价、借贷方向、摘要、到期日、业务编号按规则参与分组,
     * 分录扩展字段中除规则列出的键外参与分组. 金额、数量及现金流量金额累加.
     */
    protected static BaseDataRowMergeConfig buildLineMergeConfig(GroupAndMergeRuleModel model, BitSet excludedDims) {
        BaseDataRowMergeConfig config = new BaseDataRowMergeConfig();
        IntList keys = new IntList();
        keys.add(FahVoucherEntryIfEnum.AccountId.getDBFieldIndex());
        keys.add(FahVoucherEntryIfEnum.CurrencyId.getDBFieldIndex());
        keys.add(FahVoucherEntryIfEnum.MeasureunitId.getDBFieldIndex());
        keys.add(FahVoucherEntryIfEnum.AssgrpId.getDBFieldIndex());
        keys.add(FahVoucherEntryIfEnum.MaincfItemId.getDBFieldIndex());
        keys.add(FahVoucherEntryIfEnum.MaincfAssgrpId.getDBFieldIndex());
        keys.add(FahVoucherEntryIfEnum.SuppcfItemId.getDBFieldIndex());
        keys.add(FahVoucherEntryIfEnum.ComAssist1ID.getDBFieldIndex());
        keys.add(FahVoucherEntryIfEnum.ComAssist2ID.getDBFieldIndex());
        // EBizDate is always part of the line key, even though bit 1 can drop BizDate from the
        // header key.
        keys.add(FahVoucherEntryIfEnum.EBizDate.getDBFieldIndex());
        // Example: with bit 4 set, lines with rates 6.5 and 7.0 fall into one group, so
        // needReCalcExchangeRate is true and the rate is recomputed afterwards.
        if (!excludedDims.get(4)) {
            keys.add(FahVoucherEntryIfEnum.LocalExchangeRate.getDBFieldIndex());
        }
        if (!excludedDims.get(5)) {
            keys.add(FahVoucherEntryIfEnum.Price.getDBFieldIndex());
        }
        // With bit 6 set, debit and credit lines of the same key merge; both debit and credit
        // columns are summed and the direction is recomputed later.
        if (!excludedDims.get(6)) {
            keys.add(FahVoucherEntryIfEnum.EntryDC.getDBFieldIndex());
        }
        // These three columns follow the model's ignore flags, not the bitset, so they have no
        // matching recompute flag.
        if (!model.isIgnoreDesc()) {
            keys.add(FahVoucherEntryIfEnum.Description.getDBFieldIndex());
        }
        if (!model.isIgnoreExpireDate()) {
            keys.add(FahVoucherEntryIfEnum.ExpireDate.getDBFieldIndex());
        }
        if (!model.isIgnoreBusinessNum()) {
            keys.add(FahVoucherEntryIfEnum.BusinessNum.getDBFieldIndex());
        }
        config.setGrpKeyColumns(keys.toArray());
        config.setExtFieldKeyConfig(FahVoucherEntryIfEnum.ExtFields.getDBFieldIndex(), model.getEntryExtendField(), false);
        // Seven columns are summed with ADD; a new summed line column has to be added to this
        // array.
        for (FahVoucherEntryIfEnum column : new FahVoucherEntryIfEnum[]{FahVoucherEntryIfEnum.OriginalDebit, FahVoucherEntryIfEnum.OriginalCredit,
                FahVoucherEntryIfEnum.LocalDebit, FahVoucherEntryIfEnum.LocalCredit, FahVoucherEntryIfEnum.Quantity,
                FahVoucherEntryIfEnum.MaincfAmount, FahVoucherEntryIfEnum.SuppcfAmount}) {
            config.getAccumulateColumns().add(new DataRowColumnMergeConfig(column.getDBFieldIndex(), FahDataValueMergeModeEnum.ADD));
        }
        return config;
    }

    public long getMergeRuleId() {
        return mergeRuleId;
    }

    public GroupAndMergeRuleModel getMergeRuleModel() {
        return mergeRuleModel;
    }

    public VchSummaryTypeEnum getSummaryType() {
        // A rule with no merge type counts as NOT_SUMMARY.
        return mergeRuleModel.getMergeType() == null ? VchSummaryTypeEnum.NOT_SUMMARY : mergeRuleModel.getMergeType();
    }

    public long getRequestTaskId() {
        return requestTaskId;
    }

    public void setRequestTaskId(long requestTaskId) {
        this.requestTaskId = requestTaskId;
    }

    public BaseDataRowMergeConfig getVchHeaderMergeConfig() {
        return vchHeaderMergeConfig;
    }

    public BaseDataRowMergeConfig getVchLineMergeConfig() {
        return vchLineMergeConfig;
    }

    /**
     * The default sorts by A.fid. The array is returned as is, not copied, so a caller that
     * changes it changes this config.
     */
    public String[] getQueryXlaHeaderSortName() {
        return queryXlaHeaderSortName;
    }

    public void setQueryXlaHeaderSortName(String[] queryXlaHeaderSortName) {
        this.queryXlaHeaderSortName = queryXlaHeaderSortName;
    }

    /**
     * 汇率不参与分组时, 合并后需重算汇率
     */
    public boolean needReCalcExchangeRate() {
        return needReCalcExchangeRate;
    }

    /**
     * 单价不参与分组时, 合并后需重算单价
     */
    public boolean needReCalcPrice() {
        return needReCalcPrice;
    }

    /**
     * 借贷方向不参与分组时, 借贷金额轧差合并, 合并后需重算借贷方向
     */
    public boolean needReCalcDCAmt() {
        return needReCalcDCAmt;
    }

    public boolean isNeedClearZeroAmt() {
        return needClearZeroAmt;
    }

    /**
     * A growable int list that avoids boxing. The header key holds at most 15 columns and the line
     * key at most 16, so the initial 16 slots fit both without growing.
     */
    private static class IntList {
        private int[] values = new int[16];
        private int size;

        void add(int value) {
            if (size == values.length) {
                // When the array is full it doubles, for example from 16 to 32. size is never 0
                // here, because the length starts at 16.
                values = java.util.Arrays.copyOf(values, size * 2);
            }
            values[size++] = value;
        }

        int[] toArray() {
            // Returns a copy trimmed to exactly size entries, so unused slots never reach the
            // grouping columns.
            return java.util.Arrays.copyOf(values, size);
        }
    }
}
