/*
 * Imports one mapping type's multi-value mapping entries from a workbook into the mapping table.
 * Rows of the first sheet go into a temporary flex table through one FlexTableInsertSqlBuilder,
 * which createBuilder builds. The other sheets hold per-row value lists for input fields, and
 * readExcelDataOfMultiValue writes them to t_fah_flex_mapval_en_tmp. finalDataProcess then
 * resolves organization numbers and collects and validates codes per organization, after which
 * saveFormalData converts each organization's temp rows, merges the value lists and inserts the
 * result into t_fah_flex_mapval. The builder, inputMap, flexFields, the organization sets and
 * field_prefix are shared, so retrieveFlexTypeAndStrucId must run before createBuilder,
 * createBuilder before processExcelData, and the first sheet must be read before finalDataProcess.
 */
package kd.fi.v2.fah.models.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.FahMappingConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.FahValMapEntryPropEnum;
import kd.fi.v2.fah.constant.enums.ImportLogStatusEnum;
import kd.fi.v2.fah.constant.enums.MappingValueType;
import kd.fi.v2.fah.converters.basedata.IDConverterHelper;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.BaseFlexFieldDao;
import kd.fi.v2.fah.dao.FahImportLogDao;
import kd.fi.v2.fah.dao.FlexMapValTempDao;
import kd.fi.v2.fah.dao.flex.MappingFlexFieldSearchDao;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.models.common.impl.IntSizeBitSet;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.models.flex.IFlexFieldMeta;
import kd.fi.v2.fah.models.mapping.MappingDataValueSetCollection;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;
import kd.fi.v2.fah.models.valueset.IBaseSimpleValueSet;
import kd.fi.v2.fah.models.valueset.base.CombItemGrpValueSetWrapperIterator;
import kd.fi.v2.fah.models.valueset.base.DateRangeDataValueSet;
import kd.fi.v2.fah.poi.FahPOIHelper;
import kd.fi.v2.fah.sqlbuilder.BaseSqlBuilderFactory;
import kd.fi.v2.fah.sqlbuilder.IAddSqlColumn;
import kd.fi.v2.fah.sqlbuilder.IInsertSqlBuilder;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.sqlbuilder.impl.FlexMappingTabInsertSqlBuilder;
import kd.fi.v2.fah.sqlbuilder.impl.FlexTableInsertSqlBuilder;
import kd.fi.v2.fah.sqlbuilder.impl.MulValueInsertSqlBuilder;
import kd.fi.v2.fah.util.ValueSetAndMappingutil;
import kd.fi.v2.fah.util.ValueSetDuplicateCheckUtil;
import kd.fi.v2.fah.utils.FahMapTypeMigrateUtils;
import kd.fi.v2.fah.utils.FastHashHelper;
import kd.fi.v2.fah.utils.StringUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 多值映射
 */
public class MulValueSetMappingExcelProcContext extends BaseFlexTabExcelProcessContext<Long, FlexFieldGrpCfg, FlexTableInsertSqlBuilder, Object> {
    /**
     * Only these two exact, case-sensitive texts are accepted for Bool fields. Any other value
     * marks the Excel row failed and is reported once per organization in the Bool warning.
     */
    private static final Set<String> boolComboSet = new HashSet<>(2);

    static {
        boolComboSet.add("Y");
        boolComboSet.add("N");
    }

    /**
     * Read from the structure's outentityfield flag. When true, any cell text that starts with
     * field_prefix skips code collection and conversion. It is stored without the prefix and sets
     * that field's bit in the out-param bitmap.
     */
    protected boolean outEntityField;

    /**
     * 表格中的组织编码，后续会转换成组织ID
     */
    protected final Set<String> orgNumberSet = new HashSet<>();
    /**
     * fiscustom 为否的适用组织ID，导入完成后用于更新个人定制状态
     */
    protected final Set<Long> personalOrgIdSet = new HashSet<>();

    /**
     * Organization of the mapping type itself. checkOrgLegal does not skip this organization even
     * when it is missing from the type's applicable organizations.
     */
    protected long createOrgId;
    /**
     * 组织编码为空的行号
     */
    protected final List<Integer> orgNumberBlankRowList = new ArrayList<>(8);

    /**
     * Maps each INPUT-usage field number to its position among input fields, in the order the
     * field group configuration iterates. It sizes the arrays hashed per row, so only input values
     * affect the hash; for fields A (input), B (output) and C (input) it holds A→0 and C→1. It is
     * filled once, when createBuilder first runs.
     */
    protected final Map<String, Integer> inputMap = new HashMap<>(8);
    /**
     * Marker prefix for values kept as literal text. It is read from the header in
     * processFirstSheetHeaderRow, with a default when the cell is absent or empty.
     */
    protected String field_prefix;

    public MulValueSetMappingExcelProcContext(String entityId, Workbook wb, Long batchId, int excelHeaderRowCnt) {
        super(entityId, wb, batchId, excelHeaderRowCnt);
    }

    public MulValueSetMappingExcelProcContext(String entityId, Workbook wb, Long batchId) {
        super(entityId, wb, batchId);
    }

    /**
     * Loads the field group configuration on the first call only. Later calls return the cached
     * fieldGrpCfg and ignore both arguments, so the first structure ID used holds for the whole
     * import.
     */
    protected FlexFieldGrpCfg getFlexFieldGrpCfg(Long flexStrucId, String entityId) {
        if (null == fieldGrpCfg) {
            fieldGrpCfg = BaseFlexFieldDao.loadFlexFieldGrpCfg(new QFilter("id", "=", flexStrucId), entityId);
        }
        return fieldGrpCfg;
    }

    /**
     * 处理首个sheet的表头行，读取扩展字段前缀
     *
     * @param excelRowBuf
     * @param rowIdx
     */
    @Override
    protected void processFirstSheetHeaderRow(Row excelRowBuf, int rowIdx) {
        super.processFirstSheetHeaderRow(excelRowBuf, rowIdx);
        // Only header row index 3 is inspected here, and the prefix sits in its fifth cell (index
        // 4). Other header rows get only the base class handling.
        switch (rowIdx) {
            case 3: {
                Cell cellStr = excelRowBuf.getCell(4);
                // An absent cell or empty text falls back to the default prefix, so field_prefix
                // is never null once this header row has been read.
                field_prefix = null == cellStr || StringUtils.isEmpty(cellStr.getStringCellValue()) ? "#FP$_" : cellStr.getStringCellValue();
                break;
            }
        }
    }

    /**
     * 根据类型编码获取类型id以及结构id
     */
    @Override
    protected void retrieveFlexTypeAndStrucId() {
        // 根据类型编码获取类型id
        DynamicObject dynamic = QueryServiceHelper.queryOne("fah_valmap_typenew", "id,org,struc,struc.outentityfield outentityfield", new QFilter("number", "=", valSetNumber).toArray());
        // A type number that is not found aborts the whole import with a business exception,
        // before any sheet row reaches the temp table.
        if (null == dynamic) {
            throw new KDBizException(ResManager.loadKDString("对应编码的数据不存在，请在系统内新增对应编码的数据后，通过导入添加分录。", "BaseFlexTabExcelProcessContext_2",
                    "fi-ai-business", new Object[0]));
        }
        // These four values drive later steps. The type ID becomes a constant column and the log
        // key, the structure ID selects the field configuration, the flag turns on prefix
        // handling, and the org ID is exempt from the applicable-org check.
        this.flexTypeId = dynamic.getLong("id");
        this.flexStrucId = dynamic.getLong("struc");
        this.outEntityField = dynamic.getBoolean("outentityfield");
        this.createOrgId = dynamic.getLong("org");
    }

    @Override
    protected IInsertSqlBuilder createBuilder(int sheetIdx) {
        // The builder is created once and returned for every later sheet, so its column layout is
        // fixed by the headers present on the first call.
        if (_sqlBuilder == null) {
            // 创建动态字段Table SqlBuilder对象, 不自动更新序号
            FlexTableInsertSqlBuilder sqlBuilder = BaseSqlBuilderFactory.createFlexTableInsertSqlBuilder(getTableName(), valSetNumber, entityId);
            sqlBuilder.setNeedAutoUpdateSeqNo(false);

            FlexFieldGrpCfg flexFieldGrpCfg = getFlexFieldGrpCfg(flexStrucId, entityId);
            sqlBuilder.setFlexFieldLookup(flexFieldGrpCfg);
            //输入字段单独存一份下标
            int inputIndex = 0;
            // Counts input fields in configuration order. inputIndex runs 0, 1, 2… over
            // INPUT-usage fields only, so output fields leave no gaps in the positions.
            for (FlexFieldCfg fieldCfg : flexFieldGrpCfg) {
                if (fieldCfg.getFieldUsageType() == MappingValueType.INPUT.getCode()) {
                    inputMap.put(fieldCfg.getNumber(), inputIndex++);
                }
            }

            // 添加附加列
            sqlBuilder.addConstantValueColumn("fbatchid", batchId);
            // These constant columns carry the same value in every temp row of the batch. fbatchid
            // is what the later temp-table queries filter on.
            sqlBuilder.addConstantValueColumn("fsrctype", entityId);
            sqlBuilder.addConstantValueColumn("fvaltypeid", flexTypeId);
            sqlBuilder.addConstantValueColumn("fHasMulValue", 0);
            sqlBuilder.addConstantValueColumn("forgtype", "10");

            // colIdx counts only non-blank header cells, so datePos keys are positions among
            // non-blank headers, counted the same way as cellIdx in processExcelData. With headers
            // X, blank, then an effective-date header, X is position 0 and the date header is
            // position 1.
            int colIdx = 0;
            // 添加主键，但无需完整自增主键功能
            sqlBuilder.addPKColumn("fid", new Object[0]);
            // 标准列的固定位置列：行序号，HashCode
            sqlBuilder.addFixPosColumn("fexcelrownum", new Object[0]);
            // processExcelData writes the sheet row number into param slot 0 and the hash into
            // slot 1. These two fixed columns must therefore stay first, in this order, ahead of
            // the structure columns.
            sqlBuilder.addFixPosColumn("fHashCode", new Object[0]);
            // 创建非扩展字段添加列属性定义，去掉表格表头的基础和关联字段信息
            flexFields = new LinkedList<>();

            // 添加结构字段
            if (null != entryNumberFields) {
                // Header cells are taken left to right. Blank headers add no column and are
                // skipped the same way when the row cells are read.
                for (String number : entryNumberFields) {
                    // 判断是否为空，如果为空，不加入到列属性中
                    if (!StringUtils.isEmptyEx(number)) {
                        String enumNumber;
                        // 是否为固定字段，固定字段，添加固定字段，否则，添加结构字段
                        if ((enumNumber = FahValMapEntryPropEnum.getEnumByNumber(number)) != null) {
                            // 固定字段
                            switch (enumNumber) {
                                // Effective date, expiry date and owning organization become
                                // fixed-position columns, and their header text is recorded in
                                // datePos so the row reader can handle them specially. Any other
                                // enum value throws IllegalArgumentException and stops the build.
                                case "feffectdate":
                                case "fexpiredate":
                                case "fownorgid": {
                                    sqlBuilder.addFixPosColumn(enumNumber, new Object[0]);
                                    datePos.put(colIdx, number);
                                    break;
                                }
                                default:
                                    throw new IllegalArgumentException("Unknown FahValMapEntryPropEnum！");
                            }
                        } else {
                            // 结构字段
                            sqlBuilder.addFlexColumn(number, new Object[0]);
                            // flexFields keeps structure field numbers in header order.
                            // finalDataProcess later splits them into input and output buckets.
                            flexFields.add(number);
                        }
                        // Advances for fixed and structure columns alike, which keeps positions
                        // aligned with cellIdx.
                        colIdx++;
                    }
                }
            }
            _sqlBuilder = sqlBuilder;
        }

        return _sqlBuilder;
    }

