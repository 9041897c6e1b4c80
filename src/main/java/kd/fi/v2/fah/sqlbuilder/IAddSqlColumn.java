/*
 * Builds an insert statement from column definitions. Constant, primary key and sequence columns
 * take no place in the parameter row and get their values on insert; fixed position and flex
 * columns take places in the parameter row in the order they are added.
 */
package kd.fi.v2.fah.sqlbuilder;

/**
 * 按列定义方式构造插入语句: 常量列、主键列、序号列不占参数行的位置, 插入时生成取值;
 * 固定位置列和动态(弹性字段)列按加入顺序依次占参数行的位置
 */
public interface IAddSqlColumn {

    /**
     * 列的分组
     */
    enum ColumnGrpType {
        /**
         * 常量列: 每行取同一个值
         */
        ConstantColumn,
        /**
         * 主键列: 插入时生成主键
         */
        PKColumn,
        /**
         * 序号列: 插入时按行递增
         */
        SequenceColumn,
        /**
         * 固定位置列: 取参数行中的值
         */
        FixPosColumn,
        /**
         * 动态(弹性字段)列: 取参数行中的值
         */
        FlexColumn,
    }

    /**
     * @return 列序号(在全部列中的位置)
     */
    int addConstantValueColumn(String columnName, Object value);

    int addPKColumn(String columnName, Object... params);

    int addSequenceColumn(String columnName, Object... params);

    int addFixPosColumn(String columnName, Object... params);

    int addFlexColumn(String columnName, Object... params);

    /**
     * 删除指定分组的列; 参数行的布局随之改变, 已有的参数行被清空
     */
    void cleanColumns(ColumnGrpType[] grpTypes);
}
