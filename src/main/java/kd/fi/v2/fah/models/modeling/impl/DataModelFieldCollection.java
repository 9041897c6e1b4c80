/*
 * A field group of an external data model, identified by a long number whose levels are joined by a
 * vertical bar (such as head|entry|sub) and holding its fields by number. Its category and level
 * follow from the long number: system and head are level 0, an entry of head is level 1, and so on.
 */
package kd.fi.v2.fah.models.modeling.impl;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.fi.v2.fah.constant.enums.DefaultDataFieldGroupEnum;
import kd.fi.v2.fah.models.modeling.IHasParentHierarchy;
import kd.fi.v2.fah.models.modeling.base.BaseModelCollection;
import kd.fi.v2.fah.storage.IDataItemKey;
import kd.fi.v2.fah.utils.DataModelUtils;

/**
 * 外部数据模型的字段分组: 以长编码(各级编码以 '|' 连接, 如 head|entry|sub)标识, 按字段编码保存本组字段.
 * 分组类别与层级由长编码得出: system、head 为第0级, head 下的分录为第1级, 分录下的子分录为第2级, 依此类推.
 */
public class DataModelFieldCollection extends BaseModelCollection<String, DataModelFieldCfg>
        implements IDataItemKey<String>, IHasParentHierarchy<DataModelCfg> {

    private static final long serialVersionUID = 1L;

    private int seq;

    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    private DataModelCfg parent;

    @Override
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public String getItemKey() {
        return number;
    }

    /**
     * 分组类别, 长编码不是预置分组及其下级时为 null
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public DefaultDataFieldGroupEnum getGroupType() {
        return DefaultDataFieldGroupEnum.getEnumByNumber(number);
    }

    /**
     * 分组层级: 长编码中 '|' 的个数, 如 head 为0, head|entry 为1, head|entry|sub 为2
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public int getGroupLevel() {
        return DataModelUtils.getLevel(number);
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public DataModelCfg getParent() {
        return parent;
    }

    @Override
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public void setParent(DataModelCfg parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return "DataModelFieldCollection{" +
                "number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", collections=" + collections +
                '}';
    }
}