    @Override
    protected void processExcelData(int sheetIdx) {
        //提取多值表数据
        if (sheetIdx > 0) {
            // Sheets after the first hold value lists. The reader walks every sheet of the
            // workbook itself rather than only sheetIdx, and the main-sheet parsing below is not
            // run for these calls.
            readExcelDataOfMultiValue(wb, batchId);
            return;
        }

        // 取中间表信息
        int writeableColCnt = _sqlBuilder.getWriteableColumnCnt();
        // The writeable column count bounds the cell loop, so Excel columns beyond the builder's
        // layout are ignored.
        ISqlParamBuffer sqlParamBuf = _sqlBuilder.getSqlParamBuffer();
        while (currentExcelRowIterator.hasNext()) {
            // Becomes true as soon as any cell of the row has content. A row with no content keeps
            // it false and is discarded instead of written.
            boolean needMoveNext = false;
            // 从Excel行缓存中获取一行数，写入SQL Builder缓存准备好的存储行缓冲区
            Row excelRowBuf = currentExcelRowIterator.next();

            // 添加当前sheet对应的行号
            int colIdx = 0;
            sqlParamBuf.set(colIdx++, currentExcelRowIterator.getCurrentSheetRow());
            // Slot 1 is reserved now and filled only after every cell has been read, because the
            // hash needs all the input values.
            int hashColPos = colIdx++;
            int cellIdx = 0;
            int length = entryNumberFields.length;
            // Holds the row's input cells at their inputMap positions. With inputMap A→0 and C→1,
            // and a row where A="x", B="y" and C is blank, it ends as ["x", " "], so B has no
            // effect on the hash.
            Object[] values = new Object[inputMap.size()];

            // Three counters move together. i is the Excel column, cellIdx counts non-blank
            // headers to match datePos keys, and colIdx is the param slot, which starts at 2 after
            // the row number and the hash.
            for (int i = 0; i < length && colIdx < writeableColCnt; i++) {
                // 表头字段为空的列不导入
                String entryNumberField = entryNumberFields[i];
                if (!StringUtils.isEmptyEx(entryNumberField)) {
                    Cell cell = excelRowBuf.getCell(i);
                    // A missing cell is read as a single space, the same placeholder that blank
                    // values get below, so the temp table receives text for every column.
                    String cellValue = null == cell ? " " : FahPOIHelper.forceGetCellStringValue(cell);
                    // Fixed columns are picked by header position. An empty date cell gets the
                    // default effective or expiry date from FahMappingConstant, and a filled one
                    // is parsed with ObjectConverterFactory.getDate.
                    if (datePos.containsKey(cellIdx)) {
                        // 固定字段特殊处理
                        switch (datePos.get(cellIdx)) {
                            case "effectdate":
                                if (StringUtils.isEmpty(cellValue)) {
                                    sqlParamBuf.set(colIdx, FahMappingConstant.effectDate);
                                } else {
                                    needMoveNext = true;
                                    sqlParamBuf.set(colIdx, ObjectConverterFactory.getDate(cellValue));
                                }
                                break;
                            case "expiredate":
                                if (StringUtils.isEmpty(cellValue)) {
                                    sqlParamBuf.set(colIdx, FahMappingConstant.expireDate);
                                } else {
                                    needMoveNext = true;
                                    sqlParamBuf.set(colIdx, ObjectConverterFactory.getDate(cellValue));
                                }
                                break;
                            // The owning organization cell keeps its number text here. It is
                            // turned into an ID later through the map built in checkOrgLegal.
                            case "ownorg":
                                if (StringUtils.isEmpty(cellValue)) {
                                    cellValue = " ";
                                    // getRowNum is zero-based, so one is added to give the row
                                    // number a user sees in Excel. The row is later marked failed
                                    // and listed in a warning.
                                    orgNumberBlankRowList.add(excelRowBuf.getRowNum() + 1);
                                } else {
                                    needMoveNext = true;
                                    // Every distinct organization number is collected so that
                                    // checkOrgLegal can resolve all of them in one query.
                                    orgNumberSet.add(cellValue);
                                }
                                sqlParamBuf.set(colIdx, cellValue);
                                break;
                            default:
                                break;
                        }

                    } else {
                        // 其他字段按String处理
                        if (StringUtils.isEmpty(cellValue)) {
                            // Blank values are stored as a single space and do not count as
                            // content for keeping the row.
                            cellValue = " ";
                        } else {
                            needMoveNext = true;
                        }
                        // Input field values are also copied into the hash array, while output
                        // fields go only to the param buffer.
                        if (inputMap.containsKey(entryNumberField)) {
                            values[inputMap.get(entryNumberField)] = cellValue;
                        }
                        sqlParamBuf.set(colIdx, cellValue);

                    }
                    cellIdx++;
                    colIdx++;
                }
            }
            // 计算HashCode
            long hashCode = FastHashHelper.getHashCode(values);
            // 填入hashCode值
            sqlParamBuf.set(hashColPos, hashCode);

            if (needMoveNext) {
                sqlParamBuf.moveToNextParamRow();
            } else {
                // 有空行情况，丢弃，不做数据写入Db
                // 或最后一行为空行丢弃
                sqlParamBuf.clearDataChangeFlag();
            }
        }

        // 完成最后的行处理操作
        _sqlBuilder.completeAndPack();
    }

