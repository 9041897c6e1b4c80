/*
 * The level an amount zone sits at: bill header, entry, or sub-entry (an entry of an entry).
 */
package kd.fi.v2.fah.models.event.dispatch;

/**
 * 金额分区所在的层级
 */
public enum ZoneLevel {
    /**
     * 单据头
     */
    BILL_HEAD,
    /**
     * 单据体(分录)
     */
    ENTRY,
    /**
     * 子单据体(分录的分录)
     */
    SUB_ENTRY
}
