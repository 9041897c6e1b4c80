/*
 * Insert builder for the mapping import temporary table: each row of the source builder (one per
 * Excel row) becomes one row per mapping value type, keeping only the flex columns of that usage
 * and writing the usage code into fmapvaluetype. Other columns are copied and keys are generated.
 */
package kd.fi.v2.fah.sqlbuilder.impl;

import java.util.List;
import java.util.function.BiFunction;

import kd.fi.v2.fah.constant.enums.MappingValueType;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;

/**
 * 映射导入的临时表插入构造器: 源构造器(每个Excel行一个参数行)的每一行按映射字段用途拆为两行,
 * 一行只保留映射目标字段、一行只保留映射条件字段(其余动态列为null), 并在 fmapvaluetype 列写入用途编码.
 * 其余列(常量、主键、固定位置列)与源构造器相同, 主键由给定的函数生成.
 */
public class FlexMappingTabInsertSqlBuilder extends BaseInsertSqlBuilder<Long> {

    public FlexMappingTabInsertSqlBuilder(FlexTableInsertSqlBuilder srcBuilder, MappingStructureMeta meta,
                                          BiFunction<String, Integer, Object[]> idGenerator) {
        super(srcBuilder.getBatchId(), srcBuilder.getSqlTableName(), idGenerator);
        setDbRoute(srcBuilder.getDbRoute());
        srcBuilder.getColumnDefs().copyColumnsTo(getColumnDefs());
        int valueTypePos = getColumnDefs().getWriteableColumnCnt();
        addFixPosColumn("fmapvaluetype");

        FlexFieldGrpCfg lookup = meta != null ? meta : srcBuilder.getFlexFieldLookup();
        List<Object[]> flexColumns = getColumnDefs().getFlexColumnPos();
        // 每个动态列的字段用途, 未知字段为-1(两种用途的行中都不保留)
        int[] flexPos = new int[flexColumns.size()];
        int[] flexUsage = new int[flexColumns.size()];
        for (int i = 0; i < flexPos.length; i++) {
            flexPos[i] = (Integer) flexColumns.get(i)[0];
            FlexFieldCfg fieldCfg = lookup == null ? null : lookup.getFlexFieldCfgByFlexFieldNum((String) flexColumns.get(i)[1]);
            flexUsage[i] = fieldCfg == null ? -1 : fieldCfg.getFieldUsageType();
        }
        for (Object[] srcRow : srcBuilder.getSqlParams()) {
            for (MappingValueType valueType : MappingValueType.values()) {
                Object[] row = new Object[valueTypePos + 1];
                System.arraycopy(srcRow, 0, row, 0, Math.min(srcRow.length, valueTypePos));
                for (int i = 0; i < flexPos.length; i++) {
                    if (flexUsage[i] != valueType.getCode()) {
                        row[flexPos[i]] = null;
                    }
                }
                row[valueTypePos] = String.valueOf(valueType.getCode());
                storage.addRow(row);
            }
        }
    }
}
