/*
 * Stand-in for the host platform's bill event status as seen by data source plugins; the ids are
 * those of the preset event status base data.
 */
package kd.bos.ext.fi.ai.v2.fah.datasource.common.enums;

public enum FahBillEvtStatusEnum {
    NEW(1L),
    PROCESS(2L),
    TEMPORARY(3L),
    FINAL(4L),
    FAIL(5L),
    SHELF(6L),
    VOUCHER(7L),
    EQUAL_CR_OR_DR(8L),
    CROSS(9L),
    REVERSED(10L),
    ;

    private final long id;

    FahBillEvtStatusEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** The status with the id, or null for an unknown id. */
    public static FahBillEvtStatusEnum getFahBillEvtStatusById(Long id) {
        if (id != null) {
            for (FahBillEvtStatusEnum item : values()) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }
}
