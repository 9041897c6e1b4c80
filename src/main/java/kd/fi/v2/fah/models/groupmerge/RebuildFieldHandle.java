/*
 * Re-takes voucher header fields after merging: creator, attachments, booked date and business
 * date, each only when enabled. A constant is fixed at creation; from source fields it takes the
 * common creator (else the current user), the attachment sum counting each bill once, and the
 * latest date unless the sources span several periods.
 */
package kd.fi.v2.fah.models.groupmerge;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.fi.v2.fah.constant.enums.event.VchValueSetTypeEnum;

/**
 * 合并后凭证头字段的重新取值. 规则的重构字段配置依次为: 0 制单人, 1 附件数, 2 记账日期, 3 业务日期;
 * 未配置或未启用的字段不重新取值. 固定值在创建时即确定; 取源字段时依次接收参与合并的每条来源记录:
 * 制单人都相同时取该制单人, 不同时取当前用户; 附件数为各来源单据附件数之和(同一单据只计一次);
 * 日期取来源记录中最晚的日期, 来源记录跨期间时不重新取值.
 */
public class RebuildFieldHandle {

    /**
     * The constants are indexes into the config array, so the position in the rule's array decides
     * which header field a config applies to.
     */
    private static final int CREATOR = 0;

    private static final int ATTACHMENT = 1;

    private static final int BOOKED_DATE = 2;

    private static final int BIZ_DATE = 3;

    private final ReBuildFieldConfig[] param;

    private boolean rebuildCreator;

    private Long creatorId;

    private boolean rebuildattment;

    private int attachment;

    /**
     * 已计入附件数的来源单据(或来源事件)
     */
    private final Set<Long> attachmentSrcIds = new HashSet<>(8);

    private boolean rebuildBookedDate;

    private Date bookedDate;

    private final Set<Long> bookedDatePeriods = new HashSet<>(2);

    private boolean rebuildBizDate;

    private Date bizDate;

    private final Set<Long> bizDatePeriods = new HashSet<>(2);

    public RebuildFieldHandle(ReBuildFieldConfig[] param) {
        // A null array becomes empty, so every lookup returns null and nothing is rebuilt.
        this.param = param == null ? new ReBuildFieldConfig[0] : param;
        // A constant creator or attachment count needs non-blank numeric text; anything else
        // throws NumberFormatException here. Constant dates only need to be non-null.
        ReBuildFieldConfig config = getConfig(CREATOR, VchValueSetTypeEnum.CONSTANT);
        if (config != null && config.getValue() != null && !config.getValue().toString().trim().isEmpty()) {
            rebuildCreator = true;
            creatorId = Long.parseLong(config.getValue().toString().trim());
        }
        config = getConfig(ATTACHMENT, VchValueSetTypeEnum.CONSTANT);
        if (config != null && config.getValue() != null && !config.getValue().toString().trim().isEmpty()) {
            rebuildattment = true;
            attachment = Integer.parseInt(config.getValue().toString().trim());
        }
        config = getConfig(BOOKED_DATE, VchValueSetTypeEnum.CONSTANT);
        if (config != null && config.getValue() != null) {
            rebuildBookedDate = true;
            bookedDate = toDate(config.getValue());
        }
        config = getConfig(BIZ_DATE, VchValueSetTypeEnum.CONSTANT);
        if (config != null && config.getValue() != null) {
            rebuildBizDate = true;
            bizDate = toDate(config.getValue());
        }
    }

    /**
     * 启用的、取值方式为 setType 的配置, 没有时为null
     */
    private ReBuildFieldConfig getConfig(int index, VchValueSetTypeEnum setType) {
        // A config is returned only when it is inside the array, non-null, enabled and has the
        // asked set type. A field configured as a constant therefore ignores the rebuild calls and
        // keeps its constructor value.
        if (index >= param.length || param[index] == null || !param[index].isEnabled()) {
            return null;
        }
        return param[index].getSetType() == setType ? param[index] : null;
    }

    /**
     * A Date is used as is and a Number is read as epoch milliseconds. Any other value is parsed
     * as yyyy-MM-dd text, and a failure becomes an IllegalArgumentException. A new formatter is
     * made per call because SimpleDateFormat is not thread-safe.
     */
    private static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value.toString().trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid date value of voucher rebuild field: " + value, e);
        }
    }

    public void rebuildCreator(Long srcCreatorId) {
        if (getConfig(CREATOR, VchValueSetTypeEnum.FIELD) == null) {
            return;
        }
        // The first source sets the creator. Example: sources 5, 5 keep 5; sources 5, 7 switch to
        // the current user. If the first source id is null, creatorId stays null, because the else
        // branch needs a non-null creatorId.
        if (!rebuildCreator) {
            rebuildCreator = true;
            creatorId = srcCreatorId;
        } else if (creatorId != null && !creatorId.equals(srcCreatorId)) {
            creatorId = RequestContext.get().getCurrUserId();
        }
    }

    /**
     * @param srcAttachment 来源记录的附件数
     * @param sourceBillId  来源单据, 同一单据只计一次
     * @param srcEventId    来源事件, 没有来源单据时按事件计
     */
    public void rebuildAttment(Integer srcAttachment, Long sourceBillId, Long srcEventId) {
        if (getConfig(ATTACHMENT, VchValueSetTypeEnum.FIELD) == null) {
            return;
        }
        // The flag is set even when this record's count is skipped as a duplicate.
        rebuildattment = true;
        // The bill id is used unless it is null or 0; then the event id is used. Example: bill 100
        // seen twice with 3 attachments each adds 3. When both ids are null, every call adds.
        Long srcId = sourceBillId != null && sourceBillId != 0L ? sourceBillId : srcEventId;
        if (srcId != null && !attachmentSrcIds.add(srcId)) {
            return;
        }
        attachment += srcAttachment == null ? 0 : srcAttachment;
    }

    public void rebuildBookedDate(Date srcBookedDate, Long periodId) {
        if (getConfig(BOOKED_DATE, VchValueSetTypeEnum.FIELD) == null) {
            return;
        }
        // The period is recorded, null included, before the date check, so a record without a date
        // still counts toward the period rule.
        bookedDatePeriods.add(periodId);
        if (srcBookedDate != null && (bookedDate == null || srcBookedDate.after(bookedDate))) {
            bookedDate = srcBookedDate;
        }
        // The period set only grows, so once a second period has been seen the flag stays false.
        // getBookedDate still returns the latest date, so callers must check the flag.
        rebuildBookedDate = bookedDate != null && bookedDatePeriods.size() == 1;
    }

    public void rebuildBizDate(Date srcBizDate, Long periodId) {
        if (getConfig(BIZ_DATE, VchValueSetTypeEnum.FIELD) == null) {
            return;
        }
        bizDatePeriods.add(periodId);
        if (srcBizDate != null && (bizDate == null || srcBizDate.after(bizDate))) {
            bizDate = srcBizDate;
        }
        // Same rule as booked dates: periods 1 and 2 give a size of 2, so isRebuildBizDate is
        // false.
        rebuildBizDate = bizDate != null && bizDatePeriods.size() == 1;
    }

    public boolean isRebuildCreator() {
        return rebuildCreator;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public boolean isRebuildattment() {
        return rebuildattment;
    }

    public int getAttachment() {
        return attachment;
    }

    public boolean isRebuildBookedDate() {
        return rebuildBookedDate;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public boolean isRebuildBizDate() {
        return rebuildBizDate;
    }

    public Date getBizDate() {
        return bizDate;
    }
}
