/*
 * Common reads and writes between DTO collections and the database: single values, rows and DTOs
 * by query, key or in batches (values converted to each column's type, result sets closed once
 * read), and inserts, deletes-then-inserts and updates of DTO rows; with auto keys on, empty
 * single-column keys get new ids. The default route is the accounting hub database.
 */
package kd.fi.v2.fah.dao.sys;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;
import kd.fi.v2.fah.ds.query.IQueryResultSet;
import kd.fi.v2.fah.ds.query.impl.algo.AlgoSetQueryResultSet;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.sqlbuilder.dtoquery.DTOQueryFilterBuilder;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;
import kd.fi.v2.fah.storage.tables.impl.SimpleTableRowStorage;

/**
 * DTO与数据库之间的通用读写
 */
public class FahBaseDaoImpl {

    /**
     * 按查询构造器查询, 每行按字段值类型转换后装入构造器携带的DTO
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractBaseDTOCollection> T loadDTODataByDtoFilter(DTOQueryFilterBuilder filterBuilder) {
        // The DTO comes from the builder itself, so rows are appended to whatever it already
        // holds. The unchecked cast relies on the caller's T matching that DTO's class.
        T dto = (T) filterBuilder.getResultDto();
        IFahDBFieldEnum[] fields = dto.getDtoMeta().getFields();
        IDataTableStorage storage = dto.__getSqlParmaTableStorage();
        // This always queries the fah route rather than the DTO's own route. The data set is
        // closed on leaving the block.
        try (DataSet dataSet = DB.queryDataSet("FahBaseDaoImpl.loadDTODataByDtoFilter", DBRoute.of("fah"), filterBuilder.getSqlBuilder())) {
            // Passing Integer.MAX_VALUE makes fetchRows read until the data set is exhausted.
            fetchRows(dataSet, fields, storage, Integer.MAX_VALUE);
        }
        return dto;
    }

    /**
     * 分批读取查询结果: 每次 next 取出至多 batchSize 行, 按字段值类型转换后装入一个新的DTO; 读完后关闭结果集
     */
    public static <T extends AbstractBaseDTOCollection> Iterator<T> loadDTOBatchIterator(Supplier<T> dtoSupplier,
                                                                                        SqlBuilder sqlBuilder, int batchSize) {
        // The data set opens here but is closed only by the iterator's hasNext once it reports no
        // more rows.
        final AlgoSetQueryResultSet resultSet = new AlgoSetQueryResultSet(
                DB.queryDataSet("FahBaseDaoImpl.loadDTOBatchIterator", DBRoute.of("fah"), sqlBuilder));
        return new QueryResultIterator<T>(resultSet) {
            @Override
            public T next() {
                // Calling hasNext also closes the result set at its end, so next throws
                // NoSuchElementException instead of reading a closed set.
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                T dto = dtoSupplier.get();
                // Each call fills a fresh DTO with up to batchSize rows. Example: 250 rows with
                // batchSize 100 give DTOs of 100, 100 and 50 rows.
                fetchRows(resultSet, dto.getDtoMeta().getFields(), dto.__getSqlParmaTableStorage(), batchSize);
                return dto;
            }
        };
    }

    /**
     * 至多读取 maxRowCnt 行, 每行按字段值类型转换后装入 storage
     */
    private static void fetchRows(Iterator<kd.bos.algo.Row> rows, IFahDBFieldEnum[] fields, IDataTableStorage storage, int maxRowCnt) {
        // Reading stops at maxRowCnt rows or at the end of the iterator, whichever comes first.
        for (int cnt = 0; cnt < maxRowCnt && rows.hasNext(); cnt++) {
            kd.bos.algo.Row row = rows.next();
            // Values are placed by each field's DB index, not by loop order, and the row is read
            // at that same index. So the indexes must lie between 0 and fields.length - 1.
            Object[] values = new Object[fields.length];
            for (IFahDBFieldEnum field : fields) {
                int idx = field.getDBFieldIndex();
                values[idx] = field.getFieldDataValueType().convertValue(row.get(idx));
            }
            storage.addRow(values);
        }
    }

    /**
     * FAH库(默认路由)
     */
    protected static final DBRoute Default_DBRoute = DBRoute.of("fah");