    /**
     * Each column of a value-list sheet is one list. Row 0 holds the main-sheet row number and row
     * 1 an input field number, whose seq is stored. Row 2 is not read, and non-empty cells from
     * row 3 down form the values. Each list becomes one param row of (row number, seq, values) for
     * t_fah_flex_mapval_en_tmp.
     */
    protected void readExcelDataOfMultiValue(Workbook workBook, Long batchId) {
        int numberOfSheets = workBook.getNumberOfSheets();
        // A workbook with a single sheet has no value lists.
        if (numberOfSheets < 2) {
            return;
        }
        // One builder and one buffer serve all sheets, and each sheet's collected rows are
        // inserted when that sheet is done.
        MulValueInsertSqlBuilder sqlBuilder = BaseSqlBuilderFactory.createMulValueInsertSqlBuilder(batchId, "t_fah_flex_mapval_en_tmp");
        ISqlParamBuffer buffer = sqlBuilder.getSqlParamBuffer();
        FlexFieldGrpCfg flexCfg = getFlexFieldGrpCfg(flexStrucId, entityId);
        for (int sheetIndex = 0; sheetIndex < numberOfSheets; sheetIndex++) {
            Sheet sheet = workBook.getSheetAt(sheetIndex);
            // The sheet whose name matches, ignoring case, the localized label loaded under key
            // MulValueSetMappingExcelProcContext_12 is not read as a value-list sheet. The loop
            // starts at index 0, so the first sheet is scanned too unless its name or its row 0
            // excludes it.
            if (ResManager.loadKDString("映射取值", "MulValueSetMappingExcelProcContext_12", "fi-ai-business", new Object[0]).equalsIgnoreCase(sheet.getSheetName())) {
                continue;
            }
            // A sheet without row 0 has no row numbers, so it is skipped.
            Row firstRow = sheet.getRow(0);
            if (null == firstRow) {
                continue;
            }

            // The column count comes from row 0 only, so columns past its last cell are never
            // read.
            short lastColumnIndex = firstRow.getLastCellNum();
            int startColumnIdx = 0;
            // False per sheet until the first non-empty list. The first list is written into the
            // buffer's current row, and each later list moves to a new row first.
            boolean needToMoveNextRow = false;
            int rows = sheet.getLastRowNum() + 1;
            for (int columnIndex = 0; columnIndex < lastColumnIndex; columnIndex++) {
                // rowNum and seq are reset for each column. A column whose row 0 is not numeric
                // breaks out before any value is collected, which leaves valueList empty and the
                // column ignored.
                Long rowNum = null;
                int seq = 0;
                List<String> valueList = new LinkedList<>();
                for (int i = 0; i < rows; i++) {
                    Row row = sheet.getRow(i);
                    if (row == null) {
                        continue;
                    }
                    Cell cell = row.getCell(columnIndex);
                    // The first missing cell ends the column, so values below a gap are not read.
                    // A missing row is skipped instead, and a present but empty cell from row 3
                    // down is simply not added.
                    if (null == cell) {
                        break;
                    }
                    // Forces the cell to string type so numeric row numbers and codes are read as
                    // text before the numeric check. This changes the cell in the in-memory
                    // workbook.
                    cell.setCellType(CellType.STRING);
                    String cellValue = FahPOIHelper.forceGetCellStringValue(cell);
                    //数据行
                    if (i > 2 && StringUtils.isNotEmpty(cellValue)) {
                        valueList.add(cellValue);
                        continue;
                    }
                    //检查第一行是否为行序号
                    if (i == 0) {
                        // Row 0 must be all digits. For example, "12" gives rowNum 12, which
                        // matches fexcelrownum of the main-sheet row the list belongs to.
                        if (StringUtils.isNumeric(cellValue)) {
                            rowNum = Long.parseLong(cellValue);
                            continue;
                        }
                        break;
                    }
                    //第二行为字段编码
                    if (i == 1) {
                        // An unknown field number throws IllegalArgumentException and aborts the
                        // import. A known field with non-input usage ends the column without
                        // collecting values.
                        FlexFieldCfg flexFieldCfgByFlexFieldNum = flexCfg.getFlexFieldCfgByFlexFieldNum(cellValue);
                        if (null == flexFieldCfgByFlexFieldNum) {
                            throw new IllegalArgumentException("Column Name not existed in Flex Configuration:" + cellValue);
                        }
                        //非输入性，不管
                        if (flexFieldCfgByFlexFieldNum.getFieldUsageType() != MappingValueType.INPUT.getCode()) {
                            break;
                        }
                        // The field's seq is stored as fcolindex, which links the list to that
                        // input field when the entries are read back.
                        seq = flexFieldCfgByFlexFieldNum.getSeq();
                    }
                }
                //判断当前列是否文本内容为空
                if (!valueList.isEmpty()) {
                    //遇到单元格不为空时，先将上次存储参数数据写入一次
                    if (!needToMoveNextRow) {
                        needToMoveNextRow = true;
                    } else {
                        buffer.moveToNextParamRow();
                    }
                    // Slot order is row number, field seq, value list. A column with "7" in row 0,
                    // an input field with seq 2 in row 1 and "A" and "B" below yields (7, 2, [A,
                    // B]).
                    buffer.set(0, rowNum);
                    buffer.set(1, seq);
                    buffer.set(2, valueList);
                }
            }
            //写一次指定sheet的数据
            if (!sqlBuilder.getSqlParams().isEmpty()) {
                // The insert runs per sheet and only when the builder holds parameter rows.
                BaseFlexFieldDao.doMulValueInsert(sqlBuilder);
            }
        }
    }

    @Override
    protected boolean saveData(int sheetIdx) {
        // Value-list sheets were already inserted while they were read, so nothing is saved for
        // them here.
        if (sheetIdx > 0) {
            return true;
        }
        //通用数据分录父表写入
        MappingStructureMeta meta = MappingFlexFieldSearchDao.queryValueMapStructure(flexTypeId, Boolean.TRUE);
        //自定义ID生成逻辑
        BiFunction<String, Integer, Object[]> idGeneratorFunction = (tableName, cnt) -> {
            // Generates cnt long IDs for tableName and boxes them into an Object array. For
            // example, cnt 3 gives an array of three IDs from DB.genLongIds.
            Object[] pks = new Object[cnt];
            long[] ids = DB.genLongIds(tableName, cnt);
            for (int i = 0; i < ids.length; i++) {
                pks[i] = ids[i];
            }
            return pks;
        };
        // The wrapper combines the first-sheet builder with the mapping structure meta.
        // doFlexMappingInsert then writes the buffered rows with IDs from the generator above.
        FlexMappingTabInsertSqlBuilder wrapperBuilder = new FlexMappingTabInsertSqlBuilder(_sqlBuilder, meta, idGeneratorFunction);
        BaseFlexFieldDao.doFlexMappingInsert(wrapperBuilder);
        return true;
    }

    /**
     * Resolves organizations and sorts structure fields into input and output buckets by usage
     * code. It prepares the accounting-dimension and dropdown lookups, validates all codes, and
     * writes formal rows only when validation passes. It returns true either way, and failures are
     * reported through the import log.
     */
    @Override
    protected boolean finalDataProcess() {
        // 校验组织编码与数据类型等数据合法性

        List<String> errorInfos = new LinkedList<>();
        Map<String, Long> numberOrgIdMap = checkOrgLegal();

        // 进行基础资料、辅助资料编码转Id操作
        @SuppressWarnings("unchecked")
        List<IFlexFieldMeta>[] paramNames = new List[2];
        // Keyed by field number. Each value is the triple from getAssisDimType, or null when that
        // lookup finds nothing, in which case the field gets no ID lookup.
        Map<String, Object[]> assisDimType = new HashMap<>();
        // paramNames is indexed by MappingValueType code and has two slots, so only codes 0 and 1
        // fit. The input bucket's order becomes the field order used for positions and hashing
        // later.
        paramNames[MappingValueType.INPUT.getCode()] = new ArrayList<>(flexFields.size());
        paramNames[MappingValueType.OUTPUT.getCode()] = new LinkedList<>();
        Map<String, String> comboMap = new LinkedHashMap<>();
        // Fields missing from the lookup, or with a usage code that does not parse, are left out
        // of both buckets and so are never imported.
        for (String field : flexFields) {
            IFlexFieldMeta tableField = _sqlBuilder.getFlexFieldLookup().getFlexFieldCfgByFlexFieldNum(field);
            if (tableField == null) {
                continue;
            }

            MappingValueType paramType = MappingValueType.parseFromCode(tableField.getFieldUsageType());
            if (paramType == null) {
                continue;
            }
            paramNames[paramType.getCode()].add(tableField);
            if (DataValueTypeEnum.Kingdee_AcctAssistDim == tableField.getDataType()) {
                assisDimType.put(field, getAssisDimType(tableField.getRefEntity(), tableField.getRefTypeId()));
            }
            // All dropdown fields share one comboMap, so a display name that appears in two fields
            // maps to whichever value was put last.
            if (DataValueTypeEnum.Kingdee_BillDropDownList == tableField.getDataType()) {
                setComboMap(comboMap, tableField.getRefEntity(), tableField.getRefFieldNum());
            }
        }

        // One IDConverterHelper per organization number. checkImportData creates them lazily, and
        // saveFormalData reuses them for conversion.
        Map<String, IDConverterHelper> converterMap = new HashMap<>(numberOrgIdMap.size());
        // 先进行错误数据检测，避免后续步骤
        boolean checkFlag = checkImportData(numberOrgIdMap, converterMap, paramNames, assisDimType, comboMap);

        // saveFormalData runs only when no value-set code was missing; otherwise checkImportData
        // has already saved a failed log.
        if (checkFlag) {
            // 导入正式表并做数据检查
            saveFormalData(numberOrgIdMap, converterMap, paramNames, assisDimType, comboMap, errorInfos);
        }

        return true;
    }


