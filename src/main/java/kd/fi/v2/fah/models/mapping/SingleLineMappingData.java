/*
 * One stored mapping data row (t_fah_flex_mapval) of one value group: its line (organization group
 * and serial number), organization, dates, the field values in field order, and a bitmap of the
 * fields holding a redirect value (a bill field code kept as text).
 */
package kd.fi.v2.fah.models.mapping;

import java.util.Date;

/**
 * 单行映射数据: one stored mapping row (t_fah_flex_mapval) of one value group: its line (group
 * and serial number), organization, dates, the field values of the group in field order, and the
 * bitmap of the fields whose value is a redirect (a bill field code kept as text).
 */
public class SingleLineMappingData {

    protected Long id;

    protected long orgGroupId;

    protected int serialNumber;

    /**
     * MappingValueType 的编码
     */
    protected int mapValueType;

    protected Long ownOrgId;

    protected Date effectDate;

    protected Date expireDate;

    protected int outParamTypeBitMap;

    protected Object[] values;

    public SingleLineMappingData(Long id, long orgGroupId, int serialNumber, int mapValueType, Long ownOrgId,
                                 Date effectDate, Date expireDate, int outParamTypeBitMap, Object[] values) {
        this.id = id;
        this.orgGroupId = orgGroupId;
        this.serialNumber = serialNumber;
        this.mapValueType = mapValueType;
        this.ownOrgId = ownOrgId;
        this.effectDate = effectDate;
        this.expireDate = expireDate;
        this.outParamTypeBitMap = outParamTypeBitMap;
        this.values = values;
    }

    /**
     * The value of a fixed entry column by its template code: ownorg, effectdate or expiredate;
     * null for other codes.
     */
    public Object get(String columnNumber) {
        if (columnNumber == null) {
            return null;
        }
        switch (columnNumber) {
            case "ownorg":
                return ownOrgId;
            case "effectdate":
                return effectDate;
            case "expiredate":
                return expireDate;
            default:
                return null;
        }
    }

    /**
     * Number of fields holding a redirect value.
     */
    public int getRedirectFieldCnt() {
        return Integer.bitCount(outParamTypeBitMap);
    }

    /**
     * Whether the field at this position holds a redirect value.
     */
    public boolean isRedirectField(int fieldPos) {
        return fieldPos >= 0 && fieldPos < Integer.SIZE && (outParamTypeBitMap & (1 << fieldPos)) != 0;
    }

    public Long getId() {
        return id;
    }

    public long getOrgGroupId() {
        return orgGroupId;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public int getMapValueType() {
        return mapValueType;
    }

    public Long getOwnOrgId() {
        return ownOrgId;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public Object[] getValues() {
        return values;
    }
}
