/*
 * Builds Excel (XSSF) workbooks that describe a value-mapping type or a value-set type, either as
 * an empty import template or filled with its stored rows, plus a template for initial-balance
 * dimension data. Every sheet uses the same layout: row 0 holds a note, rows 1–2 hold head field
 * numbers and titles, row 3 holds head values, rows 4–5 hold entry field numbers and titles, and
 * data starts at row 6. For mapping exports, rows are written first with raw ids or codes, then a
 * second pass replaces them with numbers and names looked up in batches. export ties it together
 * by building the workbook, writing it to a temp file and returning a temp-cache download URL.
 */
package kd.fi.v2.fah.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ai.util.DateUtil;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.FahDataValsetEntryPropEnum;
import kd.fi.v2.fah.constant.enums.FahDataValsetPropEnum;
import kd.fi.v2.fah.constant.enums.FahValMapEntryPropEnum;
import kd.fi.v2.fah.constant.enums.FahValMapMultiValueEnum;
import kd.fi.v2.fah.constant.enums.FahValMapPropEnum;
import kd.fi.v2.fah.constant.enums.MappingValueType;
import kd.fi.v2.fah.converters.basedata.IDConvertNumberHelper;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.models.mapping.MappingDataCollection;
import kd.fi.v2.fah.models.mapping.SingleLineMappingData;
import kd.fi.v2.fah.models.valueset.SingleValueSetData;
import kd.fi.v2.fah.models.valueset.ValueSetDataCollection;
import kd.fi.v2.fah.services.DBValueSetAndMappingServiceImpl;
import kd.fi.v2.fah.services.IDBValueSetAndMappingService;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.utils.FahMapTypeMigrateUtils;
import kd.fi.v2.fah.utils.FahMappingUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.dao.FahInitBalanceDao;
import kd.fi.vla.fah.dto.FahCkRegDimExcelDataModel;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Stateless static helpers; every method builds or edits the workbook passed in, so nothing is
 * shared between calls.
 */
public class FahFlexExportUtil {

    /**
     * Used only to record close failures and combo-metadata lookup failures without stopping the
     * export.
     */
    private static final Log logger = LogFactory.getLog(FahFlexExportUtil.class);

    /**
     * 期初余额数据，初始化维度字段列表
     */
    public static final String[] exportFieldNumber_initBalance = new String[]{"comdim-",
            "acctdim-", "bizdim-","descdim-", "maincfdim-", "extdim-"};

    /**
     * Compared with getPosition() of the entry enums, so entry columns split into a group written
     * before the flex columns and a group written after them.
     */
    private static final String BEFORE = "before";
    private static final String AFTER = "after";

