/*
 * The field configuration of a mapping type's structure together with its stored data rows.
 */
package kd.fi.v2.fah.models.mapping;

import java.util.ArrayList;
import java.util.List;

import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;

/**
 * 映射数据集合: the field configuration of a mapping type's structure and its stored rows.
 */
public class MappingDataCollection {

    protected final FlexFieldGrpCfg meta;

    protected final List<SingleLineMappingData> dataCol = new ArrayList<>(16);

    public MappingDataCollection(FlexFieldGrpCfg meta) {
        this.meta = meta;
    }

    public void add(SingleLineMappingData data) {
        dataCol.add(data);
    }

    public FlexFieldGrpCfg getMeta() {
        return meta;
    }

    public List<SingleLineMappingData> getDataCol() {
        return dataCol;
    }
}