    //region 单行/多行查询

    /**
     * 首行经 reader 读出的值; 无数据时返回null
     */
    public static <R> R getTableSingleRowValue(DBRoute dbRoute, String sql, Object[] params, Function<kd.bos.algo.Row, R> reader) {
        // Only the first row reaches the reader. The data set closes on leaving the block, so the
        // reader should extract values rather than keep the Row.
        try (DataSet dataSet = DB.queryDataSet("FahBaseDaoImpl.getTableSingleRowValue", dbRoute, sql, params)) {
            return dataSet.hasNext() ? reader.apply(dataSet.next()) : null;
        }
    }

    public static <R> R getTableSingleRowValue(String sql, Object[] params, Function<kd.bos.algo.Row, R> reader) {
        return getTableSingleRowValue(Default_DBRoute, sql, params, reader);
    }

    /**
     * 首行首列的值, 转为 valueType; 无数据或值为null时返回 defaultValue
     */
    @SuppressWarnings("unchecked")
    public static <T> T getTableSingleRowValue(DBRoute dbRoute, Class<T> valueType, T defaultValue, String sql, Object[] params) {
        Object value = getTableSingleRowValue(dbRoute, sql, params, row -> row.get(0));
        // An empty result and a null first column both give defaultValue. Any other value goes
        // through convertValue into valueType.
        return value == null ? defaultValue : (T) convertValue(valueType, value);
    }

    /**
     * 按主键读取表中一行的一个字段
     */
    public static <R> R getTableSingleRowValue(DBRoute dbRoute, String tableName, String fieldName, Object pk,
                                               Function<kd.bos.algo.Row, R> reader) {
        // Table and field names are joined into the SQL text; only the key is bound as a
        // parameter.
        return getTableSingleRowValue(dbRoute, "select " + fieldName + " from " + tableName + " where fid = ?", new Object[]{pk}, reader);
    }

    /**
     * 按主键读取FAH库表中一行的一个字段, 转为 valueType; 无数据时返回null
     */
    public static <T> T getTableSingleRowValue(Class<T> valueType, String tableName, String fieldName, long pk) {
        return getTableSingleRowValue(Default_DBRoute, valueType, null,
                "select " + fieldName + " from " + tableName + " where fid = ?", new Object[]{pk});
    }

    /**
     * 每一行经 reader(行号, 行) 读出的值, 按行顺序
     */
    public static <R> LinkedList<R> getTableRowValues(DBRoute dbRoute, String sql, Object[] params,
                                                      BiFunction<Integer, kd.bos.algo.Row, R> reader) {
        // A limit of -1 means every row is read.
        return getTableRowValues(dbRoute, sql, params, reader, -1);
    }

    /**
     * 同上, 至多读取 maxRowCnt 行(小于等于0不限)
     */
    public static <R> LinkedList<R> getTableRowValues(DBRoute dbRoute, String sql, Object[] params,
                                                      BiFunction<Integer, kd.bos.algo.Row, R> reader, int maxRowCnt) {
        LinkedList<R> result = new LinkedList<>();
        try (DataSet dataSet = DB.queryDataSet("FahBaseDaoImpl.getTableRowValues", dbRoute, sql, params)) {
            int rowIdx = 0;
            // A maxRowCnt of zero or below reads all rows. The index passed to the reader starts
            // at 0 and rises by one per row.
            while (dataSet.hasNext() && (maxRowCnt <= 0 || rowIdx < maxRowCnt)) {
                result.add(reader.apply(rowIdx++, dataSet.next()));
            }
        }
        return result;
    }

    /**
     * 每一行的全部列值
     */
    public static List<Object[]> getTableRowValues(DBRoute dbRoute, String sql, Object[] params) {
        // Cloning gives each list entry its own array.
        return getTableRowValues(dbRoute, sql, params, (idx, row) -> row.values().clone());
    }

    /**
     * 首行首列的整数值(如 count(*)); 无数据时为0
     */
    public static int getTableRowCnt(DBRoute dbRoute, String sql, Object[] params) {
        // Example: a count(*) query returning 12 gives 12, and an empty result gives the default
        // 0.
        Integer cnt = getTableSingleRowValue(dbRoute, Integer.class, 0, sql, params);
        return cnt == null ? 0 : cnt;
    }