    /**
     * Returns the download URL of the generated file; withData chooses between a filled export and
     * an empty import template, and the entity's display name becomes the file-name prefix.
     */
    public static String export(Long id, String entityId, boolean withData) {
        try {
            XSSFWorkbook workbook = buildWorkBook(entityId, id, withData);
            MainEntityType valMapType = EntityMetadataCache.getDataEntityType(entityId);
            return exportUrl(workbook, valMapType.getDisplayName().getLocaleValue(), withData);
        } catch (Exception e) {
            // Any failure, including the IllegalArgumentException for an unsupported entity,
            // reaches the caller as a KDBizException carrying the original message.
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }

    /**
     * Only the two entity ids below are accepted; any other value, including null, throws before a
     * workbook is created.
     */
    public static XSSFWorkbook buildWorkBook(String entityId, Long id, boolean withData) {
        XSSFWorkbook workbook;
        if ("fah_valmap_typenew".equals(entityId)) {
            workbook = buildWorkBookOfMapping(entityId, id, withData);
        } else if ("fah_valueset_type".equals(entityId)) {
            workbook = buildWorkBookOfValueSet(entityId, id, withData);
        } else {
            throw new IllegalArgumentException("Not support data type");
        }
        return workbook;
    }

    /**
     * Writes the workbook to a temp .xlsx file, then reads that file back as the stream handed to
     * the temp-file cache. The cached name is fileName followed by a localized suffix that marks
     * it as a data export or an import template.
     */
    public static String exportUrl(XSSFWorkbook workbook, String fileName, boolean withData) {
        OutputStream fos = null;
        FileInputStream fis = null;
        File temp = null;
        try {
            // A random UUID gives the temp file a unique prefix, so concurrent exports never write
            // to the same file.
            temp = File.createTempFile(FilenameUtils.getName(UUID.randomUUID().toString()), ".xlsx");
            fos = Files.newOutputStream(temp.toPath());
            // The whole workbook must be written before the file is reopened for reading;
            // otherwise the cache would receive a partial file.
            workbook.write(fos);
            fis = new FileInputStream(temp);

            String fieldName;
            if (withData) {
                fieldName = ResManager.loadKDString("导出数据.xlsx", "FahFlexExportUtil_0", "fi-ai-business");
            } else {
                fieldName = ResManager.loadKDString("导入模板.xlsx", "FahFlexExportUtil_1", "fi-ai-business");
            }
            // The cache reads the stream into storage and returns a full URL; the 60 is passed
            // through as that call's lifetime argument.
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(fileName + fieldName, fis, 60);
            fis.close();
            return url;
        } catch (Exception e) {
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        } finally {
            // Both streams are closed again here so they are released even when writing or caching
            // throws; close errors are only logged and do not hide the original exception.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioException) {
                    logger.error(ioException);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioException) {
                    logger.error(ioException);
                }
            }
            if (temp != null) {
                temp.delete();
            }
        }
    }

    /**
     * Builds the mapping sheet. The head columns come from FahValMapPropEnum, followed by one
     * field_prefix column. The entry columns are the BEFORE group, then each flex field, then the
     * AFTER group. Flex fields with a reference type take two columns: the number and then a name
     * column. columIndexAndType records which columns are flex fields so that exportData can route
     * values.
     */
    public static XSSFWorkbook buildWorkBookOfMapping(String entityId, Long id, boolean withData) {
        XSSFWorkbook workbook = new XSSFWorkbook();

        IDBValueSetAndMappingService valueSetService = new DBValueSetAndMappingServiceImpl();
        // One query supplies both the flex-field configuration (meta) and the stored mapping lines
        // used when withData is true.
        MappingDataCollection mappingData = valueSetService.queryMappingData(id);
        FlexFieldGrpCfg meta = mappingData.getMeta();
        BaseMutableArrayMapStorage<String, FlexFieldCfg> collections = meta.getCollections();
        XSSFSheet sheet1 = workbook.createSheet(ResManager.loadKDString("映射取值", "FahFlexExportUtil_3", "fi-ai-business"));
        XSSFRow noteRow = getRow(sheet1, 0);
        createCell(sheet1, noteRow, 0, getCellStyle(workbook, true, false)).setCellValue(
                ResManager.loadKDString("红色带星号（*）的字段为必录字段。", "FahFlexExportUtil_2", "fi-ai-business"));

        // 朔源字段行
        XSSFRow numberRow = getRow(sheet1, 1);
        XSSFRow titleNumberRow = getRow(sheet1, 2);
        FahValMapPropEnum[] valMapPropEnums = FahValMapPropEnum.values();
        // The head loop writes one column per enum constant, so the field_prefix column written
        // afterwards lands at index enumLength.
        int enumLength = valMapPropEnums.length; // 表头字段数量，用作前缀标识列的索引
        for (int i = 0; i < enumLength; i++) {
            FahValMapPropEnum propEnum = valMapPropEnums[i];
            // A flag equal to Boolean.TRUE marks a required head field, which gets a red font and
            // a leading "*"; a null flag counts as not required.
            Boolean flag = propEnum.getFlag();

            XSSFCell numberCell = createCell(sheet1, numberRow, i, getCellStyle(workbook, false, true));
            numberCell.setCellValue(propEnum.getNumber());

            String realityName = Boolean.TRUE.equals(flag) ? "*" + propEnum.getName() : propEnum.getName();
            XSSFCell titleCell = createCell(sheet1, titleNumberRow, i, getCellStyle(workbook, flag, true));
            titleCell.setCellValue(realityName);
        }

        // 弹性字段编码前缀字段
        XSSFCell numberCell = createCell(sheet1, numberRow, enumLength, getCellStyle(workbook, false, true));
        // Fixed column code for the prefix marker; the value under it in row 3 is the marker
        // string written further down.
        numberCell.setCellValue("field_prefix");
        XSSFCell titleCell = createCell(sheet1, titleNumberRow, enumLength, getCellStyle(workbook, false, true));
        String fieldPrefixTitle = ResManager.loadKDString("取单据字段编码前缀标识", "FahFlexExportUtil_5", "fi-ai-business");
        titleCell.setCellValue(fieldPrefixTitle);
        String comment = ResManager.loadKDString("自定义前缀，用于标记单据字段，区别于基础资料编码等类型文本", "FahFlexExportUtil_6", "fi-ai-business");
        // The comment box spans two columns and two rows from the title cell, giving the
        // explanation enough room to display.
        addCellComment(sheet1, comment, titleCell, 2, 2);

        XSSFRow entryNumberRow = getRow(sheet1, 4);
        XSSFRow entryTitleRow = getRow(sheet1, 5);
        // length is the running column cursor across the entry rows; each group writer returns the
        // next free column.
        int length = 0;
        // Key is the column index of a flex-field number column; value is the field number and its
        // usage type (input or output), which exportData uses to decide which mapping line may
        // fill that column.
        Map<Integer, PairTuple<String, Integer>> columIndexAndType = new HashMap<>(collections.size());
        FahValMapEntryPropEnum[] valMapEntryPropEnum = FahValMapEntryPropEnum.values();
        length = createBeforeArrangeOfMapping(workbook, sheet1, entryNumberRow, entryTitleRow,
                valMapEntryPropEnum, length, BEFORE);

        // The iteration order of the meta collection fixes the order of the flex columns, and
        // exportData depends on that order when it reads data.getValues() sequentially.
        for (FlexFieldCfg model : collections) {

            createCell(sheet1, entryNumberRow, length, getCellStyle(workbook, false, true)).setCellValue(model.getNumber());

            // Output fields are required in the template, so they are shown red with a "*"; input
            // fields are not.
            boolean isOutPut = MappingValueType.OUTPUT.getCode() == model.getFieldUsageType();
            createCell(sheet1, entryTitleRow, length, getCellStyle(workbook, isOutPut, true)).setCellValue(
                    isOutPut ? "*" + model.getName() : model.getName());

            // Only the number column is registered. The extra name column that follows is left out
            // of the map, so it is not consumed as a flex value; convertCellValue fills it later
            // through key + 1.
            columIndexAndType.put(length, new PairTuple<>(model.getNumber(), model.getFieldUsageType()));

            length++;

            // A reference type adds a name column whose number cell is blank and whose title is
            // the reference type name. For example, a field at column 3 with a reference type uses
            // columns 3 and 4, and the next field starts at column 5.
            if (null != model.getRefTypeName()) {
                createCell(sheet1, entryNumberRow, length, getCellStyle(workbook, false, true)).setCellValue("");
                createCell(sheet1, entryTitleRow, length, getCellStyle(workbook, false, true)).setCellValue(
                        model.getRefTypeName());

                length++;
            }
        }

        // The returned column count becomes length, so the data loops and the text-format loop
        // below also cover the AFTER columns (effective and expiry date).
        length = createBeforeArrangeOfMapping(workbook, sheet1, entryNumberRow, entryTitleRow, valMapEntryPropEnum,
                length, AFTER);

        XSSFRow headValRow = getRow(sheet1, 3);
        // Selects every head property by its enum number so the row 3 values follow the same
        // column order as rows 1 and 2.
        String selectFields =
                StringUtils.join(Arrays.stream(FahValMapPropEnum.values()).map(FahValMapPropEnum::getNumber).toArray(), ",");
        DynamicObject valueMapType = QueryServiceHelper.queryOne(entityId, selectFields,
                new QFilter("id", "=", id).toArray());
        // If no record matches the id, every head value cell is written as an empty string instead
        // of failing.
        for (int i = 0; i < FahValMapPropEnum.values().length; i++) {
            FahValMapPropEnum propEnum = FahValMapPropEnum.values()[i];
            createCell(sheet1, headValRow, i, getCellStyle(workbook, false, false)).setCellValue(
                    null != valueMapType ? valueMapType.getString(propEnum.getNumber()) : "");
        }

        // The value written under field_prefix is the same marker that exportData places in front
        // of redirect-field values, so both sides of an import can recognize it.
        createCell(sheet1, headValRow, FahValMapPropEnum.values().length,
                getCellStyle(workbook, false, false)).setCellValue("#FP$_");
        if (withData) {
            exportData(workbook, sheet1, mappingData, length, columIndexAndType);
        } else {
            // The template variant adds a second sheet with one row per FahValMapMultiValueEnum
            // constant, each with a yellow label cell in column 0.
            XSSFSheet sheet2 = workbook.createSheet(ResManager.loadKDString("批量增行", "FahFlexExportUtil_4", "fi-ai-business"));
            int startRow = 0;
            for (FahValMapMultiValueEnum valueEnum : FahValMapMultiValueEnum.values()) {
                int columIndex = 0;
                XSSFRow row = getRow(sheet2, startRow++);
                XSSFCell cell = createCell(sheet2, row, columIndex++,
                        getCellStyle(workbook, false, true, HSSFColor.HSSFColorPredefined.YELLOW));

                // The comment box spans three columns and two rows; it is attached only when the
                // enum supplies non-empty text.
                if (StringUtils.isNotEmptyEx(valueEnum.getComment())) {
                    addCellComment(sheet2, valueEnum.getComment(), cell, 3, 2);
                }
                cell.setCellValue(valueEnum.getName());

                // Only the column-number and column-name rows list fields. Their label is restyled
                // grey, and then every input-type flex field is written across the row in meta
                // order, using its number or its name respectively.
                if (FahValMapMultiValueEnum.COLUMN_NUMBER == valueEnum || FahValMapMultiValueEnum.COLUMN_NAME == valueEnum) {
                    CellStyle cellStyle = getCellStyle(workbook, false, true);
                    cell.setCellStyle(cellStyle);

                    for (FlexFieldCfg fieldCfg : collections) {
                        if (MappingValueType.INPUT.getCode() == fieldCfg.getFieldUsageType()) {
                            // 输入取值
                            XSSFCell fCell = createCell(sheet2, row, columIndex++, cellStyle);
                            fCell.setCellValue(FahValMapMultiValueEnum.COLUMN_NUMBER == valueEnum ? fieldCfg.getNumber() : fieldCfg.getName());
                        }
                    }
                }
            }
        }

        // Sets the default column style to text for each entry column up to length, so values
        // typed into the template later stay as text instead of being turned into numbers or
        // dates.
        for (int i = 0; i < length; i++) {
            setColumnStyleOfText(workbook, sheet1, i);
        }
        return workbook;
    }

    /**
     * The anchor runs from the cell to the cell offset by the given column and row counts, and
     * that rectangle is the size of the comment box shown in Excel.
     */
    private static void addCellComment(XSSFSheet sheet, String commentVal, XSSFCell cell, int colIncrement, int rowIncrement) {
        Drawing<?> drawing = sheet.createDrawingPatriarch();
        Comment comment = drawing.createCellComment(
                new XSSFClientAnchor(0, 0, 0, 0, cell.getColumnIndex(), cell.getRowIndex(), cell.getColumnIndex() + colIncrement,
                        cell.getRowIndex() + rowIncrement));

        comment.setString(new XSSFRichTextString(commentVal));
        cell.setCellComment(comment);
    }

    /**
     * Fills data rows from row 6 onward. Entry-property columns take values from the line, and
     * flex columns take values from the line's values array in column order. While rows are
     * written, the ids and codes that need a number or name are collected per data type, and
     * convertCellValue then translates them in batches.
     */
    private static void exportData(XSSFWorkbook workbook, XSSFSheet sheet1, MappingDataCollection mappingData,
                                   int length, Map<Integer, PairTuple<String, Integer>> columIndexAndType) {
        // Data rows start right after the entry title row (row 5).
        int rowIndex = 6;
        XSSFRow columNumRow = getRow(sheet1, 4);
        // columNumList caches the row 4 column codes by index; name columns hold "" there.
        String[] columNumList = new String[length];

        // 弹性字段，原有的id对应的，number name 在excel数据行中通过两个列表示；key：列索引，value：dateType, groupTypeId
        Map<Integer, PairTuple<DataValueTypeEnum, Object>> flexColumInfoMap = new LinkedHashMap<>();
        Map<String, Set<Long>> basePropIdMap = new HashMap<>(); // 基础资料
        Map<Long, Map<Long, Set<String>>> accountOrgIDMap = new HashMap<>(); // 科目id:（组织id:科目编码）需要同一单据下的组织、科目一起转换才能获取到准确的科目名称
        Map<Long, Set<String>> cashOrgIDMap = new HashMap<>(); // 组织id:现金流量项目编码
        Map<Long, Set<String>> valueSetMap = new HashMap<>(); // 取值集合编码id:（取值集合编码）
        Map<Long, Set<Long>> assistPropIdMap = new HashMap<>(); // 辅助资料
        Map<Long, Set<Long>> asstPropIdMap = new HashMap<>(); // 核算维度类型
        Map<Integer, PairTuple<String, String>> checkBoxEntityAndFieldMap = new HashMap<>(); // 下拉列表

        FlexFieldGrpCfg meta = mappingData.getMeta();
        BaseMutableArrayMapStorage<String, FlexFieldCfg> collections = meta.getCollections();

        // Classifies each column once before any data is written. Flex number columns get the data
        // type and reference used for later lookup, dropdown columns get their entity and field,
        // and of the non-flex columns only the owning-org column is registered, as a bos_org
        // base-data column.
        for (int i = 0; i < columNumList.length; i++) {
            String columNum = columNumRow.getCell(i).getStringCellValue();
            columNumList[i] = columNum;
            // A column present in columIndexAndType is a flex-field number column; any other
            // column is an entry-property column or a flex name column.
            PairTuple<String, Integer> tuple = columIndexAndType.get(i);
            // Columns of any other data type are not registered and keep their raw exported value.
            if (null != tuple) {
                FlexFieldCfg flexFieldCfg = collections.get(columNum);
                if (null != flexFieldCfg) {
                    if (DataValueTypeEnum.BaseProp == flexFieldCfg.getDataType()) {
                        flexColumInfoMap.putIfAbsent(i, new PairTuple<>(flexFieldCfg.getDataType(), flexFieldCfg.getRefEntity()));
                    } else if (DataValueTypeEnum.AssistProp == flexFieldCfg.getDataType()) {
                        flexColumInfoMap.putIfAbsent(i, new PairTuple<>(flexFieldCfg.getDataType(), flexFieldCfg.getRefTypeId()));
                    } else if (DataValueTypeEnum.Kingdee_AcctAssistDim == flexFieldCfg.getDataType()) {
                        flexColumInfoMap.putIfAbsent(i, new PairTuple<>(flexFieldCfg.getDataType(), flexFieldCfg.getRefTypeId()));
                    } else if (DataValueTypeEnum.Kingdee_BillDropDownList == flexFieldCfg.getDataType()) {
                        checkBoxEntityAndFieldMap.putIfAbsent(i, new PairTuple<>(flexFieldCfg.getRefEntity(), flexFieldCfg.getRefFieldNum()));
                    } else if (DataValueTypeEnum.Kingdee_AccountTable == flexFieldCfg.getDataType()) {
                        flexColumInfoMap.putIfAbsent(i, new PairTuple<>(flexFieldCfg.getDataType(), flexFieldCfg.getRefTypeId()));
                    } else if (DataValueTypeEnum.Kingdee_CashFlow == flexFieldCfg.getDataType()) {
                        flexColumInfoMap.putIfAbsent(i, new PairTuple<>(flexFieldCfg.getDataType(), flexFieldCfg.getRefEntity()));
                    } else if (DataValueTypeEnum.FahValueSet == flexFieldCfg.getDataType()) {
                        flexColumInfoMap.putIfAbsent(i, new PairTuple<>(flexFieldCfg.getDataType(), flexFieldCfg.getRefTypeId()));
                    }
                }
            } else {
                if (FahValMapEntryPropEnum.OWNORG.getNumber().equals(columNum)) { // 组织放在映射分录，获取组织数据时走此逻辑
                    flexColumInfoMap.putIfAbsent(i, new PairTuple<>(DataValueTypeEnum.BaseProp, "bos_org"));
                }
            }
        }

        // Lines are written in the order the collection returns them.
        List<SingleLineMappingData> dataCol = mappingData.getDataCol();
        Map<String, Integer> rowAndIndexMap = new HashMap<>(); // 相同分组+行号导出为一行excel
        // A single shared text-format style is used for every data cell and is passed on to
        // convertCellValue for the rewritten cells.
        CellStyle cellStyle = workbook.createCellStyle();
        XSSFDataFormat format = workbook.createDataFormat();
        cellStyle.setDataFormat(format.getFormat("@"));
        // Each mapping line either claims a new Excel row or joins the row already created for its
        // org group and serial number.
        for (SingleLineMappingData data : dataCol) {
            // When redirect fields are present, values at those read positions are exported with
            // the prefix marker instead of being translated.
            boolean hasRedirectField = data.getRedirectFieldCnt() > 0;
            // Example: lines keyed "10_1", "10_2" and then "10_1" again go to rows 6, 7 and 6, and
            // the third line does not rewrite the entry columns of row 6.
            String rowPk = data.getOrgGroupId() + "_" + data.getSerialNumber();
            Integer index = rowAndIndexMap.get(rowPk);
            boolean needAdd = false;
            // needAdd is true only for the first line of a key, so the shared entry-property
            // columns are written once per row.
            if (null == index) {
                index = rowIndex++;
                needAdd = true;
                rowAndIndexMap.put(rowPk, index);
            }
            XSSFRow row = getRow(sheet1, index);
            int flexIndex = 0;
            // flexIndex counts only the flex columns this line fills, so values[k] goes to the
            // k-th column whose usage type matches the line's map value type.
            for (int i = 0; i < length; i++) {
                String columNumber = columNumList[i];
                XSSFCell cell = null;
                Object value = null;
                PairTuple<String, Integer> tuple = columIndexAndType.get(i);
                if (null == tuple) { // 取值映射分录，某些列的值无需判断单据行上数据类型
                    // The owning-org id is collected for the bos_org lookup even though it sits
                    // outside the flex fields, so the org column can be shown as a number as well.
                    if (needAdd) {
                        cell = row.createCell(i);
                        value = data.get(columNumber);
                        if (FahValMapEntryPropEnum.OWNORG.getNumber().equals(columNumber)) {
                            basePropIdMap.computeIfAbsent("bos_org", v -> new HashSet<>()).add(
                                    ObjectConverterFactory.getLong(value));
                        }
                    }
                } else if (data.getMapValueType() == tuple.getValue()) {
                    // A flex column is filled only when the line's map value type equals that
                    // column's usage type, so an input line and an output line with the same key
                    // fill different columns of the same row.
                    cell = row.createCell(i);
                    // When there are fewer values than matching columns, the remaining cells are
                    // created empty.
                    if (null != data.getValues() && flexIndex < data.getValues().length) {
                        value = data.getValues()[flexIndex++];

                        FlexFieldCfg flexFieldCfg = collections.get(columNumber);

                        // A redirect field keeps its raw value behind the marker and is not added
                        // to any lookup set, so it is not translated later.
                        if (hasRedirectField && data.isRedirectField(flexFieldCfg.getReadPos())) {
                            value = "#FP$_" + value;
                        } else if (DataValueTypeEnum.BaseProp == flexFieldCfg.getDataType()) {
                            basePropIdMap.computeIfAbsent(flexFieldCfg.getRefEntity(), v -> new HashSet<>(8)).add(
                                    ObjectConverterFactory.getLong(value));
                        } else if (DataValueTypeEnum.AssistProp == flexFieldCfg.getDataType()) {
                            assistPropIdMap.computeIfAbsent(flexFieldCfg.getRefTypeId(), v -> new HashSet<>(8)).add(
                                    ObjectConverterFactory.getLong(value));
                        } else if (DataValueTypeEnum.Kingdee_AcctAssistDim == flexFieldCfg.getDataType()) {
                            asstPropIdMap.computeIfAbsent(flexFieldCfg.getRefTypeId(), v -> new HashSet<>(8)).add(
                                    ObjectConverterFactory.getLong(value));
                        } else if (DataValueTypeEnum.Kingdee_AccountTable == flexFieldCfg.getDataType()) {
                            accountOrgIDMap.computeIfAbsent(flexFieldCfg.getRefTypeId(), v -> new HashMap<>(8)).computeIfAbsent(
                                    data.getOwnOrgId(), v -> new HashSet<>(8)).add(ObjectConverterFactory.getString(value));
                        } else if (DataValueTypeEnum.Kingdee_CashFlow == flexFieldCfg.getDataType()) {
                            cashOrgIDMap.computeIfAbsent(data.getOwnOrgId(), v -> new HashSet<>(8)).add(ObjectConverterFactory.getString(
                                    value));
                        } else if (DataValueTypeEnum.FahValueSet == flexFieldCfg.getDataType()) {
                            valueSetMap.computeIfAbsent(flexFieldCfg.getRefTypeId(),
                                    v -> new HashSet<>(8)).add(ObjectConverterFactory.getString(value));
                        }
                    }
                }
                // Dates are converted through getFormatDateValue, which passes whether the column
                // is the effect-date column; a null result is written as an empty cell.
                if (value instanceof Date) {
                    value = getFormatDateValue(value, columNumber);
                }

                // cell stays null for entry columns on rows that are being reused, so the values
                // written by the first line are not overwritten.
                if (null != cell) {
                    cell.setCellValue(null == value ? "" : String.valueOf(value));
                    cell.setCellStyle(cellStyle);
                }
            }
        }

        // Dropdown columns are translated from stored values to display names in the same pass as
        // the other lookups.
        Map<Integer, Map<String, LocaleString>> checkBoxComboItems = getCheckBoxComboItems(checkBoxEntityAndFieldMap);

        // The translation pass runs only if at least one column needs a lookup or a dropdown
        // conversion.
        if (!flexColumInfoMap.isEmpty() || !checkBoxComboItems.isEmpty()) {
            convertCellValue(sheet1, flexColumInfoMap, basePropIdMap, assistPropIdMap, asstPropIdMap, checkBoxComboItems,
                    cellStyle, accountOrgIDMap, cashOrgIDMap, valueSetMap);
        }
    }

    /**
     * Maps each dropdown column index to the combo items of its entity field (value to localized
     * name). A column is left out if its metadata cannot be loaded or the field is not a
     * ComboProp.
     */
    private static Map<Integer, Map<String, LocaleString>> getCheckBoxComboItems(Map<Integer, PairTuple<String, String>> checkBoxEntityAndFieldMap) {
        Map<Integer, Map<String, LocaleString>> checkBoxComboItems = new HashMap<>(); // 自定义下拉框

        for (Map.Entry<Integer, PairTuple<String, String>> entry : checkBoxEntityAndFieldMap.entrySet()) {
            try {
                // The tuple key is the entity number and the value is the field name taken from
                // the flex configuration.
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(entry.getValue().getKey());
                DynamicProperty comboProperty = entityType.getProperty(entry.getValue().getValue());
                if (comboProperty instanceof ComboProp) {
                    // If two combo items share a value, the later item's name wins the merge.
                    Map<String, LocaleString> valAndNameMap =
                            ((ComboProp) comboProperty).getComboItems().stream().collect(
                                    Collectors.toMap(ValueMapItem::getValue, ValueMapItem::getName, (key1, key2) -> key2));
                    checkBoxComboItems.put(entry.getKey(), valAndNameMap);
                }
            } catch (Exception ex) {
                // A failed lookup only drops that column from translation, so its raw values stay
                // in the sheet.
                logger.error(ex);
            }
        }
        return checkBoxComboItems;
    }

    /**
     * Returns whatever FahMappingUtils.dateIsEquals yields for this date, formatted with the short
     * date pattern. The second argument is true only for the value-set effect-date column, and a
     * null result stays null.
     */
    private static Object getFormatDateValue(Object dateValue, String columNum) {
        dateValue = FahMappingUtils.dateIsEquals((Date) dateValue,
                FahDataValsetEntryPropEnum.EFFECTDATE.getNumber().equals(columNum));
        if (null != dateValue) {
            dateValue = DateUtil.getShort2Format().format(dateValue);
        }
        return dateValue;
    }

    /**
     * Two passes. The first runs one batch query per reference and collects its results. The
     * second visits every data row and rewrites the cells. Id columns (base data, assistant data,
     * accounting dimension types) have their id replaced by a number, with the name written into
     * the next column. Code columns (accounts, cash-flow items, value sets) keep their code and
     * get only the name. Dropdown cells get the Chinese display name.
     */
    private static void convertCellValue(XSSFSheet sheet1,
        Map<Integer, PairTuple<DataValueTypeEnum, Object>> flexColumInfoMap, Map<String, Set<Long>> basePropIdMap,
        Map<Long, Set<Long>> assistPropIdMap, Map<Long, Set<Long>> asstPropIdMap,
        Map<Integer, Map<String, LocaleString>> checkBoxComboItems, CellStyle cellStyle,
        Map<Long, Map<Long, Set<String>>> accountOrgIDMap, Map<Long, Set<String>> cashOrgIDMap,
        Map<Long, Set<String>> valueSetMap) {

        // 翻译id为number、name
        Map<String, Map<Long, String[]>> basePropNumberNameMap = new HashMap<>(basePropIdMap.size());
        // Keyed by assistant-data type id; each inner map takes an id to {number, name}.
        Map<Long, Map<Long, String[]>> assistPropNumberNameMap = new HashMap<>(assistPropIdMap.size());
        Map<Long, Map<Long, String[]>> asstPropNumberNameMap = new HashMap<>(asstPropIdMap.size());
        Map<Long, Map<Long,Map<String, String>>> accountNumberNameMap = new HashMap<>(accountOrgIDMap.size());
        Map<Long, Map<String, String>> cashNumberNameMap = new HashMap<>(cashOrgIDMap.size());
        Map<Long, Map<String, String>> valueNumberNameMap = new HashMap<>(valueSetMap.size());

        // One query per base-data entity covers every id collected for it across all rows.
        for (Map.Entry<String, Set<Long>> entry : basePropIdMap.entrySet()) {
            Map<Long, String[]> numberNameMap = IDConvertNumberHelper.queryBaseDataNumberNames(entry.getKey(), entry.getValue(), null);
            basePropNumberNameMap.put(entry.getKey(), numberNameMap);
        }

        for (Map.Entry<Long, Set<Long>> entry : assistPropIdMap.entrySet()) {
            Map<Long, String[]> numbeNamerMap = IDConvertNumberHelper.queryAssistantAndNameIds(entry.getKey(), entry.getValue());
            assistPropNumberNameMap.put(entry.getKey(), numbeNamerMap);
        }

        // A null result is skipped, so ids of that dimension type stay unchanged in the sheet.
        for (Map.Entry<Long, Set<Long>> entry : asstPropIdMap.entrySet()) {
            Map<Long, String[]> numberNameMap = IDConvertNumberHelper.getAsstDimTypeNameByEntryId(entry.getKey(), entry.getValue(), null);
            if(null != numberNameMap){
                asstPropNumberNameMap.put(entry.getKey(), numberNameMap);
            }
        }

        // Account names are resolved per account table and per org, and the code-to-name maps are
        // merged under [tableId][orgId].
        for(Map.Entry<Long, Map<Long, Set<String>>> entry : accountOrgIDMap.entrySet()){
            Long accountTableId = entry.getKey();
            for(Map.Entry<Long, Set<String>> setEntry : entry.getValue().entrySet()){
                Long orgId = setEntry.getKey();
                accountNumberNameMap.computeIfAbsent(accountTableId, k->new HashMap<>())
                        .computeIfAbsent(orgId, k->new HashMap<>())
                        .putAll(IDConvertNumberHelper.queryAccountNumAndNameMap(accountTableId, setEntry.getValue(), orgId));
            }
        }

        // Cash-flow item names are resolved per org from the codes collected under that org.
        for(Map.Entry<Long, Set<String>> entry : cashOrgIDMap.entrySet()){
            Long orgId = entry.getKey();
            cashNumberNameMap.put(orgId, IDConvertNumberHelper.getCashNameByOrgIdAndNumber(entry.getValue(), orgId));
        }

        // Value-set names are resolved per value-set id from the codes collected for it.
        for(Map.Entry<Long, Set<String>> entry : valueSetMap.entrySet()){
            valueNumberNameMap.put(entry.getKey(), IDConvertNumberHelper.getValueSetNameByNumbers(entry.getKey(), entry.getValue()));
        }

        // Counts the rows that exist in the sheet (header rows 0–5 plus the data rows), and that
        // count bounds the row loop below.
        int rows = sheet1.getPhysicalNumberOfRows();
        // Finds the column registered as bos_org base data; orgIndex keeps the last such column
        // found and stays 0 when there is none.
        int orgIndex = 0;
        for (Map.Entry<Integer, PairTuple<DataValueTypeEnum, Object>> entry : flexColumInfoMap.entrySet()) {
            PairTuple<DataValueTypeEnum, Object> tuple = entry.getValue();
            if (tuple.getKey() == DataValueTypeEnum.BaseProp) {
                if ("bos_org".equals(String.valueOf(tuple.getValue()))) {
                    orgIndex = entry.getKey();
                }
            }
        }

        // The loop variable walks rows, not columns, starting at the first data row, 6.
        for (int columnIndex = 6; columnIndex < rows; columnIndex++) {
            Row flexRow = sheet1.getRow(columnIndex);
            // The org id is read before the inner loop rewrites the org cell with its number; the
            // account and cash-flow lookups for this row depend on that raw id.
            Long orgId = ObjectConverterFactory.getLong(flexRow.getCell(orgIndex).getStringCellValue());
            // The org column is itself a BaseProp entry, so the same loop translates it from id to
            // org number.
            for (Map.Entry<Integer, PairTuple<DataValueTypeEnum, Object>> entry : flexColumInfoMap.entrySet()) {
                Cell cell = flexRow.getCell(entry.getKey());
                PairTuple<DataValueTypeEnum, Object> tuple = entry.getValue();
                String type = String.valueOf(tuple.getValue());
                Cell cellName = null;

                // Every other registered column is expected to have its name column immediately to
                // the right, at index + 1.
                if (orgIndex != entry.getKey()) { // 组织字段不会出现name列的情况
                    cellName = flexRow.getCell(entry.getKey() + 1);
                }

                Map<Long, String[]> idAndNumberName = null;
                Map<String, String> numberAndNameMap = null;

                // Exactly one of the two maps is set: idAndNumberName for id columns and
                // numberAndNameMap for code columns.
                if (DataValueTypeEnum.BaseProp == tuple.getKey()) {
                    idAndNumberName = basePropNumberNameMap.get(type);
                } else if (DataValueTypeEnum.AssistProp == tuple.getKey()) {
                    idAndNumberName = assistPropNumberNameMap.get(Long.valueOf(type));
                } else if (DataValueTypeEnum.Kingdee_AcctAssistDim == tuple.getKey()) {
                    idAndNumberName = asstPropNumberNameMap.get(Long.valueOf(type));
                } else if (DataValueTypeEnum.Kingdee_AccountTable == tuple.getKey()) {
                    // Account names are looked up by the table id from the column reference first
                    // and then by this row's org id; a missing level leaves the name empty.
                    Map<Long, Map<String, String>> orgAccountMap = accountNumberNameMap.get(Long.valueOf(type));
                    numberAndNameMap = null != orgAccountMap ? orgAccountMap.get(orgId) : null;
                } else if (DataValueTypeEnum.Kingdee_CashFlow == tuple.getKey()) {
                    numberAndNameMap = cashNumberNameMap.get(orgId);
                } else if (DataValueTypeEnum.FahValueSet == tuple.getKey()) {
                    numberAndNameMap = valueNumberNameMap.get(Long.valueOf(type));
                }

                // Cells never created for this row, such as flex columns of a type the row's lines
                // did not fill, are skipped.
                if (null != cell) {
                    if(null != idAndNumberName){
                        // A cell whose text does not convert to a Long is left unchanged.
                        Long value = ObjectConverterFactory.getLong(cell.getStringCellValue());
                        if(null != value){
                            // Example: cell "1001" maps to {"A01", "Cash"}, so the cell becomes
                            // "A01" and the name column "Cash"; an unknown id blanks both cells.
                            String[] newValue = idAndNumberName.get(value);
                            cell.setCellValue(null != newValue && StringUtils.isNotEmpty(newValue[0]) ? newValue[0] : "");
                            cell.setCellStyle(cellStyle);
                            if (null != cellName) {
                                cellName.setCellValue(null != newValue && StringUtils.isNotEmpty(newValue[1]) ? newValue[1] : "");
                                cellName.setCellStyle(cellStyle);
                            }
                        }
                    }
                    // Code columns keep the existing code in place, and only the name column gets
                    // the looked-up name, or "" when it is missing.
                    if(null != numberAndNameMap){
                        String value = cell.getStringCellValue();
                        if(null != value){
                            String name = numberAndNameMap.get(value);
                            cell.setCellValue(StringUtils.isNotEmpty(value) ? value : "");
                            cell.setCellStyle(cellStyle);
                            if (null != cellName) {
                                cellName.setCellValue(null != name && StringUtils.isNotEmpty(name) ? name : "");
                                cellName.setCellStyle(cellStyle);
                            }
                        }
                    }
                }
            }

            // Dropdown cells are replaced by the zh_CN name of the stored value, and a value not
            // found among the combo items becomes an empty string.
            for (Map.Entry<Integer, Map<String, LocaleString>> entry : checkBoxComboItems.entrySet()) {
                Cell cell = flexRow.getCell(entry.getKey());
                if (null == cell) {
                    continue;
                }
                Map<String, LocaleString> numberAndNames = entry.getValue();
                LocaleString name = numberAndNames.get(cell.getStringCellValue());
                cell.setCellValue(null != name ? name.getLocaleValue_zh_CN() : "");
                cell.setCellStyle(cellStyle);
            }
        }
    }

    /**
     * Builds the value-set sheet with the same row layout as the mapping sheet, but each flex
     * field takes exactly one column and there is no prefix column or second sheet. Rows are
     * written one per data record, without id-to-name conversion.
     */
    public static XSSFWorkbook buildWorkBookOfValueSet(String entityId, Long id, boolean withData) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        // The sheet keeps the plain name "Sheet1", unlike the localized mapping sheet name.
        XSSFSheet sheet1 = workbook.createSheet("Sheet1");

        IDBValueSetAndMappingService valueSetService = new DBValueSetAndMappingServiceImpl();
        // One query returns both the flex configuration and the value-set rows.
        ValueSetDataCollection valueSetData = valueSetService.queryValueSetData(id);
        FlexFieldGrpCfg meta = valueSetData.getMeta();
        BaseMutableArrayMapStorage<String, FlexFieldCfg> collections = meta.getCollections();

        // 设置第一行显示
        FahDataValsetPropEnum[] values = FahDataValsetPropEnum.values();
        // enumLength sets how many head columns rows 1–3 use.
        int enumLength = values.length;
        FahDataValsetEntryPropEnum[] entryValues = FahDataValsetEntryPropEnum.values();

        XSSFRow noteRow = getRow(sheet1, 0);
        createCell(sheet1, noteRow, 0, getCellStyle(workbook, true, false)).setCellValue(
                ResManager.loadKDString("红色带星号（*）的字段为必录字段。", "FahFlexExportUtil_2", "fi-ai-business"));

        // 朔源字段行
        XSSFRow numberRow = getRow(sheet1, 1);
        XSSFRow titleNumberRow = getRow(sheet1, 2);
        for (int i = 0; i < enumLength; i++) {
            FahDataValsetPropEnum propEnum = values[i];
            Boolean flag = propEnum.getFlag();

            createCell(sheet1, numberRow, i, getCellStyle(workbook, false, true)).setCellValue(propEnum.getNumber());

            // The flag is unboxed, so required head fields get a red font and a "*".
            String realityName = flag ? "*" + propEnum.getName() : propEnum.getName();
            createCell(sheet1, titleNumberRow, i, getCellStyle(workbook, flag, true)).setCellValue(realityName);
        }

        XSSFRow entryNumberRow = getRow(sheet1, 4);
        XSSFRow entryTitleRow = getRow(sheet1, 5);
        int length = 0;
        // Entry columns are laid out as the BEFORE group, then the flex fields in meta order, then
        // the AFTER group.
        length = createBeforeArrange(workbook, sheet1, entryNumberRow, entryTitleRow, entryValues, length,
                BEFORE);

        for (FlexFieldCfg model : collections) {
            createCell(sheet1, entryNumberRow, length, getCellStyle(workbook, false, true)).setCellValue(
                    model.getNumber());
            createCell(sheet1, entryTitleRow, length, getCellStyle(workbook, false, true)).setCellValue(
                    model.getName());

            length++;
        }

        // As in the mapping sheet, the return value becomes length, so the data and text-format
        // loops also cover the date columns.
        length = createBeforeArrange(workbook, sheet1, entryNumberRow, entryTitleRow, entryValues, length, AFTER);

        XSSFRow headValRow = getRow(sheet1, 3);
        String selectFields =
                StringUtils.join(Arrays.stream(FahDataValsetPropEnum.values()).map(FahDataValsetPropEnum::getNumber).toArray(),
                        ",");
        // Head values in row 3 come from one record queried by id, and every cell is "" when no
        // record is found.
        DynamicObject valueSetType = QueryServiceHelper.queryOne(entityId, selectFields,
                new QFilter("id", "=", id).toArray());
        for (int i = 0; i < enumLength; i++) {
            FahDataValsetPropEnum propEnum = values[i];
            createCell(sheet1, headValRow, i, getCellStyle(workbook, false, false)).setCellValue(
                    null != valueSetType ? valueSetType.getString(propEnum.getNumber()) : "");
        }

        if (withData) {
            // Data rows start at row 6, directly below the entry titles.
            int rowIndex = 6;
            XSSFRow columNumRow = getRow(sheet1, 4);
            String[] columNumList = new String[length];
            // The column codes in row 4 decide whether each column is an entry property or a flex
            // field.
            for (int i = 0; i < columNumList.length; i++) {
                columNumList[i] = columNumRow.getCell(i).getStringCellValue();
            }

            List<SingleValueSetData> dataCol = valueSetData.getDataCol();
            // 设置数据行
            CellStyle cellStyle = workbook.createCellStyle();
            XSSFDataFormat format = workbook.createDataFormat();
            cellStyle.setDataFormat(format.getFormat("@"));
            // Each record produces exactly one Excel row, and rows are not merged.
            for (SingleValueSetData data : dataCol) {
                XSSFRow row = getRow(sheet1, rowIndex++);
                // flexSeq counts the flex columns in order, so values[k] goes to the k-th column
                // whose code is not an entry-property number.
                int flexSeq = 0;
                for (int i = 0; i < length; i++) {
                    XSSFCell cell = row.createCell(i);
                    Object value = null;
                    String columNum = columNumList[i];
                    // A column whose code matches an entry-property enum reads the record field
                    // directly.
                    if (null != FahDataValsetEntryPropEnum.getEnumByNumber(columNum)) {
                        value = data.get(columNum);
                    } else {
                        // Missing or short value arrays leave the remaining flex cells empty.
                        if (null != data.getValues() && flexSeq < data.getValues().length) {
                            value = data.getValues()[flexSeq++];
                        }
                    }
                    // Dates go through the same formatting as the mapping export, and the
                    // effect-date column is flagged to dateIsEquals.
                    if (value instanceof Date) {
                        value = getFormatDateValue(value, columNum);
                    }
                    if (null != cell) {
                        cell.setCellValue(null == value ? "" : String.valueOf(value));
                        cell.setCellStyle(cellStyle);
                    }
                }
            }
        }

        // Sets the text column style so that later input into these columns is kept as text.
        for (int i = 0; i < length; i++) {
            setColumnStyleOfText(workbook, sheet1, i);
        }
        return workbook;
    }

    /**
     * Writes the fixed check-register columns in three groups: optional fields before, required
     * fields (red with a "*"), and optional fields after. It returns the next free column index
     * for the dimension columns.
     */
    private static int createInfoCkRegDimColumnData(XSSFWorkbook workbook, XSSFSheet sheet, XSSFRow numberRow, XSSFRow titleNameRow,
                                                    int length) {
        // Each map supplies the field code as the key, which goes into the number row, and the
        // display name as the value, which goes into the title row.
        for (Map.Entry<String, String> entry : FahCkRegDimExcelDataModel.getBeforeNotMustField().entrySet()) {
            createCell(sheet, numberRow, length, getCellStyle(workbook, false, true)).setCellValue(entry.getKey());
            createCell(sheet, titleNameRow, length, getCellStyle(workbook, false, true)).setCellValue(entry.getValue());
            length++;
        }
        for (Map.Entry<String, String> entry : FahCkRegDimExcelDataModel.getBeforeMustField().entrySet()) {
            createCell(sheet, numberRow, length, getCellStyle(workbook, true, true)).setCellValue(entry.getKey());
            createCell(sheet, titleNameRow, length, getCellStyle(workbook, true, true)).setCellValue(
                    "*" + entry.getValue());
            length++;
        }
        for (Map.Entry<String, String> entry : FahCkRegDimExcelDataModel.getAfterNotMustField().entrySet()) {
            createCell(sheet, numberRow, length, getCellStyle(workbook, false, true)).setCellValue(entry.getKey());
            createCell(sheet, titleNameRow, length, getCellStyle(workbook, false, true)).setCellValue(entry.getValue());
            length++;
        }
        return length;
    }

    /**
     * Builds an empty import template for initial-balance dimension data. The fixed columns come
     * first, then six dimension groups taken from the default universal journal scheme. Each
     * dimension column code starts with the group's prefix, and each title starts with the group's
     * localized label.
     */
    public static XSSFWorkbook buildWorkBookOfCkVlaDim() {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet1 = workbook.createSheet("Sheet1");

        // These six labels follow the same order as exportFieldNumber_initBalance, so index i
        // pairs a label with its code prefix.
        String commonAssgrpName = ResManager.loadKDString("公共维度-", "FahFlexExportUtil_8", "fi-ai-business");
        String assgrpName = ResManager.loadKDString("核算维度-", "FahFlexExportUtil_9", "fi-ai-business");
        String bizName = ResManager.loadKDString("业务维度-", "FahFlexExportUtil_10", "fi-ai-business");
        String assgrpDescName = ResManager.loadKDString("说明性维度-", "FahFlexExportUtil_11", "fi-ai-business");
        String maincfItemName = ResManager.loadKDString("主表项目核算维度-", "FahFlexExportUtil_12", "fi-ai-business");
        String extendsFieldName = ResManager.loadKDString("扩展字段-", "FahFlexExportUtil_13", "fi-ai-business");

        String[] fieldName =
                {commonAssgrpName, assgrpName, bizName, assgrpDescName, maincfItemName, extendsFieldName};

        // The note row sets out the fill-in rules for importing: required markers, codes for base
        // and assistant data, date and boolean formats.
        XSSFRow noteRow = getRow(sheet1, 0);
        createCell(sheet1, noteRow, 0, getCellStyle(workbook, true, false)).setCellValue(
                ResManager.loadKDString(
                        "1.红色带星号（*）的字段为必录字段；2.基础资料、辅助资料填写编码；3.日期填写YYYY-MM-DD；4.布尔填写true/false；5.文本格式正常填写。",
                        "FahFlexExportUtil_7", "fi-ai-business"));

        // 朔源字段行
        XSSFRow numberRow = getRow(sheet1, 1);
        XSSFRow titleNameRow = getRow(sheet1, 2);
        // Running column cursor; the fixed columns fill it first, and each dimension column then
        // adds one.
        int length = 0;

        length = createInfoCkRegDimColumnData(workbook, sheet1, numberRow, titleNameRow, length);

        // Every dimension group is read from the default scheme only.
        Long shcemeId = FAHCommonConstant.getDefault_Universal_Journal_SchemeId();
        // Group indexes 0 to 5 are passed as strings to the DAO and also index the prefix and
        // label arrays. For example, i = 1 with key "x" gives column code "acctdim-x".
        for (int i = 0; i < 6; i++) {
            for (Map.Entry<String, String> entry : FahInitBalanceDao.getFahCkRegDimDataConfig(String.valueOf(i),
                    shcemeId).entrySet()) {
                createCell(sheet1, numberRow, length, getCellStyle(workbook, false, true)).setCellValue(
                        exportFieldNumber_initBalance[i] + entry.getKey());
                createCell(sheet1, titleNameRow, length, getCellStyle(workbook, false, true)).setCellValue(
                        fieldName[i] + entry.getValue());
                length++;
            }
        }
        // Applies the text column style to every column written, so later input stays as text.
        for (int i = 0; i < length; i++) {
            setColumnStyleOfText(workbook, sheet1, i);
        }
        return workbook;
    }

    /**
     * Creates a new text-format ("@") style on each call and makes it the sheet's default for that
     * column, which applies to cells the user adds later.
     */
    private static void setColumnStyleOfText(XSSFWorkbook workbook, XSSFSheet sheet, int columnIndex) {
        CellStyle style = workbook.createCellStyle();
        XSSFDataFormat format = workbook.createDataFormat();
        style.setDataFormat(format.getFormat("@"));
        sheet.setDefaultColumnStyle(columnIndex, style);
    }

    /**
     * Writes, from column length onward, the value-set entry properties whose position matches the
     * given group. Required ones get a red font and a "*", and any enum comment is attached as a
     * one-by-one cell note. It returns the next free column.
     */
    private static int createBeforeArrange(XSSFWorkbook workbook, XSSFSheet sheet, XSSFRow titleNumberRow,
                                           XSSFRow titleNameRow, FahDataValsetEntryPropEnum[] values, int length, String position){

        // site starts at the caller's cursor, so the BEFORE and AFTER groups can be placed on
        // either side of the flex columns.
        int site = length;
        for (FahDataValsetEntryPropEnum propEnum : values) {
            if (position.equals(propEnum.getPosition())) {
                Boolean flag = propEnum.getFlag();

                createCell(sheet, titleNumberRow, site, getCellStyle(workbook, false, true)).setCellValue(
                        propEnum.getNumber());

                String realityName = flag ? "*" + propEnum.getName() : propEnum.getName();
                XSSFCell cell = createCell(sheet, titleNameRow, site, getCellStyle(workbook, flag, true));
                cell.setCellValue(realityName);

                // Comments are attached only when the enum provides non-empty text.
                if (StringUtils.isNotEmptyEx(propEnum.getComment())) {
                    addCellComment(sheet, propEnum.getComment(), cell, 1, 1);
                }

                site++;
            }
        }

        return site;
    }

    /**
     * Same column writer for the mapping entry properties (FahValMapEntryPropEnum), with identical
     * styling, comment and return rules.
     */
    private static int createBeforeArrangeOfMapping(XSSFWorkbook workbook, XSSFSheet sheet, XSSFRow titleNumberRow,
                                           XSSFRow titleNameRow, FahValMapEntryPropEnum[] values, int length, String position){

        int site = length;
        for (FahValMapEntryPropEnum propEnum : values) {
            if (position.equals(propEnum.getPosition())) {
                Boolean flag = propEnum.getFlag();

                createCell(sheet, titleNumberRow, site, getCellStyle(workbook, false, true)).setCellValue(
                        propEnum.getNumber());

                String realityName = flag ? "*" + propEnum.getName() : propEnum.getName();
                XSSFCell cell = createCell(sheet, titleNameRow, site, getCellStyle(workbook, flag, true));
                cell.setCellValue(realityName);

                if (StringUtils.isNotEmptyEx(propEnum.getComment())) {
                    addCellComment(sheet, propEnum.getComment(), cell, 1, 1);
                }

                site++;
            }
        }

        return site;
    }
    /**
     * Returns the existing row or creates it, so repeated header and data writes to the same row
     * index never replace a row that already has cells.
     */
    public static XSSFRow getRow(XSSFSheet sheet, int r) {
        XSSFRow row = sheet.getRow(r);
        if (row == null) {
            row = sheet.createRow(r);
        }
        return row;
    }

    /**
     * Creates the cell with the given style and widens its column each time. Width 6200 is in
     * POI's units of 1/256 of a character, about 24 characters.
     */
    public static XSSFCell createCell(XSSFSheet sheet, XSSFRow row, int column, CellStyle style) {

        XSSFCell cell = row.createCell(column);

        cell.setCellStyle(style);

        sheet.setColumnWidth(column, 6200);
        return cell;
    }

    /**
     * Shortcut for the overload with no explicit fill color, which means grey for default cells.
     */
    public static CellStyle getCellStyle(Workbook workbook, boolean isHighLight, boolean isDefaultCell) {
        return getCellStyle(workbook, isHighLight, isDefaultCell, null);
    }

    /**
     * Creates a new style on every call instead of reusing one. The style always uses text format;
     * highlight adds a red font, and isDefaultCell adds a solid fill in groundColor, or 25% grey
     * when groundColor is null.
     */
    public static CellStyle getCellStyle(Workbook workbook, boolean isHighLight, boolean isDefaultCell,
                                         HSSFColor.HSSFColorPredefined groundColor) {
        CellStyle cs = workbook.createCellStyle();
        // The alignment comes from getAlignment, which falls back to GENERAL when the name has no
        // matching constant.
        cs.setAlignment(getAlignment("default"));

        if (isHighLight) {
            Font font = workbook.createFont();
            font.setColor(IndexedColors.RED.getIndex());
            cs.setFont(font);
        }

        if (isDefaultCell) {
            if (null == groundColor) {
                groundColor = HSSFColor.HSSFColorPredefined.GREY_25_PERCENT;
            }
            cs.setFillForegroundColor(groundColor.getIndex());
            cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }

        // Text format keeps codes with leading zeros and numeric-looking ids as strings.
        DataFormat format = workbook.createDataFormat();
        cs.setDataFormat(format.getFormat("@"));
        return cs;
    }

    /**
     * Maps a name to a HorizontalAlignment constant regardless of case; an unknown or null name
     * falls back to GENERAL instead of failing.
     */
    public static HorizontalAlignment getAlignment(String align) {
        try {
            return HorizontalAlignment.valueOf(align.toUpperCase());
        } catch (Throwable e) {
            return HorizontalAlignment.GENERAL;
        }
    }

    /**
     * 导出业务映射选中的取值映射中的业务场景基础信息
     *
     * @param mapTypeIdList 取值映射类型
     */
    public static XSSFWorkbook buildMapTypeHeadsWorkBook(List<Long> mapTypeIdList) {
        // Delegates workbook construction entirely to FahMapTypeMigrateUtils.
        return FahMapTypeMigrateUtils.buildMapTypeHeadsWorkBook(mapTypeIdList);
    }

}
