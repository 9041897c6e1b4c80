/*
 * An extension field of the accounting rules, with its number, name and value type code, and the
 * key of the voucher header or entry field that receives its value.
 */
package kd.fi.v2.fah.dto;

import kd.fi.v2.fah.models.modeling.base.AbstractBasePropModelCfg;

/**
 * 会计引擎凭证扩展字段: an extension field of the accounting rules (number, name) and the key of
 * the voucher property (header or entry field of gl_voucher) that receives its value.
 */
public class ExtendsFieldData extends AbstractBasePropModelCfg<Long, Long> {

    private static final long serialVersionUID = 1L;

    /**
     * 凭证上对应的字段标识
     */
    protected String voucherKey;

    /**
     * 字段值类型编码(DataValueTypeEnum)
     */
    protected String dataType;

    public ExtendsFieldData() {
    }

    public ExtendsFieldData(Long id, String number, String name, String voucherKey, String dataType) {
        super(id, number, name);
        this.voucherKey = voucherKey;
        this.dataType = dataType;
    }

    public String getVoucherKey() {
        return voucherKey;
    }

    public void setVoucherKey(String voucherKey) {
        this.voucherKey = voucherKey;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        return "ExtendsFieldData{number=" + number + ", voucherKey=" + voucherKey + "}";
    }
}
