/*
 * The values of one value set type, kept in load order, with the field configuration of the
 * type's structure that describes their columns.
 */
package kd.fi.v2.fah.models.valueset;

import java.util.ArrayList;
import java.util.List;

import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;

/**
 * 值集数据集合: the field configuration of a value set type's structure and its values.
 */
public class ValueSetDataCollection {

    protected final FlexFieldGrpCfg meta;

    protected final List<SingleValueSetData> dataCol = new ArrayList<>(16);

    public ValueSetDataCollection(FlexFieldGrpCfg meta) {
        this.meta = meta;
    }

    public void add(SingleValueSetData data) {
        dataCol.add(data);
    }

    public FlexFieldGrpCfg getMeta() {
        return meta;
    }

    public List<SingleValueSetData> getDataCol() {
        return dataCol;
    }
}
