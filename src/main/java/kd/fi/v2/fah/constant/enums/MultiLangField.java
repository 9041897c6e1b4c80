/*
 * Columns of the multi-language sheet used when migrating mapping schemes, in column order, with
 * their property path, title and whether they are required.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 映射方案迁移: 多语言页签的列(顺序即列位置)
 */
public enum MultiLangField {
    MAPTYPE_NUM("maptype.number", "映射方案编码", Boolean.TRUE),
    FPKID("fpkid", "多语言ID", Boolean.FALSE),
    FID("fid", "映射方案ID", Boolean.FALSE),
    FLOCALEID("flocaleid", "语言", Boolean.TRUE),
    FNAME("fname", "名称", Boolean.TRUE),
    ;

    private final String number;
    private final String name;
    private final Boolean flag;

    MultiLangField(String number, String name, Boolean flag) {
        this.number = number;
        this.name = name;
        this.flag = flag;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /**
     * 是否必录
     */
    public Boolean getFlag() {
        return flag;
    }
}