    /**
     * Collection and validation pass over the temp tables. It records date warnings, then for each
     * value type reads the batch's temp rows, hands every code to the converter of the row's
     * organization, and gathers value-set codes per field. It does the same for value-list
     * entries. Missing value-set codes become errors that fail the import; otherwise every
     * converter finishes collecting.
     */
    private boolean checkImportData(Map<String, Long> numberOrgIdMap, Map<String, IDConverterHelper> converterMap, List<IFlexFieldMeta>[] paramNames, Map<String, Object[]> assisDimType, Map<String, String> comboMap) {


        final FahMapTypeImportResult importResult = FahMapTypeMigrateUtils.getImportResultCache();

        //检查生效日期
        List<String> warnInfo = FlexMapValTempDao.queryDateEffectTemp(batchId, importResult.getFailedRows());
        // Rows with date problems reported by FlexMapValTempDao become warnings for this mapping
        // type, not errors.
        if (!warnInfo.isEmpty()) {
            importResult.batchAddMapTypeWarnMessage(flexTypeId, warnInfo);
        }

        List<String> errorInfos = new ArrayList<>(10);
        Map<IFlexFieldMeta, Set<String>> valueMap = new LinkedHashMap<>();
        // 收集编码信息
        Collection<String> sqlColumnNames = _sqlBuilder.getSqlColumnNames();
        // Column names are deduplicated in order before they are joined into the select list.
        // fmapvaluetype is appended separately.
        Set<String> colNames = new LinkedHashSet<>(sqlColumnNames.size());
        colNames.addAll(sqlColumnNames);
        String collectionToString = StringUtils.collectionToString(colNames);
        // The value type is bound as the string form of its code. Rows are read per type so each
        // row's fields come from the matching bucket.
        String sql = "select " + collectionToString + ", fmapvaluetype from " + _sqlBuilder.getSqlTableName() + " where fbatchid = ? and fmapvaluetype = ?";
        for (MappingValueType valueType : MappingValueType.values()) {
            SqlBuilder sb = new SqlBuilder();
            sb.append(sql, batchId, String.valueOf(valueType.getCode()));
            try (DataSet queryDataSet = DB.queryDataSet(MulValueSetMappingExcelProcContext.class.getName(), FAHCommonConstant.AI, sb)) {
                while (queryDataSet.hasNext()) {
                    kd.bos.algo.Row row = queryDataSet.next();
                    String ownOrgNUmber = row.getString("fownorgid");
                    // An organization number that did not resolve still gets a converter,
                    // constructed with a null organization ID.
                    IDConverterHelper idConverterHelper = converterMap.computeIfAbsent(ownOrgNUmber, k -> new IDConverterHelper(numberOrgIdMap.get(ownOrgNUmber)));
                    //判断受影响行也是否有目标值
                    boolean allTargetDataNull = true;
                    // allTargetDataNull stays true only if every field of the bucket is empty. It
                    // is checked for type code 0 only, where such a row is marked failed with a
                    // warning.
                    for (IFlexFieldMeta tableField : paramNames[valueType.getCode()]) {
                        // Excel字段至SQL Builder字段名称的映射
                        String dbFieldNum = tableField.getDbFieldNum();
                        String dbValue = row.getString(dbFieldNum);
                        if (0 == valueType.getCode() && StringUtils.isNotEmpty(dbValue)) {
                            allTargetDataNull = false;
                        }
                        // When outEntityField is on, values carrying the prefix are kept as
                        // literal text and not collected for conversion.
                        if (outEntityField && StringUtils.isNotEmpty(dbValue) && dbValue.startsWith(field_prefix)) {
                            continue;
                        }
                        // Codes are collected by data type. Base data and cash flow use the
                        // reference entity, assistant data and accounts use the reference type ID,
                        // and value-set codes go into valueMap. Accounting dimensions follow their
                        // triple, and other types need no lookup.
                        switch (tableField.getDataType()) {
                            // 基础资料转换
                            case BaseProp:
                            case Kingdee_CashFlow: {
                                idConverterHelper.collectBasedataNumber(tableField.getRefEntity(), dbValue);
                                break;
                            }
                            // 辅助资料收集
                            case AssistProp: {
                                idConverterHelper.collectAssistantNumber(tableField.getRefTypeId(), dbValue);
                                break;
                            }
                            // 核算维度收集
                            case Kingdee_AcctAssistDim: {
                                // Triple element 0 selects the route. "1" collects the code as
                                // base data of the entity numbered in element 1, "2" as assistant
                                // data of the type ID in element 2, and any other value collects
                                // nothing.
                                Object[] objects = assisDimType.get(tableField.getNumber());
                                if (null != objects) {
                                    if ("1".equals(objects[0])) {
                                        idConverterHelper.collectBasedataNumber(objects[1].toString(), dbValue);
                                    }
                                    if ("2".equals(objects[0])) {
                                        idConverterHelper.collectAssistantNumber(ObjectConverterFactory.getLong(objects[2]), dbValue);
                                    }
                                }
                                break;
                            }
                            //科目转换Id收集
                            case Kingdee_AccountTable: {
                                idConverterHelper.collectAccountNumber(tableField.getRefTypeId(), dbValue);
                                break;
                            }
                            //值集转换Id收集
                            case FahValueSet: {
                                // Only non-empty value-set codes are checked, and the per-field
                                // Set keeps each code once.
                                if (StringUtils.isNotEmpty(dbValue)) {
                                    Set<String> segments = valueMap.computeIfAbsent(tableField, k -> new HashSet<>());
                                    segments.add(dbValue);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    //如果映射目标都为空，则跳过导入逻辑
                    if (allTargetDataNull && 0 == valueType.getCode()) {
                        // fexcelrownum is the sheet row number written in processExcelData, so
                        // warnings point at the Excel row.
                        Integer excelRowNum = row.getInteger("fexcelrownum");
                        importResult.addFailedRow(excelRowNum);
                        importResult.addMapTypeWarnMessage(flexTypeId,
                                String.format(ResManager.loadKDString("第“%1$d”行，“映射目标”不能都为空，导入时将跳过。", "MulValueSetMappingExcelProcContext_0", "fi-ai-business", new Object[]{}), excelRowNum));
                    }
                }
            }
        }
        // Value-list entries are joined to the main temp rows on batch and Excel row number to
        // obtain each entry's owning organization.
        SqlBuilder enBuilder = new SqlBuilder();
        enBuilder.append("select t.fexcelrownum,t.fcolindex,t.ftxtattr,t.fbatchid,a.fownorgid from t_fah_flex_mapval_en_tmp t join t_fah_flex_val_tmp a on t.fbatchid = a.fbatchid" +
                " and t.fexcelrownum = a.fexcelrownum and t.fbatchid = ?", batchId);
        try (DataSet queryDataSet = DB.queryDataSet(MulValueSetMappingExcelProcContext.class.getName(), FAHCommonConstant.AI, enBuilder)) {
            for (kd.bos.algo.Row row : queryDataSet) {
                String ownOrgNUmber = row.getString("fownorgid");

                IDConverterHelper idConverterHelper = converterMap.computeIfAbsent(ownOrgNUmber, k -> new IDConverterHelper(numberOrgIdMap.get(ownOrgNUmber)));
                int colIdx = row.getInteger("fcolindex");
                String txtAttr = row.getString("ftxtattr");
                // fcolindex holds the seq stored by readExcelDataOfMultiValue, so an entry is
                // matched to the input field with that seq. Entries matching no input field add
                // nothing here.
                for (IFlexFieldMeta tableField : paramNames[MappingValueType.INPUT.getCode()]) {
                    //填入基础数据数据
                    if (DataValueTypeEnum.BaseProp == tableField.getDataType() && tableField.getSeq().intValue() == colIdx) {
                        idConverterHelper.collectBasedataNumber(tableField.getRefEntity(), txtAttr);
                    }
                    //填入辅助资料数据
                    if (DataValueTypeEnum.AssistProp == tableField.getDataType() && tableField.getSeq().intValue() == colIdx) {
                        idConverterHelper.collectAssistantNumber(tableField.getRefTypeId(), txtAttr);
                    }

                    //填入值集数据
                    if (DataValueTypeEnum.FahValueSet == tableField.getDataType() && tableField.getSeq().intValue() == colIdx) {
                        if (StringUtils.isNotEmpty(txtAttr)) {
                            Set<String> segments = valueMap.computeIfAbsent(tableField, k -> new HashSet<>());
                            segments.add(txtAttr);
                        }
                    }

                    //核算纬度
                    if (DataValueTypeEnum.Kingdee_AcctAssistDim == tableField.getDataType() && tableField.getSeq().intValue() == colIdx) {
                        Object[] objects = assisDimType.get(tableField.getNumber());
                        if (null != objects) {
                            if ("1".equals(objects[0])) {
                                idConverterHelper.collectBasedataNumber(objects[1].toString(), txtAttr);
                            }
                            if ("2".equals(objects[0])) {
                                idConverterHelper.collectAssistantNumber(ObjectConverterFactory.getLong(objects[2]), txtAttr);
                            }
                        }
                    }
                }
            }
        }

        // findNotValueSet returns, per field, the codes it did not find. Each such code yields an
        // error naming the field's reference entity and the code.
        Map<IFlexFieldMeta, Set<String>> notFindNumberMap = FahImportLogDao.findNotValueSet(valueMap);
        if (!notFindNumberMap.isEmpty()) {
            //组装日志信息
            for (Map.Entry<IFlexFieldMeta, Set<String>> entry : notFindNumberMap.entrySet()) {
                String refEntity = entry.getKey().getRefEntity();
                for (String code : entry.getValue()) {
                    String errorInfo = String.format(ResManager.loadKDString("“%1$s”值集不存在“值编码”为“%2$s”的值（“被禁用”或“不在生效时间范围内”），请检查。", "MulValueSetMappingExcelProcContext_1", "fi-ai-business", new Object[0]),
                            refEntity, code);
                    errorInfos.add(errorInfo);
                }
            }
        }

        // Any error writes a failed import log and returns before the converters finish, so no
        // formal data is written.
        if (!errorInfos.isEmpty()) {
            saveFahImportLog(ImportLogStatusEnum.FAILED.getCode(), null, errorInfos);
            return false;
        }

        // Every converter finishes collecting only after both passes have added their codes, and
        // conversion in saveFormalData comes after this.
        for (IDConverterHelper converterHelper : converterMap.values()) {
            converterHelper.finishCollect();
        }
        return true;

    }

    /**
     * 校验组织编码与数据类型等数据合法性
     */
    protected Map<String, Long> checkOrgLegal() {
        // 校验组织编码与数据类型等数据合法性
        FahMapTypeImportResult importResult = FahMapTypeMigrateUtils.getImportResultCache();

        // Rows whose organization cell was blank are marked failed and listed together in one
        // warning, as 1-based Excel row numbers.
        if (CollectionUtils.isNotEmpty(orgNumberBlankRowList)) {
            importResult.batchAddFailedRow(orgNumberBlankRowList);
            importResult.addMapTypeWarnMessage(flexTypeId,
                    String.format(ResManager.loadKDString("导入时将跳过以下适用组织为空的行：%1$s。", "MulValueSetMappingExcelProcContext_14", "fi-ai-business",
                            new Object[0]), orgNumberBlankRowList)
            );
        }

        // Both maps are filled from one query, so skip warnings can name the organization number
        // when only its ID is at hand.
        Map<String, Long> numberOrgIdMap = new HashMap<>(orgNumberSet.size());
        Map<Long, String> idOrgNumberMap = new HashMap<>(orgNumberSet.size());
        if (!orgNumberSet.isEmpty()) {
            SqlBuilder sb = new SqlBuilder();
            // Organization numbers are resolved in one IN query on the sys route. An empty set
            // skips the query and leaves both maps empty.
            sb.append("SELECT fnumber, fid FROM t_org_org where ");
            // -- 限定条件
            sb.appendIn("fnumber", new ArrayList<>(orgNumberSet));
            try (DataSet queryDataSet = DB.queryDataSet(MulValueSetMappingExcelProcContext.class.getName(), DBRoute.of("sys"), sb)) {
                for (kd.bos.algo.Row row : queryDataSet) {
                    numberOrgIdMap.put(row.getString("fnumber"), row.getLong("fid"));
                    idOrgNumberMap.put(row.getLong("fid"), row.getString("fnumber"));
                }
            }
        }
        // orgNumberSet has no duplicates, so a size difference means some numbers were not found.
        // With numbers A, B and C and only A and B found, C is skipped with a warning.
        if (numberOrgIdMap.size() != orgNumberSet.size()) {
            for (String orgNumber : orgNumberSet) {
                if (!numberOrgIdMap.containsKey(orgNumber)) {
                    importResult.addMapTypeSkipOrgNumber(flexTypeId, orgNumber);
                    importResult.addMapTypeWarnMessage(flexTypeId,
                            String.format(ResManager.loadKDString("编码为“%1$s”的组织不存在或被禁用，导入时将跳过。", "MulValueSetMappingExcelProcContext_2", "fi-ai-business",
                                    new Object[0]), orgNumber)
                    );
                }
            }
        }

        // Resolved organization IDs must also be applicable organizations of this mapping type.
        // Those whose fiscustom is false are remembered for the personal-customization update
        // after a successful import.
        List<Long> ownOrgIds = new LinkedList<>();
        Collection<Long> values = numberOrgIdMap.values();
        if (CollectionUtils.isNotEmpty(values)) {
            SqlBuilder valMapOrg = new SqlBuilder();
            valMapOrg.append("SELECT fownorgid,fiscustom FROM t_fah_valmap_type_org where ");
            valMapOrg.append("fmaptypeid = ?", flexTypeId);
            valMapOrg.appendIn(" and fownorgid ", new ArrayList<>(values));
            try (DataSet queryDataSet = DB.queryDataSet(MulValueSetMappingExcelProcContext.class.getName(), FAHCommonConstant.AI, valMapOrg)) {
                for (Iterator<kd.bos.algo.Row> iterator = queryDataSet.iterator(); iterator.hasNext(); ) {
                    kd.bos.algo.Row row = iterator.next();
                    ownOrgIds.add(row.getLong("fownorgid"));
                    if (!row.getBoolean("fiscustom")) {
                        personalOrgIdSet.add(row.getLong("fownorgid"));
                    }
                }
            }
        }
        // Resolved organizations that are not applicable are skipped with a warning, except
        // createOrgId, which is accepted without an applicable-org entry.
        if (values.size() != ownOrgIds.size()) {
            Set<Long> ownOrgIdSet = new HashSet<>(ownOrgIds);
            for (Long orgId : values) {
                if (!ownOrgIdSet.contains(orgId)) {
                    if (!Objects.equals(orgId, createOrgId)) {
                        String orgNumber = idOrgNumberMap.get(orgId);
                        importResult.addMapTypeSkipOrgNumber(flexTypeId, orgNumber);
                        importResult.addMapTypeWarnMessage(flexTypeId,
                                String.format(ResManager.loadKDString("“适用组织”中不存在编码为“%1$s”的组织，导入时将跳过。", "MulValueSetMappingExcelProcContext_3", "fi-ai-business",
                                        new Object[0]), orgNumber)
                        );
                    }
                }
            }
        }

        // The current user's permitted organizations are checked unless the user has all-org
        // permission, and any resolved organization outside them is skipped. The returned map
        // still holds skipped organizations; saveFormalData filters them by the skip list.
        HasPermOrgResult userHasPermOrgs = PermissionServiceHelper.getUserHasPermOrgs(Long.parseLong(RequestContext.get().getUserId()));
        if (!userHasPermOrgs.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = userHasPermOrgs.getHasPermOrgs();
            Set<Long> hasPermOrgSet = new HashSet<>(hasPermOrgs);
            for (Long orgId : values) {
                if (!hasPermOrgSet.contains(orgId)) {
                    String orgNumber = idOrgNumberMap.get(orgId);
                    importResult.addMapTypeSkipOrgNumber(flexTypeId, orgNumber);
                    importResult.addMapTypeWarnMessage(flexTypeId,
                            String.format(ResManager.loadKDString("用户没有编码为“%1$s”的组织的权限，导入时将跳过。", "MulValueSetMappingExcelProcContext_4", "fi-ai-business",
                                    new Object[0]), orgNumber)
                    );
                }
            }
        }
        return numberOrgIdMap;
    }

    /**
     * Writes formal mapping rows organization by organization. For each organization not skipped,
     * it reads the temp rows per value type in Excel row order, converts every field, adds
     * value-list entries and reports bad dropdown and Bool values. It then inserts the merged
     * collection into t_fah_flex_mapval one data group at a time. Finally a duplicate check inside
     * a transaction decides between a success log and a failure log.
     */
    private void saveFormalData(Map<String, Long> numberOrgIdMap, Map<String, IDConverterHelper> converterMap,
                                List<IFlexFieldMeta>[] paramNames, Map<String, Object[]> assisDimType, Map<String, String> comboMap, List<String> errorInfos) {

        FahMapTypeImportResult importResult = FahMapTypeMigrateUtils.getImportResultCache();
        // The current maximum serial number per organization of this type is read once for all
        // resolved organizations. Each organization's new rows continue from its own maximum.
        Map<Long, Integer> maxSerialNoMap =
                BaseFlexFieldDao.getTableMaxSerialNoMap("t_fah_flex_mapval", "fserialnumber", "fownorgid", flexTypeId, numberOrgIdMap.values().toArray());
        for (Map.Entry<String, Long> entry : numberOrgIdMap.entrySet()) {
            String orgNumer = entry.getKey();
            // Skipped organizations (unknown, not applicable or without permission) get no formal
            // rows.
            if (importResult.containsMapTypeSkipOrgNumber(flexTypeId, orgNumer)) {
                continue;
            }
            Map<Long, Integer> hashInputMap = new HashMap<>(16);
            // One collection per organization, sized by the structure field count. It gathers both
            // value types and is inserted before the next organization starts.
            MappingDataValueSetCollection setCollection = new MappingDataValueSetCollection(flexFields.size(),flexTypeId);
            Collection<String> sqlColumnNames = _sqlBuilder.getSqlColumnNames();
            Set<String> colNames = new LinkedHashSet<>(sqlColumnNames.size());
            colNames.addAll(sqlColumnNames);
            String collectionToString = StringUtils.collectionToString(colNames);
            // Same column list as in checkImportData, now also filtered by the organization number
            // held in the temp row. Ordering by Excel row keeps list positions in sheet order.
            String sql = "select " + collectionToString + ", fmapvaluetype from " + _sqlBuilder.getSqlTableName() + " where fbatchid = ? and fmapvaluetype = ? and fownorgid = ? order by fexcelrownum";
            // Excel row numbers of this organization from both value types. They limit which
            // value-list entries are read below.
            List<Object> excelRowList = new LinkedList<>();
            Set<String> errorDownListValues = new HashSet<>(8);
            Set<String> errorBoolValues = new HashSet<>(8);
            //非空数据HASH计算
            Object[] calInputHashArr = null;
            // Rows per value-type code, kept in query order so that list indexes equal rowIdx.
            Map<Integer, List<DateRangeDataValueSet>> allRows = new HashMap<>(4);
            //需要跳过的行下标
            Set<Integer> skipIndex = new HashSet<>(10);
            // Excel row numbers of the input rows in list order, and each cached input row's
            // position in the collection.
            List<Integer> inputExcelRows = new ArrayList<>(10);
            Map<Integer, Integer> rowSeqNoMap = new HashMap<>(16);
            for (MappingValueType valueType : MappingValueType.values()) {
                // rowIdx restarts for each value type while skipIndex is shared, so a failed
                // position in either type drops the same position from both lists.
                int rowIdx = 0;
                SqlBuilder sb = new SqlBuilder();
                sb.append(sql, batchId, String.valueOf(valueType.getCode()), orgNumer);
                try (DataSet queryDataSet = DB.queryDataSet(MulValueSetMappingExcelProcContext.class.getName(), FAHCommonConstant.AI, sb)) {
                    while (queryDataSet.hasNext()) {
                        kd.bos.algo.Row row = queryDataSet.next();
                        Integer excelRowNum = row.getInteger("fexcelrownum");
                        excelRowList.add(excelRowNum);
                        String ownOrgNumber = row.getString("fownorgid");
                        if (valueType == MappingValueType.INPUT) {
                            // A fresh hash array for each input row, sized by inputMap and filled
                            // at its positions.
                            calInputHashArr = new Object[inputMap.size()];
                            inputExcelRows.add(excelRowNum);
                        }
                        IDConverterHelper idConverterHelper = converterMap.get(ownOrgNumber);
                        // Capacity is the bucket's field count plus the five extra columns
                        // appended after conversion.
                        DateRangeDataValueSet dateRangeRow = new DateRangeDataValueSet(paramNames[valueType.getCode()].size() + 5);
                        // Merged values for a cell go into an insertion-ordered set created with
                        // capacity 16.
                        dateRangeRow.setValueMergeCollectionSupplier(() -> new LinkedHashSet<>(16));
                        IntSizeBitSet bitSet = new IntSizeBitSet();
                        // 参考表格中基础和关联字段信息，导入数据并进行数据转换
                        for (IFlexFieldMeta tableField : paramNames[valueType.getCode()]) {
                            // Excel字段至SQL Builder字段名称的映射
                            String dbFieldNum = tableField.getDbFieldNum().trim();
                            String dbValue = row.getString(dbFieldNum);
                            // Empty values become 0 for ID-based types (base data, assistant data
                            // and accounting dimension) and a single space for the others, in both
                            // the row and the hash array.
                            if (StringUtils.isEmpty(dbValue)) {
                                switch (tableField.getDataType()) {
                                    case BaseProp:
                                    case AssistProp:
                                    case Kingdee_AcctAssistDim: {
                                        dateRangeRow.addColumnValue(tableField.getSeq(), 0);
                                        if (valueType == MappingValueType.INPUT) {
                                            calInputHashArr[inputMap.get(tableField.getNumber())] = 0;
                                        }
                                        break;
                                    }
                                    default: {
                                        dateRangeRow.addColumnValue(tableField.getSeq(), " ");
                                        if (valueType == MappingValueType.INPUT) {
                                            calInputHashArr[inputMap.get(tableField.getNumber())] = " ";
                                        }
                                    }
                                }
                                continue;
                            }

                            // With outEntityField on, a prefixed value is stored with the prefix
                            // cut off and its seq bit set. With the default prefix "#FP$_", the
                            // value "#FP$_abc" is stored as "abc".
                            if (outEntityField && dbValue.startsWith(field_prefix)) {
                                dateRangeRow.addColumnValue(tableField.getSeq(), dbValue.substring(field_prefix.length()));
                                bitSet.set(tableField.getSeq());
                                continue;
                            }
                            // Base data, assistant data and accounting-dimension routes "1" and
                            // "2" store the first converted ID. Cash flow, accounts, route "3",
                            // Bool and other types store the original text. A lookup that finds
                            // nothing marks the Excel row failed and adds a warning naming the row
                            // and the code.
                            switch (tableField.getDataType()) {
                                // 基础资料转换
                                case BaseProp: {
                                    List<Object> baseData = idConverterHelper.convertBasedataNumber(tableField.getRefEntity(), dbValue);
                                    if (null != baseData && !baseData.isEmpty()) {
                                        dateRangeRow.addColumnValue(tableField.getSeq(), baseData.get(0));
                                        if (valueType == MappingValueType.INPUT) {
                                            calInputHashArr[inputMap.get(tableField.getNumber())] = baseData.get(0);
                                        }
                                    } else {
                                        importResult.addFailedRow(excelRowNum);
                                        importResult.addMapTypeWarnMessage(flexTypeId,
                                                String.format(ResManager.loadKDString("第“%1$d”行，“%2$s”不存在编码为“%3$s”的基础资料（或被禁用），导入时将跳过。", "MulValueSetMappingExcelProcContext_5", "fi-ai-business",
                                                        new Object[0]), excelRowNum, tableField.getName(), dbValue)
                                        );
                                    }
                                    break;
                                }
                                // 现金流量转换
                                case Kingdee_CashFlow: {
                                    List<Object> cashFlowList = idConverterHelper.convertBasedataNumber(tableField.getRefEntity(), dbValue);
                                    if (null != cashFlowList && !cashFlowList.isEmpty()) {
                                        dateRangeRow.addColumnValue(tableField.getSeq(), dbValue);
                                        if (valueType == MappingValueType.INPUT) {
                                            calInputHashArr[inputMap.get(tableField.getNumber())] = dbValue;
                                        }
                                    } else {
                                        importResult.addFailedRow(excelRowNum);
                                        importResult.addMapTypeWarnMessage(flexTypeId,
                                                String.format(ResManager.loadKDString("第“%1$d”行，不存在“编码”为“%2$s”的现金流量（或被禁用），导入时将跳过。", "MulValueSetMappingExcelProcContext_8", "fi-ai-business",
                                                        new Object[0]), excelRowNum, dbValue)
                                        );
                                    }
                                    break;
                                }
                                // 辅助资料转换
                                case AssistProp: {
                                    List<Long> assistant = idConverterHelper.convertAssistantNumber(tableField.getRefTypeId(), dbValue);
                                    if (null != assistant && !assistant.isEmpty()) {
                                        dateRangeRow.addColumnValue(tableField.getSeq(), assistant.get(0));
                                        if (valueType == MappingValueType.INPUT) {
                                            calInputHashArr[inputMap.get(tableField.getNumber())] = assistant.get(0);
                                        }
                                    } else {
                                        importResult.addFailedRow(excelRowNum);
                                        importResult.addMapTypeWarnMessage(flexTypeId,
                                                String.format(ResManager.loadKDString("第“%1$d”行，“%2$s”不存在编码为“%3$s”的辅助资料（或被禁用），导入时将跳过。", "MulValueSetMappingExcelProcContext_11", "fi-ai-business",
                                                        new Object[0]), excelRowNum, tableField.getName(), dbValue)
                                        );
                                    }
                                    break;
                                }
                                //核算纬度转换
                                case Kingdee_AcctAssistDim: {
                                    Object[] objects = assisDimType.get(tableField.getNumber());
                                    if (null != objects) {
                                        if ("1".equals(objects[0])) {
                                            List<Object> assistBaseData = idConverterHelper.convertBasedataNumber(objects[1].toString(), dbValue);
                                            if (null != assistBaseData && !assistBaseData.isEmpty()) {
                                                dateRangeRow.addColumnValue(tableField.getSeq(), assistBaseData.get(0));
                                                if (valueType == MappingValueType.INPUT) {
                                                    calInputHashArr[inputMap.get(tableField.getNumber())] = assistBaseData.get(0);
                                                }
                                            } else {
                                                importResult.addFailedRow(excelRowNum);
                                                importResult.addMapTypeWarnMessage(flexTypeId,
                                                        String.format(ResManager.loadKDString("第“%1$d”行，不存在编码为“%2$s”的核算维度（或被禁用），导入时将跳过。", "MulValueSetMappingExcelProcContext_6", "fi-ai-business",
                                                                new Object[0]), excelRowNum, dbValue)
                                                );
                                            }
                                        }
                                        if ("2".equals(objects[0])) {
                                            List<Long> assistAsstant = idConverterHelper.convertAssistantNumber(ObjectConverterFactory.getLong(objects[2]), dbValue);
                                            if (null != assistAsstant && !assistAsstant.isEmpty()) {
                                                dateRangeRow.addColumnValue(tableField.getSeq(), assistAsstant.get(0));
                                                if (valueType == MappingValueType.INPUT) {
                                                    calInputHashArr[inputMap.get(tableField.getNumber())] = assistAsstant.get(0);
                                                }
                                            } else {
                                                importResult.addFailedRow(excelRowNum);
                                                importResult.addMapTypeWarnMessage(flexTypeId,
                                                        String.format(ResManager.loadKDString("第“%1$d”行，不存在编码为“%2$s”的核算维度（或被禁用），导入时将跳过。", "MulValueSetMappingExcelProcContext_6", "fi-ai-business",
                                                                new Object[0]), excelRowNum, dbValue)
                                                );
                                            }
                                        }
                                        if ("3".equals(objects[0])) {
                                            dateRangeRow.addColumnValue(tableField.getSeq(), dbValue);
                                            if (valueType == MappingValueType.INPUT) {
                                                calInputHashArr[inputMap.get(tableField.getNumber())] = dbValue;
                                            }
                                        }
                                    }
                                    break;
                                }
                                //科目转换
                                case Kingdee_AccountTable: {
                                    List<Long> accountIdList = idConverterHelper.convertAccountNumber(tableField.getRefTypeId(), dbValue);
                                    if (null != accountIdList && !accountIdList.isEmpty()) {
                                        dateRangeRow.addColumnValue(tableField.getSeq(), dbValue);
                                        if (valueType == MappingValueType.INPUT) {
                                            calInputHashArr[inputMap.get(tableField.getNumber())] = dbValue;
                                        }
                                    } else {
                                        importResult.addFailedRow(excelRowNum);
                                        importResult.addMapTypeWarnMessage(flexTypeId,
                                                String.format(ResManager.loadKDString("第“%1$d”行，不存在“编码”为“%2$s”的科目（或被禁用），导入时将跳过。", "MulValueSetMappingExcelProcContext_9", "fi-ai-business",
                                                        new Object[0]), excelRowNum, dbValue)
                                        );
                                    }
                                    break;
                                }
                                //列表下拉
                                case Kingdee_BillDropDownList: {
                                    // Dropdowns store the combo value for the display name, while
                                    // the hash array keeps the display name. An unknown name fails
                                    // the row and is reported later, once per distinct value.
                                    if (comboMap.containsKey(dbValue)) {
                                        dateRangeRow.addColumnValue(tableField.getSeq(), comboMap.get(dbValue));
                                        if (valueType == MappingValueType.INPUT) {
                                            calInputHashArr[inputMap.get(tableField.getNumber())] = dbValue;
                                        }
                                    } else {
                                        importResult.addFailedRow(excelRowNum);
                                        errorDownListValues.add(dbValue);
                                    }
                                    break;
                                }
                                case Bool: {
                                    if (boolComboSet.contains(dbValue)) {
                                        dateRangeRow.addColumnValue(tableField.getSeq(), dbValue);
                                        if (valueType == MappingValueType.INPUT) {
                                            calInputHashArr[inputMap.get(tableField.getNumber())] = dbValue;
                                        }
                                    } else {
                                        importResult.addFailedRow(excelRowNum);
                                        errorBoolValues.add(dbValue);
                                    }
                                    break;
                                }
                                default:
                                    dateRangeRow.addColumnValue(tableField.getSeq(), dbValue);
                                    if (valueType == MappingValueType.INPUT) {
                                        calInputHashArr[inputMap.get(tableField.getNumber())] = dbValue;
                                    }
                                    break;
                            }
                        }

                        // Each input row's hash is mapped to its Excel row number.
                        if (valueType == MappingValueType.INPUT && null != calInputHashArr) {
                            hashInputMap.put(FastHashHelper.getHashCode(calInputHashArr), excelRowNum);
                        }
                        //设置不存在字段位图
                        int outParamTypeBitMap = bitSet.cardinality() > 0 ? bitSet.toIntArray()[0] : 0;

                        // 值映射表额外参数
                        int fixColIdx = paramNames[valueType.getCode()].size();
                        // Five extra columns follow the fields: effective date, expiry date, the
                        // organization ID twice, and the bitmap. The bitmap is the first int of
                        // the bit set's int array, or 0 when no bit is set. ownOrgNumber is the
                        // organization of this loop, which is always a key of numberOrgIdMap.
                        dateRangeRow.addColumnValue(fixColIdx++, row.getDate("feffectdate"));
                        dateRangeRow.addColumnValue(fixColIdx++, row.getDate("fexpiredate"));
                        dateRangeRow.addColumnValue(fixColIdx++, numberOrgIdMap.get(ownOrgNumber));
                        dateRangeRow.addColumnValue(fixColIdx++, numberOrgIdMap.get(ownOrgNumber));
                        dateRangeRow.addColumnValue(fixColIdx, outParamTypeBitMap);

                        List<DateRangeDataValueSet> dateRangeDataValueSets = allRows.computeIfAbsent(valueType.getCode(), k -> new ArrayList<>(10));
                        dateRangeDataValueSets.add(dateRangeRow);
                        // A row already marked failed, here or by an earlier check, has its list
                        // index added to skipIndex.
                        if (importResult.containsFailedRow(excelRowNum)) {
                            skipIndex.add(rowIdx);
                        }
                        rowIdx++;
                    }
                }
            }


            // Rows that are not skipped are cached per value type, and each type is flushed after
            // its rows.
            for (Map.Entry<Integer, List<DateRangeDataValueSet>> allRowsEntry : allRows.entrySet()) {
                Integer ioType = allRowsEntry.getKey();
                List<DateRangeDataValueSet> rows = allRowsEntry.getValue();
                for (int i = 0; i < rows.size(); i++) {
                    if (!skipIndex.contains(i)) {
                        setCollection.cache(ioType, rows.get(i));
                        if (ioType == MappingValueType.INPUT.getCode()) {
                            rowSeqNoMap.put(inputExcelRows.get(i), rowSeqNoMap.size());
                        }
                    }
                }
                setCollection.flush(ioType);
            }

            // Value-list entries address input fields by their seq.
            List<IFlexFieldMeta> flexFieldCfgs = paramNames[MappingValueType.INPUT.getCode()];
            SqlBuilder enBuilder = new SqlBuilder();
            enBuilder.append("select t.fexcelrownum,t.fcolindex,t.ftxtattr,t.fbatchid,a.fownorgid from t_fah_flex_mapval_en_tmp t join t_fah_flex_val_tmp a on t.fbatchid = a.fbatchid and t.fexcelrownum = a.fexcelrownum and t.fbatchid = ? ", batchId);
            // Only entries of this organization's rows are read, ordered by Excel row.
            enBuilder.appendIn("and t.fexcelrownum ", excelRowList);
            enBuilder.append(" order by a.fexcelrownum");
            try (DataSet queryDataSet = DB.queryDataSet(MulValueSetMappingExcelProcContext.class.getName(), FAHCommonConstant.AI, enBuilder)) {
                for (kd.bos.algo.Row row : queryDataSet) {
                    IDConverterHelper idConverterHelper = converterMap.get(row.getString("fownorgid"));
                    Integer excelRowNum = row.getInteger("fexcelrownum");
                    // Entries refer to main-sheet rows by Excel row number, which rowSeqNoMap turns
                    // into the row's position among this organization's cached input rows. Entries
                    // of rows that were not cached are not added.
                    Integer mainDataRowSeqNo = rowSeqNoMap.get(excelRowNum);
                    if (null == mainDataRowSeqNo) {
                        continue;
                    }
                    IFlexFieldMeta tableField;
                    int colIndex = row.getInteger("fcolindex");
                    // Here fcolindex is the seq of an input field. A seq that matches no field in
                    // the input bucket stores the raw text unconverted.
                    if ((tableField = getInputFieldBySeq(flexFieldCfgs, colIndex)) != null) {
                        String txtAttr = row.getString("ftxtattr");
                        // Empty entries add 0 for ID-based types and an empty string for the
                        // others.
                        if (StringUtils.isEmpty(txtAttr)) {
                            switch (tableField.getDataType()) {
                                case BaseProp:
                                case AssistProp:
                                case Kingdee_AcctAssistDim: {
                                    setCollection.addRowColumnData(MappingValueType.INPUT, mainDataRowSeqNo, colIndex, 0);
                                    break;
                                }
                                default: {
                                    setCollection.addRowColumnData(MappingValueType.INPUT, mainDataRowSeqNo, colIndex, "");
                                }
                            }
                            continue;
                        }
                        // Conversion mirrors the main rows. Base data, assistant data and
                        // accounting dimensions store the first ID, dropdowns store the combo
                        // value, and Bool and other types store the text. Failed lookups mark the
                        // row failed and warn.
                        switch (tableField.getDataType()) {
                            // 基础资料转换
                            case BaseProp: {
                                List<Object> baseData = idConverterHelper.convertBasedataNumber(tableField.getRefEntity(), txtAttr);
                                if (null != baseData && !baseData.isEmpty()) {
                                    setCollection.addRowColumnData(MappingValueType.INPUT, mainDataRowSeqNo, colIndex, baseData.get(0));
                                } else {
                                    importResult.addFailedRow(excelRowNum);
                                    importResult.addMapTypeWarnMessage(flexTypeId,
                                            String.format(ResManager.loadKDString("第“%1$d”行，“%2$s”不存在编码为“%3$s”的基础资料（或被禁用），导入时将跳过。", "MulValueSetMappingExcelProcContext_5", "fi-ai-business",
                                                    new Object[0]), excelRowNum, tableField.getName(), txtAttr)
                                    );
                                }
                                break;
                            }
                            // 辅助资料转换
                            case AssistProp: {
                                List<Long> assistant = idConverterHelper.convertAssistantNumber(tableField.getRefTypeId(), txtAttr);
                                if (null != assistant && !assistant.isEmpty()) {
                                    setCollection.addRowColumnData(MappingValueType.INPUT, mainDataRowSeqNo, colIndex, assistant.get(0));
                                } else {
                                    importResult.addFailedRow(excelRowNum);
                                    importResult.addMapTypeWarnMessage(flexTypeId,
                                            String.format(ResManager.loadKDString("第“%1$d”行，“%2$s”不存在编码为“%3$s”的辅助资料（或被禁用），导入时将跳过。", "MulValueSetMappingExcelProcContext_11", "fi-ai-business",
                                                    new Object[0]), excelRowNum, tableField.getName(), txtAttr)
                                    );
                                }
                                break;
                            }
                            //核算纬度转换
                            case Kingdee_AcctAssistDim: {
                                Object[] objects = assisDimType.get(tableField.getNumber());
                                if (null != objects) {
                                    if ("1".equals(objects[0])) {
                                        List<Object> assisDimData = idConverterHelper.convertBasedataNumber(objects[1].toString(), txtAttr);
                                        if (null != assisDimData && !assisDimData.isEmpty()) {
                                            setCollection.addRowColumnData(MappingValueType.INPUT, mainDataRowSeqNo, colIndex, assisDimData.get(0));
                                        } else {
                                            importResult.addFailedRow(excelRowNum);
                                            importResult.addMapTypeWarnMessage(flexTypeId,
                                                    String.format(ResManager.loadKDString("第“%1$d”行，不存在编码为“%2$s”的核算维度（或被禁用），导入时将跳过。", "MulValueSetMappingExcelProcContext_6", "fi-ai-business",
                                                            new Object[0]), excelRowNum, txtAttr)
                                            );
                                        }
                                    }
                                    if ("2".equals(objects[0])) {
                                        List<Long> assisDimAssistant = idConverterHelper.convertAssistantNumber(ObjectConverterFactory.getLong(objects[2]), txtAttr);
                                        if (null != assisDimAssistant && !assisDimAssistant.isEmpty()) {
                                            setCollection.addRowColumnData(MappingValueType.INPUT, mainDataRowSeqNo, colIndex, assisDimAssistant.get(0));
                                        } else {
                                            importResult.addFailedRow(excelRowNum);
                                            importResult.addMapTypeWarnMessage(flexTypeId,
                                                    String.format(ResManager.loadKDString("第“%1$d”行，不存在编码为“%2$s”的核算维度（或被禁用），导入时将跳过。", "MulValueSetMappingExcelProcContext_6", "fi-ai-business",
                                                            new Object[0]), excelRowNum, txtAttr)
                                            );
                                        }
                                    }
                                    if ("3".equals(objects[0])) {
                                        setCollection.addRowColumnData(MappingValueType.INPUT, mainDataRowSeqNo, colIndex, txtAttr);
                                    }
                                }
                                break;
                            }
                            //列表下拉
                            case Kingdee_BillDropDownList: {
                                if (comboMap.containsKey(txtAttr)) {
                                    setCollection.addRowColumnData(MappingValueType.INPUT, mainDataRowSeqNo, colIndex, comboMap.get(txtAttr));
                                } else {
                                    importResult.addFailedRow(excelRowNum);
                                    errorDownListValues.add(txtAttr);
                                }
                                break;
                            }
                            case Bool: {
                                if (boolComboSet.contains(txtAttr)) {
                                    setCollection.addRowColumnData(MappingValueType.INPUT, mainDataRowSeqNo, colIndex, txtAttr);
                                } else {
                                    importResult.addFailedRow(excelRowNum);
                                    errorBoolValues.add(txtAttr);
                                }
                                break;
                            }
                            default:
                                setCollection.addRowColumnData(MappingValueType.INPUT, mainDataRowSeqNo, colIndex, txtAttr);
                        }
                    } else {
                        setCollection.addRowColumnData(MappingValueType.INPUT, mainDataRowSeqNo, colIndex, row.getString("ftxtattr"));
                    }
                }
            }

            // Dropdown and Bool warnings are emitted once per distinct bad value for this
            // organization.
            for (String errorDownListValue : errorDownListValues) {
                importResult.addMapTypeWarnMessage(flexTypeId,
                        String.format(ResManager.loadKDString("“下拉列表”中不存在“名称”为“%1$s”的值，导入时将跳过。", "MulValueSetMappingExcelProcContext_13", "fi-ai-business",
                                new Object[0]), errorDownListValue)
                );
            }

            for (String errorBoolValue : errorBoolValues) {
                importResult.addMapTypeWarnMessage(flexTypeId,
                        String.format(ResManager.loadKDString("布尔类型仅支持输入“Y/N”，不支持输入“%1$s”，导入时将跳过。", "MulValueSetMappingExcelProcContext_15", "fi-ai-business",
                                new Object[0]), errorBoolValue)
                );
            }

            // A non-empty errorInfos writes a failed log and ends the method, so later
            // organizations and the duplicate check do not run.
            if (!errorInfos.isEmpty()) {
                saveFahImportLog(ImportLogStatusEnum.FAILED.getCode(), null, errorInfos);
                return;
            }


            // A line whose value list failed to convert is dropped from every group, the last line
            // first so that the positions of the earlier ones still hold.
            for (int i = inputExcelRows.size() - 1; i >= 0; i--) {
                Integer seqNo = rowSeqNoMap.get(inputExcelRows.get(i));
                if (null != seqNo && importResult.containsFailedRow(inputExcelRows.get(i))) {
                    for (Integer groupIdx : setCollection.getDataGroupIndexes()) {
                        setCollection.getDataGroupRows(groupIdx).remove(seqNo.intValue());
                    }
                }
            }

            // The final flush runs only after the value-list entries have been added.
            setCollection.flush();

            // An organization with nothing left after skipping gets a warning and no insert.
            if (setCollection.isEmpty()) {
                importResult.addMapTypeWarnMessage(flexTypeId,
                        ResManager.loadKDString("没有有效的映射行数据导入，请检查导入数据是否存在且有效。",
                                "MulValueSetMappingExcelProcContext_17", "fi-ai-business", new Object[0]));
                continue;
            }


            setCollection.repairingInOutParamRowCnt();

            // 存储数据
            BaseInsertSqlBuilder<Long> mainTabSqlBuilder = new BaseInsertSqlBuilder<>(0L, "t_fah_flex_mapval", BaseSqlBuilderFactory::pkGenerator);
            // fid is a null constant at PK index 0 so that pkGenerator supplies the ID.
            // fserialnumber is the sequence column at index 1.
            mainTabSqlBuilder.addConstantValueColumn("fid", null);
            mainTabSqlBuilder.setPK_Column_Index(0);
            mainTabSqlBuilder.addSequenceColumn("fserialnumber", new Object[0]);
            mainTabSqlBuilder.setSeq_Column_Index(1);
            mainTabSqlBuilder.setNeedAutoUpdateSeqNo(true);
            // Serial numbers continue from the organization's maximum. A maximum of 41 starts at
            // 42, and an organization with no existing rows starts at 1.
            int serialNumber = null == maxSerialNoMap.get(entry.getValue()) ? 1 : (maxSerialNoMap.get(entry.getValue()) + 1);
            mainTabSqlBuilder.setStartSeqNo(serialNumber);
            mainTabSqlBuilder.addConstantValueColumn("fenable", "1");
            mainTabSqlBuilder.addConstantValueColumn("fhasmulvalue", "0");
            mainTabSqlBuilder.addConstantValueColumn("fmaptypeid", flexTypeId);
            mainTabSqlBuilder.addConstantValueColumn("fstatus", "A");
            mainTabSqlBuilder.addConstantValueColumn("forgtype", "10");
            // One timestamp and the current user are shared by all rows of this organization.
            Date date = new Date();
            long userId = Long.parseLong(RequestContext.get().getUserId());
            mainTabSqlBuilder.addConstantValueColumn("fcreatetime", date);
            mainTabSqlBuilder.addConstantValueColumn("fmodifytime", date);
            mainTabSqlBuilder.addConstantValueColumn("fcreatorid", userId);
            mainTabSqlBuilder.addConstantValueColumn("fmodifierid", userId);
            boolean needToMoveNext = false;
            CombItemGrpValueSetWrapperIterator wrapperIterator = new CombItemGrpValueSetWrapperIterator(setCollection, setCollection.getColumnCnt());
            // 按数据组依次写入
            do {
                // The iterator's current group index selects the paramNames bucket, so each
                // group's flex columns are the fields of that value type.
                int currentUsedDataGroupIndex = wrapperIterator.getCurrentUsedDataGroupIndex();
                int i = 0;
                for (IFlexFieldMeta col : paramNames[currentUsedDataGroupIndex]) {
                    mainTabSqlBuilder.addFlexColumn(col.getDbFieldNum(), new Object[0]);
                }
                // The fixed columns after the flex columns line up with the row buffer's extras.
                // These are effective date, expiry date, the organization ID for both fownorgid
                // and fgroupid, and the bitmap. After them, fmapvaluetype receives the group index
                // and fHashCode the hash.
                mainTabSqlBuilder.addFixPosColumn("feffectdate", new Object[0]);
                mainTabSqlBuilder.addFixPosColumn("fexpiredate", new Object[0]);
                mainTabSqlBuilder.addFixPosColumn("fownorgid", new Object[0]);
                mainTabSqlBuilder.addFixPosColumn("fgroupid", new Object[0]);
                mainTabSqlBuilder.addFixPosColumn("foutparamtypebitmap", new Object[0]);
                mainTabSqlBuilder.addFixPosColumn("fmapvaluetype", new Object[0]);
                mainTabSqlBuilder.addFixPosColumn("fHashCode", new Object[0]);
                // Positions of this group's fields within the param row, so that only those values
                // are hashed into fHashCode.
                int[] hashCodeColPos = mainTabSqlBuilder.getFlexFieldAccessPos(fieldGrpCfg, currentUsedDataGroupIndex);
                ISqlParamBuffer sqlParamBuffer = mainTabSqlBuilder.getSqlParamBuffer();

                while (wrapperIterator.hasNext()) {
                    IBaseSimpleValueSet valueSetBuf = wrapperIterator.next();
                    Object[] rowBuf = valueSetBuf.getValues();
                    if (!needToMoveNext) {
                        needToMoveNext = true;
                    }
                    // Each value set gets its own param row. With two fields, its seven values
                    // fill slots 0 to 6, the group index goes in slot 7 and the hash in slot 8.
                    sqlParamBuffer.moveToNextParamRow();
                    for (i = 0; i < rowBuf.length; i++) {
                        sqlParamBuffer.set(i, rowBuf[i]);
                    }
                    sqlParamBuffer.set(i++, currentUsedDataGroupIndex);
                    sqlParamBuffer.set(i, FastHashHelper.getHashCode(sqlParamBuffer.getValues(), hashCodeColPos));
                }
                // Each group is inserted separately. The columns are then cleared so the next
                // group can add its own flex and fixed columns, and automatic sequence update is
                // switched back on.
                FahBaseDaoImpl.doInsertEx(mainTabSqlBuilder);
                mainTabSqlBuilder.cleanColumns(new IAddSqlColumn.ColumnGrpType[]{IAddSqlColumn.ColumnGrpType.FlexColumn, IAddSqlColumn.ColumnGrpType.FixPosColumn});
                mainTabSqlBuilder.setNeedAutoUpdateSeqNo(true);
            } while (wrapperIterator.nextDataGroup() >= 0);
        }

        // Only the duplicate check and the log updates run inside this transaction, since the rows
        // were inserted before it.
        try (TXHandle tx = TX.required()) {
            Map<Long, List<Set<Integer>>> longListMap = ValueSetDuplicateCheckUtil.checkDuplicate(flexTypeId);
            // With no duplicates, personal-customization status is updated for the recorded
            // organizations, and the success log and the map count cache are written. Any warnings
            // are then saved as an extra failed log.
            if (longListMap.isEmpty()) {
                //更新个人定制状态
                FlexMapValTempDao.updatePersonalCustomStatus(flexTypeId, personalOrgIdSet);
                saveFahImportLog(ImportLogStatusEnum.SUCCEED.getCode(), null, null);
                ValueSetAndMappingutil.updateMapCountCache(flexTypeId);
                if (importResult.hasWarnings()) {
                    //警告信息写入失败日志
                    saveFahImportLog(ImportLogStatusEnum.FAILED.getCode(), null, importResult.getMapTypeWarnMessages(flexTypeId));
                }
            } else {
                // Duplicates leave the inserted data in place and add a failed log carrying this
                // message.
                errorInfos.add(ResManager.loadKDString("已导入数据，但存在重复项，请打开业财数据映射详情检查。", "MulValueSetMappingExcelProcContext_16", "fi-ai-business",
                        new Object[0]));
                saveFahImportLog(ImportLogStatusEnum.FAILED.getCode(), null, errorInfos);
            }
        }
    }

    private IFlexFieldMeta getInputFieldBySeq(List<IFlexFieldMeta> fields, int seq) {
        for (IFlexFieldMeta field : fields) {
            if (field.getSeq().intValue() == seq) {
                return field;
            }
        }
        return null;
    }

    /**
     * Adds every combo item of refFieldNum on refEntity to comboMap, keyed by its display name in
     * the current locale and mapped to its stored value. An item named "Open" with value "A" maps
     * "Open" to "A". A field that is not a combo, or has no items, adds nothing.
     */
    private void setComboMap(Map<String, String> comboMap, String refEntity, String refFieldNum) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(refEntity);
        IDataEntityProperty dataEntityProperty = entityType.getAllFields().get(refFieldNum);
        List<ValueMapItem> comboItems = null;
        if (dataEntityProperty instanceof ComboProp) {
            ComboProp comboProp = (ComboProp) dataEntityProperty;
            comboItems = comboProp.getComboItems();
        }
        if (comboItems == null || comboItems.isEmpty()) {
            return;
        }
        for (ValueMapItem mapItem : comboItems) {
            comboMap.put(mapItem.getName().getLocaleValue(), mapItem.getValue());
        }
    }

    /**
     * Reads an accounting dimension's definition and returns [valuetype, value-source number,
     * assistant-type ID], or null when no record has that ID. Callers route on element 0: "1" uses
     * element 1 as the base data entity, "2" uses element 2 as the assistant type, and "3" keeps
     * the text.
     */
    private Object[] getAssisDimType(String refEntity, Object refEntityId) {
        String sql = "valuetype,valuesource.id,valuesource.number,assistanttype.id,assistanttype.number";
        DynamicObject dynamic = QueryServiceHelper.queryOne(refEntity, sql, new QFilter("id", "=", refEntityId).toArray());
        if (null != dynamic) {

            Object[] result = new Object[3];
            result[0] = dynamic.getString("valuetype");
            result[1] = dynamic.getString("valuesource.number");
            result[2] = dynamic.getLong("assistanttype.id");
            return result;
        }
        return null;
    }
}
