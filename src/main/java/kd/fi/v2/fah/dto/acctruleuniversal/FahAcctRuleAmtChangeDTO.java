/*
 * Carries one amount change of an accounting rule row. It holds the dynamic field id, a
 * description, the row index and the dynamic value set, stored as a Base64 string produced by
 * SerializationUtils. Only the string form is kept and sent as JSON. getAmtDynData rebuilds the
 * object from that string on each call, and the derived getter is hidden from fastjson so it is
 * not written out twice.
 */
package kd.fi.v2.fah.dto.acctruleuniversal;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.serializer.LongJsonDeserializer;
import kd.fi.v2.fah.utils.StringUtils;

public class FahAcctRuleAmtChangeDTO implements Serializable {

    /**
     * Read through LongJsonDeserializer, which controls how the JSON value becomes a Long.
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long amtDynId;

    private String amtDesc;

    /**
     * Base64 form of a DynamicExtractFieldValueSetData. Whatever is stored here must be something
     * getAmtDynData can decode.
     */
    private String amtData;

    private int rowIdx;

    /**
     * Leaves all fields at defaults for setters or a JSON reader to fill.
     */
    public FahAcctRuleAmtChangeDTO() {

    }

    public FahAcctRuleAmtChangeDTO(Long amtDynId, String amtDesc, DynamicExtractFieldValueSetData amtDynData, int rowIdx) {
        this.amtDynId = amtDynId;
        this.amtDesc = amtDesc;
        // The value set is encoded immediately, so later changes to the passed object do not
        // affect this DTO.
        this.amtData = SerializationUtils.serializeToBase64(amtDynData);
        this.rowIdx = rowIdx;
    }

    public Long getAmtDynId() {
        return amtDynId;
    }

    public void setAmtDynId(Long amtDynId) {
        this.amtDynId = amtDynId;
    }

    public String getAmtDesc() {
        return amtDesc;
    }

    public void setAmtDesc(String amtDesc) {
        this.amtDesc = amtDesc;
    }

    public String getAmtData() {
        return amtData;
    }

    public void setAmtData(String amtData) {
        this.amtData = amtData;
    }

    public int getRowIdx() {
        return rowIdx;
    }

    public void setRowIdx(int rowIdx) {
        this.rowIdx = rowIdx;
    }

    /**
     * Marked serialize=false so fastjson writes only amtData. It returns null when
     * StringUtils.isEmpty reports amtData empty, and otherwise decodes and casts the stored value.
     */
    @JSONField(serialize = false)
    public DynamicExtractFieldValueSetData getAmtDynData() {
        return StringUtils.isEmpty(this.amtData) ? null : (DynamicExtractFieldValueSetData) SerializationUtils.deSerializeFromBase64(this.amtData);
    }
}