    /**
     * 首行首列的长整数值(如ID); 无数据或值为null时为0
     */
    public static long getTableRowFirstID(DBRoute dbRoute, String sql, Object[] params) {
        Object value = getTableSingleRowValue(dbRoute, sql, params, row -> row.get(0));
        // Number values are narrowed with longValue; any other value is trimmed and parsed. So "
        // 42 " gives 42, and non-numeric text throws NumberFormatException.
        return value instanceof Number ? ((Number) value).longValue() : value == null ? 0L : Long.parseLong(value.toString().trim());
    }

    /**
     * 查询结果按行装入表存储, 列名为查询的列名
     */
    public static SimpleTableRowStorage<String, String> queryData(String algoKey, DBRoute dbRoute, String sql, Object[] params) {
        try (DataSet dataSet = DB.queryDataSet(algoKey, dbRoute, sql, params)) {
            String[] columns = dataSet.fieldNames();
            // algoKey both tags the query and names the storage, whose columns are the query's
            // field names.
            SimpleTableRowStorage<String, String> storage = new SimpleTableRowStorage<>(algoKey, columns, columns.length, 16);
            while (dataSet.hasNext()) {
                storage.addRow(dataSet.next().values().clone());
            }
            return storage;
        }
    }

    private static Object convertValue(Class<?> valueType, Object value) {
        // A null valueType, or a value already of that type, passes through unchanged.
        if (valueType == null || valueType.isInstance(value)) {
            return value;
        }
        // The first DataValueTypeEnum whose Java type equals valueType converts the value; if none
        // matches, the value is returned as is.
        for (DataValueTypeEnum dataValueType : DataValueTypeEnum.values()) {
            if (dataValueType.getJavaType() == valueType) {
                return dataValueType.convertValue(value);
            }
        }
        return value;
    }

    //endregion

    //region DTO 读取

    /**
     * 读出查询结果的所有行装入 dtoSupplier 给出的DTO(只取一次), 返回行数; 读完后关闭结果集.
     * 查询未选出的列取DTO的默认值
     */
    public static <T extends AbstractBaseDTOCollection> int fetchQueryResultIntoDTO(IQueryResultSet<?, ?> resultSet, Supplier<T> dtoSupplier) {
        // try-with-resources closes the result set even when the supplier or the storage throws.
        try (IQueryResultSet<?, ?> rs = resultSet) {
            T dto = dtoSupplier.get();
            IDataTableStorage storage = dto.__getSqlParmaTableStorage();
            int columnCnt = dto.getInnerSqlBuilder().getFields().length;
            Object[] defaults = dto.createEmptyRow();
            int cnt = 0;
            Object[] values;
            while ((values = rs.nextRowValues()) != null) {
                // Each row is as wide as the larger of the DTO's column count and the result
                // width. Defaults are copied first, then the result values overwrite the leading
                // columns. Example: 5 DTO columns and 3 selected values leave columns 3 and 4 at
                // their defaults.
                Object[] row = new Object[Math.max(columnCnt, values.length)];
                System.arraycopy(defaults, 0, row, 0, Math.min(defaults.length, row.length));
                System.arraycopy(values, 0, row, 0, values.length);
                storage.addRow(row);
                cnt++;
            }
            return cnt;
        }
    }

    /**
     * 查询结果的逐行迭代: next 返回一行的值, 结果读完后返回 null 并关闭结果集
     *
     * @param reuseRowBuf 为 true 且 rowBuf 不为空时, 每行的值都复制到 rowBuf 并返回它; 否则每行一个新数组
     */
    public static Iterator<Object[]> buildQueryResultIterator(IQueryResultSet<?, ?> resultSet, boolean reuseRowBuf, Object[] rowBuf) {
        return new QueryResultIterator<Object[]>(resultSet) {
            @Override
            public Object[] next() {
                // At the end this returns null instead of throwing, unlike the other iterators
                // here.
                if (!hasNext()) {
                    return null;
                }
                Object[] values = resultSet.nextRowValues();
                // The buffer is cleared and then filled, so columns past the result width are null
                // and values past the buffer length are dropped. The same array comes back on
                // every call, so it must be read before the next call.
                if (reuseRowBuf && rowBuf != null) {
                    Arrays.fill(rowBuf, null);
                    System.arraycopy(values, 0, rowBuf, 0, Math.min(values.length, rowBuf.length));
                    return rowBuf;
                }
                return values;
            }
        };
    }

    /**
     * 把一行查询结果的前 columnCnt 列读入 rowBuf
     */
    public static void fetchQueryResult(kd.bos.algo.Row row, Object[] rowBuf, int columnCnt) {
        // rowBuf must hold at least columnCnt entries.
        for (int i = 0; i < columnCnt; i++) {
            rowBuf[i] = row.get(i);
        }
    }

    /**
     * 逐行把查询结果读入 dtoBuf(每次只保留当前一行, 值按DTO的列类型转换), next 返回 dtoBuf 本身
     */
    public static <T extends AbstractBaseDTOCollection> Iterator<T> getDTOFetchQueryResultIterator(IQueryResultSet<?, ?> resultSet, T dtoBuf) {
        // The converters and the column count are read once, before iteration starts.
        final Function<Object, Object>[] convertors = dtoBuf.getFieldValueConvertors();
        final int columnCnt = dtoBuf.getInnerSqlBuilder().getFields().length;
        return new QueryResultIterator<T>(resultSet) {
            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                Object[] values = resultSet.nextRowValues();
                Object[] row = new Object[Math.max(columnCnt, values.length)];
                for (int i = 0; i < values.length; i++) {
                    // Column i is converted only when a converter exists at index i. Columns past
                    // the result width stay null.
                    row[i] = i < convertors.length && convertors[i] != null ? convertors[i].apply(values[i]) : values[i];
                }
                // Clearing leaves the buffer DTO holding only the current row. The same dtoBuf
                // instance is returned on every call.
                dtoBuf.clear();
                dtoBuf.__getSqlParmaTableStorage().addRow(row);
                dtoBuf.moveToNextParamRow();
                return dtoBuf;
            }
        };
    }

    /**
     * 分批读取查询结果: 每批最多 fetchBatchSize 行, 每行经 rowConvertor 转换后装入 dtoSupplier 给出的新DTO
     */
    public static <T extends AbstractBaseDTOCollection> Iterator<T> getQueryResultIntoDTOIterator(IQueryResultSet<?, ?> resultSet,
                                                                                                 Supplier<T> dtoSupplier, int fetchBatchSize,
                                                                                                 Function<Object[], Object[]> rowConvertor) {
        // A batch size of zero or less becomes 1, so each DTO then holds a single row.
        final int batchSize = Math.max(1, fetchBatchSize);
        return new QueryResultIterator<T>(resultSet) {
            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                T dto = dtoSupplier.get();
                IDataTableStorage storage = dto.__getSqlParmaTableStorage();
                int cnt = 0;
                Object[] values;
                // A batch ends at batchSize rows or at the end of the result. With no
                // rowConvertor, values are stored as read.
                while (cnt < batchSize && (values = resultSet.nextRowValues()) != null) {
                    storage.addRow(rowConvertor == null ? values : rowConvertor.apply(values));
                    cnt++;
                }
                return dto;
            }
        };
    }

    /**
     * 按查询构造器查询, 结果装入 dto, 返回读入的行数
     */
    public static <T extends AbstractBaseDTOCollection> int loadDTODataBySqlBuilder(T dto, DTOQueryFilterBuilder filterBuilder) {
        // The route comes from the DTO, or fah when unset, and the DTO's converters go to the
        // result set. The supplier hands back the same dto, so rows are added to the ones it
        // already has.
        DataSet dataSet = DB.queryDataSet("FahBaseDaoImpl.loadDTODataBySqlBuilder", getDBRoute(dto), filterBuilder.getSqlBuilder());
        return fetchQueryResultIntoDTO(new AlgoSetQueryResultSet(dataSet, dto.getFieldValueConvertors()), () -> dto);
    }

    /**
     * 按主键读取一行装入 dto; 无数据时返回null
     */
    public static <T extends AbstractBaseDTOCollection> T loadDTODataByPK(T dto, long pk) {
        DTOQueryFilterBuilder filter = dto.buildSelectFromSql(Boolean.TRUE);
        // The filter uses the first primary-key column only.
        filter.where(getPKFieldName(dto), "=", pk);
        // Zero rows read gives null; otherwise the filled dto itself is returned.
        return loadDTODataBySqlBuilder(dto, filter) > 0 ? dto : null;
    }

    public static <T extends AbstractBaseDTOCollection> T loadDTODataByPK(Class<T> dtoClass, long pk) {
        // newDto needs a public or accessible no-argument constructor on dtoClass.
        return loadDTODataByPK(newDto(dtoClass), pk);
    }

    /**
     * 按主键读取多行装入一个新DTO; 无数据时返回null
     */
    public static <T extends AbstractBaseDTOCollection> T loadDTODataByPKs(Class<T> dtoClass, Collection<Long> pks) {
        // Null or empty keys return null without creating a DTO or querying.
        if (pks == null || pks.isEmpty()) {
            return null;
        }
        return loadDTODataByPKs(newDto(dtoClass), pks);
    }

    /**
     * 按主键读取多行装入 dto; 无数据时返回null
     */
    public static <T extends AbstractBaseDTOCollection> T loadDTODataByPKs(T dto, Collection<Long> pks) {
        if (pks == null || pks.isEmpty()) {
            return null;
        }
        DTOQueryFilterBuilder filter = dto.buildSelectFromSql(Boolean.TRUE);
        // The whole key collection goes into a single in filter, with no chunking.
        filter.where(getPKFieldName(dto), "in", pks);
        return loadDTODataBySqlBuilder(dto, filter) > 0 ? dto : null;
    }

    /**
     * 查询结果的迭代: hasNext 在结果读完时关闭结果集(只关闭一次); next 由使用处给出
     */
    private abstract static class QueryResultIterator<E> implements Iterator<E> {
        private final IQueryResultSet<?, ?> resultSet;
        private boolean eof;

        QueryResultIterator(IQueryResultSet<?, ?> resultSet) {
            this.resultSet = resultSet;
        }

        @Override
        public boolean hasNext() {
            // Once eof is set, hasNext returns false without touching the result set again.
            if (!eof && resultSet.hasNext()) {
                return true;
            }
            if (!eof) {
                // eof is set before close, so repeated hasNext calls close the result set only
                // once.
                eof = true;
                resultSet.close();
            }
            return false;
        }
    }

    private static <T extends AbstractBaseDTOCollection> T newDto(Class<T> dtoClass) {
        try {
            return dtoClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflection failures are wrapped in IllegalArgumentException naming the DTO class.
            throw new IllegalArgumentException("Cannot create DTO " + dtoClass.getName(), e);
        }
    }

    private static String getPKFieldName(AbstractBaseDTOCollection dto) {
        // For a composite key, only the first key column's name is returned.
        return dto.getInnerSqlBuilder().getFields()[dto.getPKColumn()[0]];
    }

    private static DBRoute getDBRoute(AbstractBaseDTOCollection dto) {
        DBRoute route = dto.getInnerSqlBuilder().getDbRoute();
        // A DTO without its own route falls back to the fah route.
        return route == null ? Default_DBRoute : route;
    }

    //endregion

    //region 写入

    /**
     * 插入DTO的所有行(末尾未写入的新行不插入); 开启自动主键时为空或为0的主键生成新ID(只对单列主键; 联合主键的各列是
     * 业务值, 0 也是有效值)。返回各行的影响行数
     */
    public static int[] doInsert(DBRoute dbRoute, AbstractBaseDTOCollection dto) {
        // completeAndPack runs first, so the storage read below holds the final rows.
        dto.completeAndPack();
        BaseInsertSqlBuilder<?> builder = dto.getInnerSqlBuilder();
        if (dto.isAutoPKFunction() && dto.getPKColumn().length == 1) {
            for (Object[] row : builder.__getSqlParmaTableStorage()) {
                for (int pkIdx : dto.getPKColumn()) {
                    Object pk = row[pkIdx];
                    // A null key or a numeric 0 gets a new id for the DTO's table; other values
                    // stay. Example: rows keyed 0 and 123 keep 123, and the 0 is replaced.
                    if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L)) {
                        row[pkIdx] = DB.genLongId(dto.getTableName());
                    }
                }
            }
        }
        return executeInsert(dbRoute, builder);
    }

    public static int[] doInsert(AbstractBaseDTOCollection dto) {
        return doInsert(getDBRoute(dto), dto);
    }

    public static int[] doInsertEx(AbstractBaseDTOCollection dto) {
        return doInsert(getDBRoute(dto), dto);
    }

    /**
     * 插入构造器中的所有行(末尾未写入的新行不插入), 路由为构造器的路由, 未设置时为FAH库
     */
    public static int[] doInsertEx(BaseInsertSqlBuilder<?> builder) {
        builder.completeAndPack();
        // The builder's own route is used, or fah when it has none.
        return executeInsert(builder.getDbRoute() == null ? Default_DBRoute : builder.getDbRoute(), builder);
    }

    public static int[] doInsertEx(DBRoute dbRoute, AbstractBaseDTOCollection dto) {
        return doInsert(dbRoute, dto);
    }

    /**
     * 先按第一个主键列删除DTO各行对应的已有数据, 再插入DTO的所有行
     *
     * @param autoPKFunction 插入时是否为空主键生成新ID
     */
    public static int[] doDeleteAndInsertEx_By1PK(AbstractBaseDTOCollection dto, Boolean autoPKFunction) {
        dto.completeAndPack();
        // A null flag counts as false, and the flag stays set on the DTO after this call.
        dto.setAutoPKFunction(Boolean.TRUE.equals(autoPKFunction));
        int pkIdx = dto.getPKColumn()[0];
        Set<Object> pks = new LinkedHashSet<>();
        // This collects the distinct non-null keys in first-seen order; rows with a null key
        // delete nothing.
        for (Object[] row : dto.__getSqlParmaTableStorage()) {
            if (row[pkIdx] != null) {
                pks.add(row[pkIdx]);
            }
        }
        if (!pks.isEmpty()) {
            List<Object> pkList = new ArrayList<>(pks);
            // Deletes send at most 1000 keys per statement. Example: 2500 keys give three deletes
            // of 1000, 1000 and 500.
            for (int i = 0; i < pkList.size(); i += 1000) {
                SqlBuilder deleteSql = new SqlBuilder();
                deleteSql.append("delete from " + dto.getTableName() + " where");
                deleteSql.appendIn(getPKFieldName(dto), pkList.subList(i, Math.min(i + 1000, pkList.size())).toArray());
                DB.execute(getDBRoute(dto), deleteSql);
            }
        }
        // The insert uses the same route as the deletes, and runs only after all of them.
        return doInsert(getDBRoute(dto), dto);
    }

    private static int[] executeInsert(DBRoute dbRoute, BaseInsertSqlBuilder<?> builder) {
        List<Object[]> rows = builder.getSqlParams();
        // With no rows, an empty array is returned and no statement is executed.
        if (rows.isEmpty()) {
            return new int[0];
        }
        List<Object[]> params = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            // The builder maps each stored row to the parameters of its insert statement.
            params.add(builder.getInsertParams(row));
        }
        return DB.executeBatch(dbRoute, builder.getInsertSql(), params);
    }

    /**
     * 更新表中一行(按主键fid)的一个字段
     */
    public static boolean updateTableFieldValue(DBRoute dbRoute, long pk, String tableName, String fieldName, Object value) {
        // Returns true when at least one row changed.
        return DB.update(dbRoute, "update " + tableName + " set " + fieldName + " = ? where fid = ?", new Object[]{value, pk}) > 0;
    }

    public static boolean updateTableFieldValue(long pk, String tableName, String fieldName, Object value) {
        return updateTableFieldValue(Default_DBRoute, pk, tableName, fieldName, value);
    }

    public static int updateTableFieldValue(Collection<?> pks, String tableName, String fieldName, Object value) {
        return updateTableFieldValue(Default_DBRoute, pks, tableName, fieldName, value);
    }

    /**
     * 更新表中多行(按主键fid)的一个字段, 返回更新的行数
     */
    public static int updateTableFieldValue(DBRoute dbRoute, Collection<?> pks, String tableName, String fieldName, Object value) {
        if (pks == null || pks.isEmpty()) {
            return 0;
        }
        SqlBuilder sql = new SqlBuilder();
        // The new value is bound before the key list of the in clause.
        sql.append("update " + tableName + " set " + fieldName + " = ? where", value);
        sql.appendIn("fid", pks.toArray());
        return DB.update(dbRoute, sql);
    }

    /**
     * 更新表中多行(按主键fid)的多个字段, 字段与值一一对应; 返回更新的行数, 无主键时不执行
     */
    public static int updateTableFieldValues(Object[] pks, String tableName, String[] fieldNames, Object[] values) {
        if (pks == null || pks.length == 0) {
            return 0;
        }
        SqlBuilder sql = new SqlBuilder();
        StringBuilder setPart = new StringBuilder();
        for (String fieldName : fieldNames) {
            // Example: fieldNames [fa, fb] give "fa = ?, fb = ?". Values bind in that same order,
            // followed by the keys, so both arrays must line up.
            setPart.append(setPart.length() > 0 ? ", " : "").append(fieldName).append(" = ?");
        }
        sql.append("update " + tableName + " set " + setPart + " where", values);
        sql.appendIn("fid", pks);
        return DB.update(Default_DBRoute, sql);
    }

    /**
     * 按主键更新DTO的所有行: 除主键外的全部字段写为行中的值; 返回各行的影响行数
     */
    public static int[] doUpdateByPkEx(AbstractBaseDTOCollection dto) {
        dto.completeAndPack();
        BaseInsertSqlBuilder<?> builder = dto.getInnerSqlBuilder();
        List<Object[]> rows = builder.getSqlParams();
        if (rows.isEmpty()) {
            return new int[0];
        }
        String[] fields = builder.getFields();
        int pkIdx = dto.getPKColumn()[0];
        StringBuilder setPart = new StringBuilder();
        // Example: fields [fid, fname, fqty] with key index 0 give "set fname = ?, fqty = ? where
        // fid = ?".
        for (int i = 0; i < fields.length; i++) {
            if (i != pkIdx) {
                setPart.append(setPart.length() > 0 ? ", " : "").append(fields[i]).append(" = ?");
            }
        }
        String sql = "update " + dto.getTableName() + " set " + setPart + " where " + fields[pkIdx] + " = ?";
        List<Object[]> params = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            Object[] param = new Object[fields.length];
            int p = 0;
            for (int i = 0; i < fields.length; i++) {
                if (i != pkIdx) {
                    param[p++] = row[i];
                }
            }
            // The key goes last, after the non-key values, to match the where clause.
            param[p] = row[pkIdx];
            params.add(param);
        }
        return DB.executeBatch(getDBRoute(dto), sql, params);
    }

    /**
     * 批量执行结果中成功的行数(各项为正数的影响行数之和)
     */
    public static int parseSuccessCnt(int[] executeResult) {
        int cnt = 0;
        if (executeResult != null) {
            for (int rowCnt : executeResult) {
                // Zero and negative entries, such as JDBC's EXECUTE_FAILED and SUCCESS_NO_INFO,
                // add nothing. Example: [1, 0, -2, 2] gives 3.
                if (rowCnt > 0) {
                    cnt += rowCnt;
                }
            }
        }
        return cnt;
    }

    /**
     * 同 parseSuccessCnt, 但驱动未报告行数(SUCCESS_NO_INFO)的项也按1行计
     */
    public static int parseSuccessCntEx(int[] executeResult) {
        int cnt = 0;
        if (executeResult != null) {
            for (int rowCnt : executeResult) {
                if (rowCnt > 0) {
                    cnt += rowCnt;
                } else if (rowCnt == Statement.SUCCESS_NO_INFO) {
                    // With the same input [1, 0, -2, 2], the -2 entry counts once, giving 4.
                    cnt++;
                }
            }
        }
        return cnt;
    }

    //endregion

    /**
     * 查询是否有数据
     */
    public static boolean getTableExistData(DBRoute dbRoute, SqlBuilder sqlBuilder) {
        // Returns true when the query yields at least one row.
        return DB.query(dbRoute, sqlBuilder, rs -> rs.next());
    }
}
