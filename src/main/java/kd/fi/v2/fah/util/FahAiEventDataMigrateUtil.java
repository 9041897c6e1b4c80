/*
 * Builds a downloadable Excel import template for a published external data model, and reads
 * filled-in workbooks back into an event JSON that is saved as one ai_event record per file. The
 * download path runs downLoadTemplate, then buildWorkBook, then buildFieldData, and lays out fixed
 * 0-based rows: the model number in row 3, system field headers in rows 4–6 and custom field
 * headers in rows 8–10. The import path runs importExcelFiles, then validateExcelFile
 * (readWorkbook, loadDataModelCfg, buildOrderedFieldLists, parseDataRows, validateEventNumber),
 * then saveEventDataByOperate, and records each file's progress through ExtDataImportLogService.
 * Both directions pick fields by the same rules and meet on the apifield text in the header rows,
 * so a change to the layout or to field selection must be made on both sides. No state is shared
 * between calls; every method works only on its arguments.
 */
package kd.fi.v2.fah.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.operate.AbstractOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.ai.enums.EventPagingEnum;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.constant.enums.DefaultDataFieldGroupEnum;
import kd.fi.v2.fah.constant.enums.ExtDataModelSystemFieldEnum;
import kd.fi.v2.fah.constant.enums.FieldPropEnum;
import kd.fi.v2.fah.constant.enums.StatusEnum;
import kd.fi.v2.fah.dao.FahAiTrackerDao;
import kd.fi.v2.fah.dao.datamodel.DataModelDaoImpl;
import kd.fi.v2.fah.models.modeling.impl.DataModelCfg;
import kd.fi.v2.fah.models.modeling.impl.DataModelFieldCfg;
import kd.fi.v2.fah.models.modeling.impl.DataModelFieldCollection;
import kd.fi.v2.fah.utils.DataModelUtils;
import kd.fi.v2.fah.utils.StringUtils;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class FahAiEventDataMigrateUtil {
    /**
     * Action id handed to the close callback of the model picker, so the plugin can tell this
     * dialog's return apart from other dialogs it opens.
     */
    public static final String KEY_DOWNLOADTEMPLATE = "downloadtemplate";
    private static final Log logger = LogFactory.getLog(FahAiEventDataMigrateUtil.class);


    /**
     * Opens the model picker as a modal, single-select lookup on the template tree list form. It
     * lists only published, enabled, latest-version models of the new application version.
     * loadDataModelCfg checks the same four conditions on import, so a model offered here can be
     * found again there by its number. The chosen row goes back to the plugin's close callback
     * under KEY_DOWNLOADTEMPLATE.
     */
    public static void downLoadTemplate(IFormPlugin plugin, IFormView view) {
        // 通过列表F7选择外部数据模型
        FormShowParameter parameter = new ListShowParameter();
        // 模板树列表F7视图ID
        parameter.setFormId("bos_templatetreelistf7");
        ((ListShowParameter) parameter).setLookUp(true);
        ((ListShowParameter) parameter).setBillFormId("fah_ext_datamodel");
        ((ListShowParameter) parameter).setMultiSelect(false);
        // 获取自定义的过滤条件
        QFilter qFilter = new QFilter("status", QCP.equals, StatusEnum.PUBLISHED.getCode())
                .and(new QFilter("enable", QCP.equals, "1"))
                .and(new QFilter("latestversion", QCP.equals, "1"))
                .and(new QFilter("appversion", QCP.equals, String.valueOf(AppVersionEnum.NEW_APP.getCode())));

        ((ListShowParameter) parameter).getListFilterParameter().setFilter(qFilter);
        // Fixes the dialog size at 960 by 580.
        StyleCss css = new StyleCss();
        css.setWidth("960");
        css.setHeight("580");
        parameter.getOpenStyle().setInlineStyleCss(css);

        //设置返回事件
        parameter.setCloseCallBack(new CloseCallBack(plugin, KEY_DOWNLOADTEMPLATE));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(false);
        view.showForm(parameter);
    }

    /**
     * 下载模板
     *
     * @param eventClassId 模板树生成的表单中的id
     * @param view         视图
     */
    public static void downLoadTemplate(Long eventClassId, IFormView view) {
        // loadFromDBById returns a pair whose key holds the model config. A missing model gives
        // null, and the user then gets an error notification instead of an exception.
        DataModelCfg dataModelCfg = DataModelDaoImpl.loadFromDBById(eventClassId).getKey();

        if (null == dataModelCfg) {
            view.showErrorNotification(ResManager.loadKDString("未查询到选择的外部数据模型，下载失败。", "FahAiEventDataMigrateUtil_10", "fi-ai-business"));
            return;
        }
        // 构建Excel
        OutputStream fos = null;
        FileInputStream fis = null;
        File temp = null;
        try {
            XSSFWorkbook workbook = buildWorkBook(dataModelCfg);
            // The workbook is written to a uniquely named temporary .xlsx file and read back as a
            // stream, because the temp-file cache below takes an input stream rather than a
            // workbook.
            temp = File.createTempFile(FilenameUtils.getName(UUID.randomUUID().toString()), ".xlsx");
            fos = Files.newOutputStream(temp.toPath());
            workbook.write(fos);
            fis = new FileInputStream(temp);
            String fieldName = ResManager.loadKDString("数据导入模板_%s.xlsx", "FahAiEventDataMigrateUtil_11", "fi-ai-business", dataModelCfg.getName());
            // Stores the file in the temp-file cache under the localized name 数据导入模板_ followed by
            // the model name, with 60 as the timeout argument, and gets back its full url.
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(fieldName, fis, 60);
            // Closed here so the stream is released before the download url is built; the finally
            // block may close it a second time, which FileInputStream ignores.
            fis.close();
            // Wraps the cache url into a one-time url bound to the current form id; the attachment
            // service then turns it into the url the browser downloads.
            DisposableUrlParam param = new DisposableUrlParam(url, view.getFormShowParameter().getFormId(), 0L, null);
            String tempUrl = AttachmentServiceHelper.genCustomAttachUrl(param);
            view.download(tempUrl);
        } catch (Exception e) {
            // Any failure, including IO errors while writing the workbook, surfaces as a
            // KDBizException that carries the original message.
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
            if (temp != null) {
                temp.delete();
            }
        }
    }


    /**
     * 构建EXCEL
     *
     * @param dataModelCfg 外部数据模型配置
     * @return 构建好的EXCEL
     */
    public static XSSFWorkbook buildWorkBook(DataModelCfg dataModelCfg) {

        // Header layout by 0-based row: 0 holds a red note on required fields, 1 the label
        // eventclass, 2 the required title for the model number, and 3 the model number itself,
        // which validateExcelFile reads back from cell (3,0).
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet1 = workbook.createSheet("sheet1");
        XSSFRow noteRow = getRow(sheet1, 0);
        createCell(sheet1, noteRow, 0, getCellStyle(workbook, true, false))
                .setCellValue(ResManager.loadKDString("红色带星号（*）的字段为必录字段", "FahAiEventDataMigrateUtil_0", "fi-ai-business"));

        XSSFRow eventClassNumRow = getRow(sheet1, 1);
        XSSFCell eventClassNumCell = createCell(sheet1, eventClassNumRow, 0, getCellStyle(workbook, false, true));
        eventClassNumCell.setCellValue("eventclass");
        XSSFRow eventClassNameRow = getRow(sheet1, 2);
        XSSFCell eventClassNameCell = createCell(sheet1, eventClassNameRow, 0, getCellStyle(workbook, true, true));
        eventClassNameCell.setCellValue(ResManager.loadKDString("*外部数据模型编码", "FahAiEventDataMigrateUtil_1", "fi-ai-business"));

        XSSFRow eventClassRow = getRow(sheet1, 3);
        createCell(sheet1, eventClassRow, 0, getCellStyle(workbook, false, false)).setCellValue(dataModelCfg.getNumber());

        // 默认列格式设为文本，避免Excel自动转换数据类型
        CellStyle textStyle = getCellStyle(workbook, false, false);
        // Columns 0–255 get the plain text-format style as their default, so values typed into
        // empty cells stay text and getCellValue reads them back as strings. A template with more
        // field columns than that leaves the extra columns without this default.
        final int maxCols = 256;
        for (int c = 0; c < maxCols; c++) {
            sheet1.setDefaultColumnStyle(c, textStyle);
        }

        // 构造字段单元格
        buildFieldData(dataModelCfg, sheet1, workbook);

        return workbook;
    }

    /**
     * 构造字段单元格
     *
     * @param dataModelCfg 外部数据模型配置
     * @param sheet1       sheet1工作簿
     * @param workbook     工作簿
     */
    private static void buildFieldData(DataModelCfg dataModelCfg, XSSFSheet sheet1, XSSFWorkbook workbook) {
        // systemColumnIndex counts columns in rows 4–6 and columnIndex counts columns in rows
        // 8–10. They are kept apart because the two header blocks sit in different rows and each
        // starts at column 0.
        int systemColumnIndex = 0;
        int columnIndex = 0;
        // Starts at 0, so the first custom block is light green; getCellStyle(int) turns even
        // modes green and odd modes grey.
        int groundColorMode = 0;
        // 每次分隔区域都切换底色（颜色）
        for (DataModelFieldCollection group : dataModelCfg.getCollections()) {
            String number = group.getNumber();
            // A group without a number, or whose number maps to no DefaultDataFieldGroupEnum,
            // produces no columns. buildOrderedFieldLists skips the same groups, so the import
            // sees the same set of fields.
            if (null == number) {
                continue;
            }
            DefaultDataFieldGroupEnum groupEnum = DefaultDataFieldGroupEnum.getEnumByNumber(number);
            if (null == groupEnum) {
                continue;
            }
            // System block: only the number, org and description fields are emitted, whatever
            // their enable flag, in config order. Each one writes its apifield to row 4, its title
            // to row 5 and a property hint to row 6. Row 7 is left for the user's values.
            if (DefaultDataFieldGroupEnum.SYSTEM == groupEnum) {
                XSSFRow numberRow = getRow(sheet1, 4);
                XSSFRow titleRow = getRow(sheet1, 5);
                XSSFRow descRow = getRow(sheet1, 6);
                for (DataModelFieldCfg fieldCfg : group.getCollections()) {
                    if (!(ExtDataModelSystemFieldEnum.NUMBER.getNumber().equals(fieldCfg.getNumber())
                            || ExtDataModelSystemFieldEnum.ORG.getNumber().equals(fieldCfg.getNumber())
                            || ExtDataModelSystemFieldEnum.DESCRIPTION.getNumber().equals(fieldCfg.getNumber()))) {
                        continue;
                    }
                    // 构造API字段的单元格
                    XSSFCell numberCell = createCell(sheet1, numberRow, systemColumnIndex, getCellStyle(workbook, false, true));
                    numberCell.setCellValue(fieldCfg.getApifield());
                    // 构造字段描述的单元格
                    String realityName = fieldCfg.isRequired() ? ("*" + fieldCfg.getName()) : fieldCfg.getName();
                    XSSFCell titleCell = createCell(sheet1, titleRow, systemColumnIndex, getCellStyle(workbook, fieldCfg.isRequired(), true));
                    titleCell.setCellValue(realityName);
                    // 构造字段属性描述的单元格
                    XSSFCell descCell = createCell(sheet1, descRow, systemColumnIndex, getCellStyle(workbook, false, true));
                    descCell.setCellValue(getFieldPropDesc(fieldCfg));

                    // 这个必须放到循环的末尾，否则会把每列的位置后移
                    systemColumnIndex += 1;
                }
            } else {
                // Custom block: every enabled field of every non-system group takes the next free
                // column, continuing across groups. Fields of different groups therefore sit side
                // by side in rows 8–10, and user data starts at row 11.
                if (null == group.getCollections() || group.getCollections().isEmpty()) {
                    continue;
                }
                // Tracks whether this group emitted any column, so that a group whose fields are
                // all disabled does not advance the colour.
                boolean existEnableField = false;
                XSSFRow fieldNumberRow = getRow(sheet1, 8);
                XSSFRow filedTitleRow = getRow(sheet1, 9);
                XSSFRow fieldDescRow = getRow(sheet1, 10);
                for (DataModelFieldCfg fieldCfg : group.getCollections()) {
                    if (!fieldCfg.getEnable()) {
                        continue;
                    }
                    // 构造API字段的单元格
                    XSSFCell numberCell = createCell(sheet1, fieldNumberRow, columnIndex, getCellStyle(workbook, false, true, groundColorMode));
                    numberCell.setCellValue(fieldCfg.getApifield());
                    // 构造字段描述的单元格
                    String realityName = fieldCfg.isRequired() ? ("*" + fieldCfg.getName()) : fieldCfg.getName();
                    XSSFCell titleCell = createCell(sheet1, filedTitleRow, columnIndex, getCellStyle(workbook, fieldCfg.isRequired(), true, groundColorMode));
                    titleCell.setCellValue(realityName);
                    // 构造字段属性描述的单元格
                    XSSFCell descCell = createCell(sheet1, fieldDescRow, columnIndex, getCellStyle(workbook, false, true, groundColorMode));
                    descCell.setCellValue(getFieldPropDesc(fieldCfg));

                    // 这个必须放到循环的末尾，否则会把每列的位置后移
                    columnIndex += 1;

                    if (!existEnableField) {
                        existEnableField = true;
                    }
                }
                // Only level 0 and 1 groups advance the colour, so a deeper group takes the mode
                // its predecessor already advanced to. Example: level-1 group A with fields uses
                // mode 0 (green) and moves the mode to 1. Its level-2 child B uses mode 1 (grey)
                // and leaves it at 1. The next level-1 group C also uses mode 1 (grey) and moves
                // it to 2.
                if (group.getGroupLevel() < 2 && existEnableField) {
                    groundColorMode += 1;
                }
            }
        }
    }

    /**
     * 创建单元格
     *
     * @param sheet  工作簿
     * @param row    行
     * @param column 列号
     * @param style  单元格样式
     * @return 创建好的单元格
     */
    public static XSSFCell createCell(XSSFSheet sheet, XSSFRow row, int column, CellStyle style) {
        // Creates the cell at the column, replacing any existing cell there. It also sets the
        // column width to 6200 in POI's units of 1/256 of a character, about 24 characters, so
        // every column that holds a header ends up the same width.
        XSSFCell cell = row.createCell(column);
        cell.setCellStyle(style);
        sheet.setColumnWidth(column, 6200);
        return cell;
    }

    /**
     * 获取行
     *
     * @param sheet sheet工作簿
     * @param r     行号
     * @return 创建好的行
     */
    public static XSSFRow getRow(XSSFSheet sheet, int r) {
        // Returns the existing row or creates a new one. Rows 8–10 are fetched once per custom
        // group, and reusing them keeps the cells that earlier groups wrote; creating the row
        // again would replace it.
        XSSFRow row = sheet.getRow(r);
        if (row == null) {
            row = sheet.createRow(r);
        }
        return row;
    }

    /**
     * 获取单元格样式
     *
     * @param workbook      工作簿
     * @param isHighLight   是否高亮
     * @param isDefaultCell 是否默认单元格
     * @return 创建好的单元格样式
     */
    public static CellStyle getCellStyle(Workbook workbook, boolean isHighLight, boolean isDefaultCell) {
        // Passing null selects the colour overload, so default cells fall back to grey.
        return getCellStyle(workbook, isHighLight, isDefaultCell, null);
    }

    /**
     * 获取单元格样式
     *
     * @param workbook      工作簿
     * @param isHighLight   是否高亮
     * @param isDefaultCell 是否默认单元格
     * @param groundColorMode 底色模式（如0是绿色，1是灰色），采用取模判断的方式切换颜色
     * @return 创建好的单元格样式
     */
    public static CellStyle getCellStyle(Workbook workbook, boolean isHighLight, boolean isDefaultCell, int groundColorMode) {

        // An even mode gives light green. An odd mode passes null, which the next overload turns
        // into 25% grey when the cell is a default cell. For example, modes 0, 1 and 2 give green,
        // grey and green.
        HSSFColor.HSSFColorPredefined groundColor = groundColorMode % 2 == 0 ? HSSFColor.HSSFColorPredefined.LIGHT_GREEN : null;

        return getCellStyle(workbook, isHighLight, isDefaultCell, groundColor);
    }

    /**
     * 获取单元格样式
     *
     * @param workbook       工作簿
     * @param isHighLight    是否高亮
     * @param isDefaultCell  是否默认单元格
     * @param groundColor 底色（颜色）
     * @return 创建好的单元格样式
     */
    public static CellStyle getCellStyle(Workbook workbook, boolean isHighLight, boolean isDefaultCell, HSSFColor.HSSFColorPredefined groundColor) {
        // Every call creates a new style and, when highlighted, a new font; nothing is cached or
        // shared between cells.
        CellStyle cs = workbook.createCellStyle();
        // "default" is not a HorizontalAlignment constant, so getAlignment returns GENERAL.
        cs.setAlignment(getAlignment("default"));
        if (isHighLight) {
            Font font = workbook.createFont();
            font.setColor(IndexedColors.RED.getIndex());
            cs.setFont(font);
        }
        // Only default (header) cells are filled. Non-default cells, such as the model number cell
        // and the column defaults, stay unfilled whatever colour is passed.
        if (isDefaultCell) {
            if (null == groundColor) {
                groundColor = HSSFColor.HSSFColorPredefined.GREY_25_PERCENT;
            }
            cs.setFillForegroundColor(groundColor.getIndex());
            cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }

        // The "@" format marks the cell as text, and getCellValue checks for this to read numeric
        // cells back without date handling.
        cs.setDataFormat(workbook.createDataFormat().getFormat("@"));
        return cs;
    }

    /**
     * 获取对齐方式
     *
     * @param align 文字
     * @return 创建好的对齐格式
     */
    public static HorizontalAlignment getAlignment(String align) {
        // Upper-cases the name and looks up the enum constant. An unknown name, or null (which
        // fails on toUpperCase), returns GENERAL. For example, "left" gives LEFT and "default"
        // gives GENERAL.
        try {
            return HorizontalAlignment.valueOf(align.toUpperCase());
        } catch (Exception e) {
            return HorizontalAlignment.GENERAL;
        }

    }

    // ========== Excel导入业务方法 ==========

    /**
     * 校验Excel文件，返回解析后的数据（不落库）
     * <p>校验：表头行数 → 模型编码 → 模型加载 → 字段映射 → 数据解析 → 事件编码
     *
     * @param fileUrl  附件服务ID（如@xxxxxx.xlsx）
     * @param fileName 文件名
     * @return ExcelValidateResult 校验结果（DataModelCfg、eventData等）
     */
    public static ExcelValidateResult validateExcelFile(String fileUrl, String fileName) {
        // 读取Excel
        Workbook wb = readWorkbook(fileUrl);
        // Only the first sheet is read. getLastRowNum is the 0-based index of the last row, so a
        // value below 11 means no row can hold custom data, and the file is rejected before any
        // model lookup.
        Sheet sheet = wb.getSheetAt(0);

        // 行数校验：至少需要到数据起始行(index=11)
        if (sheet.getLastRowNum() < 11) {
            throw new KDBizException(new ErrorCode("", String.format(
                    ResManager.loadKDString("[%1$s] Excel文件格式不正确，缺少必要的标题行。", "FahAiEventDataMigrateUtil_15",
                            "fi-ai-business"), fileName)));
        }

        // 从第4行（模型编码）读取外部数据模型编码
        Row modelNumberRow = sheet.getRow(3);

        // Reads cell (3,0), the same cell buildWorkBook writes the model number to.
        String eventClassNumber = getCellValue(modelNumberRow.getCell(0));
        if (StringUtils.isEmpty(eventClassNumber)) {
            throw new KDBizException(new ErrorCode("", String.format(
                    ResManager.loadKDString("[%1$s] 未找到外部数据模型编码。", "FahAiEventDataMigrateUtil_16",
                            "fi-ai-business"), fileName)));
        }

        // 获取外部数据模型配置
        Long[] extDataModelIdHolder = new Long[1];
        // The one-element array receives the model id as a second return value; it stays null when
        // no matching model is found.
        DataModelCfg dataModelCfg = loadDataModelCfg(eventClassNumber, extDataModelIdHolder);
        if (dataModelCfg == null) {
            throw new KDBizException(new ErrorCode("", String.format(
                    ResManager.loadKDString("[%1$s] 未找到编码为%2$s的已发布新版外部数据模型，Excel导入仅支持新模型。", "FahAiEventDataMigrateUtil_17",
                            "fi-ai-business"), fileName, eventClassNumber)));
        }

        // 构建有序的字段列表（与Excel列顺序一致）
        List<DataModelFieldCfg> systemFields = new ArrayList<>(8);
        List<DataModelFieldCfg> customFields = new ArrayList<>(64);
        // Both lists follow the same selection rules as buildFieldData. parseDataRows still
        // matches columns by header text, so the lists act as lookups by apifield rather than as
        // column positions.
        buildOrderedFieldLists(dataModelCfg, systemFields, customFields);

        // 逐行读取数据
        JSONObject eventData = parseDataRows(sheet, dataModelCfg, systemFields, customFields);
        // parseDataRows returns null when no row from index 11 on holds a custom value, even if
        // row 7 has system values; this is reported as no valid data.
        if (eventData == null) {
            throw new KDBizException(new ErrorCode("", String.format(
                    ResManager.loadKDString("[%1$s] Excel文件中没有找到有效数据。", "FahAiEventDataMigrateUtil_18",
                            "fi-ai-business"), fileName)));
        }

        // 事件编码重复校验
        validateEventNumber(fileName, dataModelCfg, eventData);

        // Nothing has been saved yet; the result carries the file name, model config, event JSON
        // and model id to importExcelFiles.
        return new ExcelValidateResult(fileName, dataModelCfg, eventData, extDataModelIdHolder[0]);
    }

    /**
     * 校验事件编码是否重复
     * <p>如果数据库中存在相同编码的有效数据且已生成凭证，抛出异常；
     * <p>如果存在相同编码的数据但未生成凭证，允许导入并记录日志
     *
     * @param fileName      文件名（用于错误提示）
     * @param dataModelCfg  数据模型配置
     * @param eventData     解析后的事件数据JSON对象
     */
    private static void validateEventNumber(String fileName, DataModelCfg dataModelCfg, JSONObject eventData) {
        // 从eventData中获取事件编码
        String number = eventData.getString(ExtDataModelSystemFieldEnum.NUMBER.getNumber());
        if (StringUtils.isEmpty(number)) {
            // 没有编码则跳过校验
            return;
        }

        // 按模型的 masterid 查询（缺省时取模型id）
        Long modelMasterId = dataModelCfg.getMasterId() != null
                ? dataModelCfg.getMasterId()
                : dataModelCfg.getId();

        // Events are matched by the model's master id (or its own id when the master id is null),
        // by the same number and by status "1". Events stored under other model records that share
        // this master id are therefore found too.
        QFilter modelFilter = new QFilter("eventclass.masterid", QCP.equals, modelMasterId);
        QFilter numberFilter = new QFilter("number", QCP.equals, number);
        QFilter statusFilter = new QFilter("status", QCP.equals, "1");
        DynamicObjectCollection existingData = QueryServiceHelper.query("ai_event", "id,number",
                new QFilter[]{modelFilter, numberFilter, statusFilter});

        if (existingData == null || existingData.isEmpty()) {
            // 数据库中不存在，校验通过
            return;
        }

        // 数据库中存在，需要进一步检查是否已生成凭证
        List<Long> existIds = new ArrayList<>(existingData.size());
        for (DynamicObject obj : existingData) {
            existIds.add(obj.getLong("id"));
        }

        // 检查是否已生成凭证
        String billType = DataModelDaoImpl.getMetaEntityNumber(dataModelCfg.getNumber());
        // The tracker returns, for the existing event ids under the model's meta entity number, a
        // map from event id to voucher ids. An event id present as a key counts as having a
        // voucher.
        Map<Long, Set<Long>> billIdVoucherMap = FahAiTrackerDao.getBillIdAndVoucherIdsByTracker(billType, existIds);

        boolean hasVoucher = existIds.stream().anyMatch(billIdVoucherMap::containsKey);

        // Any existing event with a voucher blocks the whole file. Existing events without
        // vouchers only produce a log line, and the import goes on.
        if (hasVoucher) {
            throw new KDBizException(new ErrorCode("", String.format(
                    ResManager.loadKDString("[%1$s] 编码[%2$s]已生成凭证，不允许重复导入", "FahAiEventDataMigrateUtil_20",
                            "fi-ai-business"), fileName, number)));
        }

        // 数据库中存在但未生成凭证，允许导入并记录日志
        logger.info(String.format("[%s] 编码[%s]在数据库中已存在（未生成凭证），导入后旧数据将被标记为失效", fileName, number));
    }


    /**
     * 批量导入Excel文件列表
     *
     * @param fileUrls  附件服务ID列表（如@xxxxxx.xlsx）
     * @param fileNames 文件名列表
     * @return 每个文件的导入结果
     */
    public static List<FileImportResult> importExcelFiles(String[] fileUrls, String[] fileNames) {
        List<FileImportResult> results = new ArrayList<>();
        // Files are processed one at a time and independently. A failure in one file is logged,
        // recorded in its import log and added to the results, and the loop moves on to the next
        // file.
        for (int i = 0; i < fileUrls.length; i++) {
            String url = fileUrls[i];
            // Falls back to a generated name when names are missing or fewer than urls; for
            // example, the third file with no name becomes file_3.
            String name = (fileNames != null && i < fileNames.length) ? fileNames[i] : "file_" + (i + 1);
            // 创建处理中日志记录
            Long logId = ExtDataImportLogService.createProcessingLog(name);
            Long dataId = null;
            try {
                ExcelValidateResult vr = validateExcelFile(url, name);
                // 更新日志中的外部数据模型ID
                Long extDataModelId = vr.getExtDataModelId();
                ExtDataImportLogService.updateExtDataModel(logId, extDataModelId);
                // 预生成dataId，记录到日志
                dataId = DB.genLongId("ai_event");
                saveEventDataByOperate(vr.getDataModelCfg(), vr.getEventData(), dataId);
                // 更新日志状态为成功
                ExtDataImportLogService.updateSuccess(logId, extDataModelId, dataId);
                // Each successful file counts as one record, since a sheet produces a single
                // event.
                results.add(FileImportResult.success(name, 1, logId));
            } catch (Exception e) {
                logger.error(String.format("导入文件[%s]失败", name), e);
                // 未分配dataId时传入null
                ExtDataImportLogService.updateFailed(logId, dataId, e.getMessage());
                results.add(FileImportResult.fail(name, e.getMessage(), logId));
            }
        }
        return results;
    }

    /**
     * Chooses the POI reader from the text after the last dot of the attachment id: .xls gives
     * HSSFWorkbook, .xlsx gives XSSFWorkbook, and anything else is rejected. The match is
     * case-sensitive, so .XLSX is rejected as well. An id without a dot fails in substring, and
     * that error is wrapped as a KDBizException. The input stream is closed once the workbook is
     * built.
     */
    private static Workbook readWorkbook(String fileUrl) {
        String extStr = fileUrl.substring(fileUrl.lastIndexOf("."));

        FileService service = FileServiceFactory.getAttachmentFileService();
        try (InputStream is = service.getInputStream(fileUrl)) {
            if (".xls".equals(extStr)) {
                return new HSSFWorkbook(is);
            } else if (".xlsx".equals(extStr)) {
                return new XSSFWorkbook(is);
            }
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString("仅支持.xls和.xlsx格式的Excel文件。",
                    "FahAiEventDataMigrateUtil_14", "fi-ai-business")));
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }

    /**
     * 加载数据模型配置并验证是否为已发布新版模型
     *
     * @param modelNumber         模型编码
     * @param extDataModelIdHolder 输出参数：外部数据模型ID
     * @return DataModelCfg 模型配置，未找到返回null
     */
    public static DataModelCfg loadDataModelCfg(String modelNumber, Long[] extDataModelIdHolder) {
        // Uses the same four conditions as the picker in downLoadTemplate, plus the model number
        // read from the sheet.
        QFilter filter = new QFilter("number", QCP.equals, modelNumber)
                .and(new QFilter("status", QCP.equals, String.valueOf(StatusEnum.PUBLISHED.getCode())))
                .and(new QFilter("enable", QCP.equals, "1"))
                .and(new QFilter("latestversion", QCP.equals, "1"))
                .and(new QFilter("appversion", QCP.equals, String.valueOf(AppVersionEnum.NEW_APP.getCode())));

        DynamicObject modelObj = QueryServiceHelper.queryOne("fah_ext_datamodel", "id", filter.toArray());
        if (modelObj != null) {
            Long modelId = modelObj.getLong("id");
            // The holder is written only when a model was found and the array has room for it.
            if (extDataModelIdHolder != null && extDataModelIdHolder.length > 0) {
                extDataModelIdHolder[0] = modelId;
            }
            return DataModelDaoImpl.loadFromDBById(modelId).getKey();
        }
        return null;
    }

    /**
     * 构建有序的字段列表（与Excel列顺序一致）
     * <p>系统字段仅取number、org、description，按配置顺序；自定义字段按分组遍历启用的字段
     *
     * @param dataModelCfg  数据模型配置
     * @param systemFields  输出参数：有序的系统字段列表（number、org、description）
     * @param customFields  输出参数：有序的自定义字段列表（按分组遍历）
     */
    public static void buildOrderedFieldLists(DataModelCfg dataModelCfg,
                                               List<DataModelFieldCfg> systemFields, List<DataModelFieldCfg> customFields) {
        // System fields are taken whatever their enable flag, and custom fields only when enabled,
        // exactly as buildFieldData emits columns. Each list therefore holds the fields whose
        // apifields can appear in the template's header rows 4 and 8.
        for (DataModelFieldCollection group : dataModelCfg.getCollections()) {
            String number = group.getNumber();
            if (null == number) {
                continue;
            }
            DefaultDataFieldGroupEnum groupEnum = DefaultDataFieldGroupEnum.getEnumByNumber(number);
            if (groupEnum == null) {
                continue;
            }
            if (DefaultDataFieldGroupEnum.SYSTEM == groupEnum) {
                for (DataModelFieldCfg fieldCfg : group.getCollections()) {
                    String fieldNumber = fieldCfg.getNumber();
                    if (ExtDataModelSystemFieldEnum.NUMBER.getNumber().equals(fieldNumber)
                            || ExtDataModelSystemFieldEnum.ORG.getNumber().equals(fieldNumber)
                            || ExtDataModelSystemFieldEnum.DESCRIPTION.getNumber().equals(fieldNumber)) {
                        systemFields.add(fieldCfg);
                    }
                }
            } else {
                if (group.getCollections() != null) {
                    for (DataModelFieldCfg fieldCfg : group.getCollections()) {
                        if (fieldCfg.getEnable()) {
                            customFields.add(fieldCfg);
                        }
                    }
                }
            }
        }
    }

    /**
     * 构建系统字段 apifield → number 映射
     * <p>从数据模型配置中提取系统分组的number、org、description字段，建立 apifield → number 的映射。
     *
     * @param dataModelCfg 数据模型配置
     * @return apifield → number 映射
     */
    public static Map<String, String> buildSysFieldApifieldMap(DataModelCfg dataModelCfg) {
        // System fields without an apifield are left out because no header cell could match them.
        // A later duplicate apifield overwrites the earlier entry.
        Map<String, String> map = new HashMap<>(4);
        for (DataModelFieldCollection group : dataModelCfg.getCollections()) {
            String number = group.getNumber();
            if (number == null) {
                continue;
            }
            DefaultDataFieldGroupEnum groupEnum = DefaultDataFieldGroupEnum.getEnumByNumber(number);
            if (groupEnum == DefaultDataFieldGroupEnum.SYSTEM) {
                for (DataModelFieldCfg fieldCfg : group.getCollections()) {
                    String fieldNumber = fieldCfg.getNumber();
                    if ((ExtDataModelSystemFieldEnum.NUMBER.getNumber().equals(fieldNumber)
                            || ExtDataModelSystemFieldEnum.ORG.getNumber().equals(fieldNumber)
                            || ExtDataModelSystemFieldEnum.DESCRIPTION.getNumber().equals(fieldNumber))
                            && !StringUtils.isEmpty(fieldCfg.getApifield())) {
                        map.put(fieldCfg.getApifield(), fieldNumber);
                    }
                }
            }
        }
        return map;
    }

    /**
     * 逐行读取Excel数据并转换为业务事件JSON
     * <p>Excel结构：
     * <ul>
     *   <li>系统字段区：表头行4匹配apifield，数据行7（整个sheet共用一行系统数据）</li>
     *   <li>自定义字段区：表头行8匹配apifield，数据从行11起（首行提供单据头字段，可多行分录）</li>
     *   <li>注意：行号与单元格值使用0-based坐标（POI约定），非Excel界面显示的1-based行号。</li>
     * </ul>
     * <p>每个自定义字段通过 DataModelFieldCfg.apifield 匹配表头行列，
     * 根据分组层级（groupLevel）构建嵌套分录结构。
     *
     * @param sheet          工作表（第1个sheet）
     * @param dataModelCfg   数据模型配置
     * @param systemFields   有序的系统字段列表（number、org、description）
     * @param customFields   有序的自定义字段列表（按分组遍历）
     * @return 构建好的JSONObject；若Excel无有效数据返回null
     */
    public static JSONObject parseDataRows(Sheet sheet, DataModelCfg dataModelCfg,
                                     List<DataModelFieldCfg> systemFields, List<DataModelFieldCfg> customFields) {
        // 预构建系统字段 apifield → DataModelFieldCfg 查找表
        Map<String, DataModelFieldCfg> sysApifieldLookup = new HashMap<>(systemFields.size());
        // Lookups are keyed by apifield, the text written in header rows 4 and 8, so columns are
        // matched by header content. A user may reorder or drop columns and the values still reach
        // the right fields.
        for (DataModelFieldCfg f : systemFields) {
            sysApifieldLookup.put(f.getApifield(), f);
        }

        // ========== 系统字段：通过系统表头行(4)匹配 apifield ==========
        // 构建 列索引 → DataModelFieldCfg 映射（系统字段表头以表头行列为准，列可能跳跃）
        Map<Integer, DataModelFieldCfg> sysColFieldMap = new LinkedHashMap<>();
        Row sysApifieldRow = sheet.getRow(4);
        if (sysApifieldRow != null) {
            // getLastCellNum is one past the last cell, so the loop makes one extra pass that
            // reads a null cell and skips it. For a row without cells it returns -1 and the loop
            // does not run.
            for (int c = 0; c <= sysApifieldRow.getLastCellNum(); c++) {
                String apifield = getCellValue(sysApifieldRow.getCell(c));
                if (!StringUtils.isEmpty(apifield) && sysApifieldLookup.containsKey(apifield)) {
                    sysColFieldMap.put(c, sysApifieldLookup.get(apifield));
                }
            }
        }

        // ========== 自定义字段：通过自定义表头行(8)匹配 apifield(分组内) ==========
        // 先构建 apifield → 所属DataModelFieldCollection 的映射（供行数据合并阶段判断头/体区域）
        Map<String, DataModelFieldCollection> apifieldGroupMap = new LinkedHashMap<>();
        // Maps every enabled custom field's apifield to its group. If two groups share an
        // apifield, the later group wins, and the matched header column is attributed to that
        // group.
        for (DataModelFieldCollection group : dataModelCfg.getCollections()) {
            String number = group.getNumber();
            if (number == null || DefaultDataFieldGroupEnum.getEnumByNumber(number) == DefaultDataFieldGroupEnum.SYSTEM
                    || group.getCollections() == null) {
                continue;
            }
            for (DataModelFieldCfg fieldCfg : group.getCollections()) {
                if (fieldCfg.getEnable() && !StringUtils.isEmpty(fieldCfg.getApifield())) {
                    apifieldGroupMap.put(fieldCfg.getApifield(), group);
                }
            }
        }
        // 构建 apifield → DataModelFieldCfg 查找表
        Map<String, DataModelFieldCfg> custApifieldLookup = new HashMap<>(customFields.size());
        for (DataModelFieldCfg f : customFields) {
            custApifieldLookup.put(f.getApifield(), f);
        }
        // 从Excel表头行（8）匹配 apifield → 构建 列索引 → DataModelFieldCfg 映射
        Map<Integer, DataModelFieldCfg> custColFieldMap = new LinkedHashMap<>();
        // Records the group of each matched column, so later steps can split a row into head
        // values and per-entry values by column.
        Map<Integer, DataModelFieldCollection> custColGroupMap = new LinkedHashMap<>();
        Row custApifieldRow = sheet.getRow(8);
        if (custApifieldRow != null) {
            for (int c = 0; c <= custApifieldRow.getLastCellNum(); c++) {
                String apifield = getCellValue(custApifieldRow.getCell(c));
                if (!StringUtils.isEmpty(apifield) && custApifieldLookup.containsKey(apifield)) {
                    custColFieldMap.put(c, custApifieldLookup.get(apifield));
                    custColGroupMap.put(c, apifieldGroupMap.get(apifield));
                }
            }
        }

        // ========== 构造system字段数据（整个sheet共用一行系统数据）==========
        // 读取数据行7（系统字段值行），按表头列映射取值
        Row sysDataRow = sheet.getRow(7);
        // System values come only from row 7, however many data rows follow. They are stored under
        // the field's number rather than its apifield, at the root of the event JSON.
        JSONObject sysFieldData = new JSONObject(new java.util.LinkedHashMap<>());
        if (sysDataRow != null) {
            for (Map.Entry<Integer, DataModelFieldCfg> entry : sysColFieldMap.entrySet()) {
                String cellValue = getCellValue(sysDataRow.getCell(entry.getKey()));
                if (!StringUtils.isEmpty(cellValue)) {
                    sysFieldData.put(entry.getValue().getNumber(), convertCellValue(cellValue, entry.getValue()));
                }
            }
        }
        // 按 组Number 建立 groupNumber → 列索引列表 映射
        Map<String, List<Integer>> groupCols = new LinkedHashMap<>();
        // Lists, per group number, that group's matched columns in header order. These lists
        // decide which columns are read together and the order in which groups are visited later.
        for (Map.Entry<Integer, DataModelFieldCollection> entry : custColGroupMap.entrySet()) {
            DataModelFieldCollection grp = entry.getValue();
            if (grp != null) {
                groupCols.computeIfAbsent(grp.getNumber(), k -> new ArrayList<>()).add(entry.getKey());
            }
        }

        // 自定义数据最大列号（用于空行判断）
        int custTotalCols = custColFieldMap.isEmpty() ? 0
                : custColFieldMap.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;

        // 只扫描自定义字段的数据行（行8~10为表头行，数据从行11起）
        List<Map<Integer, Object>> allRowsData = new ArrayList<>();
        // custTotalCols is one past the highest matched column: matched columns 0, 2 and 5 give 6,
        // so isEmptyRow checks columns 0–5, including unmatched ones. With no matched column it is
        // 0, every row counts as empty, and the method returns null.
        for (int i = 11; i <= sheet.getLastRowNum(); i++) {
            Row dataRow = sheet.getRow(i);
            if (dataRow == null || isEmptyRow(dataRow, custTotalCols)) {
                continue;
            }
            // 按自定义字段表头匹配：遍历 表头列位置 → 取同一列的数据值 → 转换类型
            Map<Integer, Object> rowData = new LinkedHashMap<>();
            for (Map.Entry<Integer, DataModelFieldCfg> entry : custColFieldMap.entrySet()) {
                String cellValue = getCellValue(dataRow.getCell(entry.getKey()));
                if (!StringUtils.isEmpty(cellValue)) {
                    rowData.put(entry.getKey(), convertCellValue(cellValue, entry.getValue()));
                }
            }
            // A value that fails conversion, such as 1.5 in an Int column, is stored as null. It
            // still makes the row count as present, but every later step that copies values skips
            // nulls.
            if (!rowData.isEmpty()) {
                allRowsData.add(rowData);
            }
        }
        // null tells validateExcelFile that the file holds no custom data.
        if (allRowsData.isEmpty()) {
            return null;
        }

        // 构建 JSON 根节点
        JSONObject eventJson = new JSONObject(new java.util.LinkedHashMap<>());
        // 写入外部数据模型编码
        eventJson.put("eventclass", dataModelCfg.getNumber());
        // 将system字段根据表头列映射放入eventJson（避免依赖顺序：数据行value列位置可能跳跃）
        eventJson.putAll(sysFieldData);

        // 构建 data_tag
        JSONObject dataJson = new JSONObject(new java.util.LinkedHashMap<>());
        // savedefault 固定为 true
        dataJson.put("savedefault", Boolean.TRUE);

        // ========== 1. 从第一行数据提取抬头字段 ==========
        Map<Integer, Object> firstRow = allRowsData.get(0);
        // Head fields are read from the first data row only; head values on later rows are
        // ignored. Unlike system values at the root, they go into data_tag under their apifield.
        for (Map.Entry<String, List<Integer>> grpEntry : groupCols.entrySet()) {
            // A group's type is read from the group of its first column; every column in one
            // groupCols list belongs to that group by construction.
            DataModelFieldCollection grp = custColGroupMap.get(grpEntry.getValue().get(0));
            if (grp != null && grp.getGroupType() == DefaultDataFieldGroupEnum.HEAD) {
                for (int col : grpEntry.getValue()) {
                    Object val = firstRow.get(col);
                    if (val != null) {
                        dataJson.put(custColFieldMap.get(col).getApifield(), val);
                    }
                }
            }
        }

        // ========== 2. 构建分录树结构 ==========
        // 收集 ENTRY 型分组，按 groupLevel 升序排序
        List<DataModelFieldCollection> entryGroups = new ArrayList<>();
        for (Map.Entry<String, List<Integer>> grpEntry : groupCols.entrySet()) {
            DataModelFieldCollection grp = custColGroupMap.get(grpEntry.getValue().get(0));
            if (grp != null && grp.getGroupType() == DefaultDataFieldGroupEnum.ENTRY) {
                entryGroups.add(grp);
            }
        }
        // Ascending level means that, within one row, a parent group is handled before its child
        // groups. A new or reused parent entry is therefore current before its children attach to
        // it.
        entryGroups.sort((a, b) -> Integer.compare(a.getGroupLevel(), b.getGroupLevel()));

        // 创建 level 0/1 的 JSONArray（顶级分录，直接放 dataJson）
        // 以 group.getNumber()（长编码）为 key
        Map<String, JSONArray> topEntryArrays = new java.util.LinkedHashMap<>();
        // Level 0 and 1 entry groups get an array in data_tag under their short number. The map
        // keys the same array by long number for lookups while rows are processed.
        for (DataModelFieldCollection grp : entryGroups) {
            if (grp.getGroupLevel() < 2) {
                JSONArray arr = new JSONArray();
                String shortNum = DataModelUtils.getNumber(grp.getNumber());
                dataJson.put(shortNum, arr);
                topEntryArrays.put(grp.getNumber(), arr);
            }
        }

        // 识别非叶子 ENTRY 节点：作为其他分录父路径出现的节点
        Set<String> nonLeafEntries = new HashSet<>();
        // A group is non-leaf when some entry group at level 2 or deeper names it as parent. Only
        // non-leaf groups merge repeated rows; leaves add one entry for every row with data.
        for (DataModelFieldCollection grp : entryGroups) {
            if (grp.getGroupLevel() >= 2) {
                nonLeafEntries.add(DataModelUtils.getParentLongNumber(grp.getNumber()));
            }
        }

        // 当前分录映射：以长编码为 key，追踪当前活跃的分录对象（新建/复用）
        Map<String, JSONObject> currentEntryMap = new HashMap<>();
        // 累计有效值映射：以长编码为 key，记录非叶子分录组从最后新建行以来的累计字段值
        Map<String, Map<String, Object>> effectiveValues = new HashMap<>();

        // ========== 3. 遍历数据行构建分录 ==========
        for (Map<Integer, Object> rowData : allRowsData) {
            // Every entry group is visited for every data row in level order; a group whose
            // columns are all blank on a row adds nothing for that row.
            for (DataModelFieldCollection grp : entryGroups) {
                String longNum = grp.getNumber();
                List<Integer> cols = groupCols.get(longNum);
                if (cols == null || cols.isEmpty()) {
                    continue;
                }

                // 收集本行该分录组的字段值
                Map<String, Object> rowValues = new LinkedHashMap<>();
                for (int col : cols) {
                    Object val = rowData.get(col);
                    if (val != null) {
                        rowValues.put(custColFieldMap.get(col).getApifield(), val);
                    }
                }

                boolean hasData = !rowValues.isEmpty();
                boolean isLeaf = !nonLeafEntries.contains(longNum);

                // Example for a non-leaf group with fields a and b. Row 1 with a=1 creates an
                // entry. Row 2 with a=1 and b=X reuses it and adds b. Row 3 with a=2 creates a new
                // entry. Row 4 with a and b blank changes nothing. Only fields present in both the
                // stored values and the row are compared, so a field seen for the first time never
                // forces a new entry.
                if (!isLeaf) {
                    // ===== 非叶子分录组：字段值变化时新建，否则复用当前分录 =====
                    if (!hasData) {
                        continue;
                    }
                    Map<String, Object> prevEffective = effectiveValues.get(longNum);
                    boolean needNew = (prevEffective == null);
                    if (!needNew) {
                        // 比较共有字段值
                        for (Map.Entry<String, Object> e : rowValues.entrySet()) {
                            Object prev = prevEffective.get(e.getKey());
                            if (prev != null && !prev.equals(e.getValue())) {
                                needNew = true;
                                break;
                            }
                        }
                    }
                    if (needNew) {
                        JSONObject newEntry = new JSONObject(new java.util.LinkedHashMap<>());
                        newEntry.putAll(rowValues);
                        if (grp.getGroupLevel() < 2) {
                            topEntryArrays.get(longNum).add(newEntry);
                        } else {
                            // A deeper non-leaf entry first makes sure its parent exists, creating
                            // an empty one if needed, and then attaches to the parent's current
                            // entry.
                            ensureParentEntry(longNum, entryGroups, currentEntryMap, topEntryArrays, effectiveValues);
                            attachSubEntry(longNum, newEntry, currentEntryMap);
                        }
                        currentEntryMap.put(longNum, newEntry);
                        effectiveValues.put(longNum, new HashMap<>(rowValues));
                        // 清除本组的后代状态（确保后续下级行触发新分录）
                        String prefix = longNum + '|';
                        for (DataModelFieldCollection descGrp : entryGroups) {
                            String descNum = descGrp.getNumber();
                            if (descNum.startsWith(prefix)) {
                                currentEntryMap.remove(descNum);
                                effectiveValues.remove(descNum);
                            }
                        }
                    } else {
                        // 继承：补充当前分录缺失的字段值，并更新 effectiveValues
                        JSONObject current = currentEntryMap.get(longNum);
                        if (current != null) {
                            for (Map.Entry<String, Object> e : rowValues.entrySet()) {
                                current.putIfAbsent(e.getKey(), e.getValue());
                            }
                        }
                        // prevEffective accumulates values across reused rows, so a value first
                        // seen on a later row takes part in comparisons from then on.
                        prevEffective.putAll(rowValues);
                    }
                    continue;
                }

                // ===== 叶子分录组：每行有数据即独立分录 =====
                if (!hasData) {
                    // 本行本叶子无数据：不新建任何分录
                    continue;
                }

                // 有数据：确保上级父节点存在
                if (grp.getGroupLevel() >= 2) {
                    // A leaf at level 2 or deeper needs its parent chain. When no earlier row
                    // supplied values for the parent, an empty parent entry is created so the leaf
                    // still has a place to attach.
                    ensureParentEntry(longNum, entryGroups, currentEntryMap, topEntryArrays, effectiveValues);
                }

                // 有数据：新建本叶子分录
                JSONObject newEntry = new JSONObject(new java.util.LinkedHashMap<>());
                newEntry.putAll(rowValues);
                // Level 0 and 1 leaves go straight into their top-level array; for example, three
                // rows with values in a level-1 leaf give three array elements.
                if (grp.getGroupLevel() < 2) {
                    topEntryArrays.get(longNum).add(newEntry);
                } else {
                    attachSubEntry(longNum, newEntry, currentEntryMap);
                }
                currentEntryMap.put(longNum, newEntry);
                // 注意：叶子分录组不用 effectiveValues（无后代需要继承字段值）
            }
        }

        // 将分录结构写入 data_tag
        eventJson.put("data_tag", dataJson);

        return eventJson;
    }

    /**
     * 将子分录添加到父分录的数组中，父分录不存在时不添加
     *
     * @param longNum            当前分录组的长编码（以 '|' 分隔层级）
     * @param entry              当前分录
     * @param currentEntryMap    当前活跃分录映射（以长编码为 key）
     */
    private static void attachSubEntry(String longNum, JSONObject entry, Map<String, JSONObject> currentEntryMap) {
        // 获取父长编码
        String parentLongNum = DataModelUtils.getParentLongNumber(longNum);
        // The child joins the parent group's current entry, which is the one most recently created
        // or reused. Children are collected in an array under the child's short number, created on
        // first use. When the parent has no current entry, the child is not added anywhere.
        JSONObject parentEntry = currentEntryMap.get(parentLongNum);
        if (parentEntry != null) {
            // 从长编码末尾获取简短编码用于 JSON key
            String shortNum = DataModelUtils.getNumber(longNum);
            JSONArray subArray = parentEntry.getJSONArray(shortNum);
            if (subArray == null) {
                subArray = new JSONArray();
                parentEntry.put(shortNum, subArray);
            }
            subArray.add(entry);
        }
    }

    /**
     * 确保指定分录组对应的父节点存在，若不存在则新建空父分录（递归处理更深层级）
     *
     * @param longNum            当前分录组的长编码
     * @param entryGroups        所有 ENTRY 型分组列表
     * @param currentEntryMap    当前活跃分录映射
     * @param topEntryArrays     顶层（level 0/1）分录数组映射
     * @param effectiveValues    累计有效值映射
     */
    private static void ensureParentEntry(String longNum,
                                          List<DataModelFieldCollection> entryGroups,
                                          Map<String, JSONObject> currentEntryMap,
                                          Map<String, JSONArray> topEntryArrays,
                                          Map<String, Map<String, Object>> effectiveValues) {
        // 直接从长编码截取父路径
        String parentLongNum = DataModelUtils.getParentLongNumber(longNum);
        // Stops when getParentLongNumber returns the number unchanged, which means there is no
        // parent, or when the parent already has a current entry.
        if (parentLongNum.equals(longNum)
                || currentEntryMap.containsKey(parentLongNum)) {
            return;
        }

        // 查找父节点的DataModelFieldCollection，用于判断 groupLevel
        DataModelFieldCollection parentGrp = entryGroups.stream()
                .filter(g -> g.getNumber().equals(parentLongNum))
                .findFirst().orElse(null);
        // A parent that is not an entry group with matched columns in this sheet gets no entry,
        // and the caller's attachSubEntry then finds no parent.
        if (parentGrp == null) {
            return;
        }

        // 递归确保父节点的父节点存在
        if (parentGrp.getGroupLevel() >= 2) {
            // Recursion climbs until it reaches a level 0/1 ancestor or an existing current entry.
            // It then creates the missing empty entries from the top down, so each new entry can
            // attach to the one above it.
            ensureParentEntry(parentLongNum, entryGroups, currentEntryMap,
                    topEntryArrays, effectiveValues);
        }

        // 创建空父分录（仅作为容器让子分录通过 attachSubEntry 挂载）
        JSONObject emptyParent = new JSONObject(new java.util.LinkedHashMap<>());
        if (parentGrp.getGroupLevel() < 2) {
            topEntryArrays.get(parentLongNum).add(emptyParent);
        } else {
            attachSubEntry(parentLongNum, emptyParent, currentEntryMap);
        }
        currentEntryMap.put(parentLongNum, emptyParent);
        // An empty values map, rather than null, makes the next row with values for this parent
        // reuse this empty entry and fill it via putIfAbsent, instead of starting another entry.
        effectiveValues.put(parentLongNum, new HashMap<>());
    }

    /**
     * Turns the parsed event JSON into one ai_event record and saves it through the save
     * operation, whose validation errors are collected below. Returns the id that was preset from
     * dataId.
     */
    public static Long saveEventDataByOperate(DataModelCfg dataModelCfg, JSONObject eventData, long dataId) {

        if (eventData == null) {
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString("导入数据为空",
                    "FahAiEventDataMigrateUtil_12", "fi-ai-business")));
        }

        // 获取外部数据模型的 ID
        String modelNumber = dataModelCfg.getNumber();
        // The model is looked up again by number to get its id and version number. The event
        // records that version and references the model loaded as ai_eventclass.
        DynamicObject eventClassInfo = DataModelDaoImpl.queryDataModelByNumberCommon(modelNumber);
        if (eventClassInfo == null) {
            throw new KDBizException(new ErrorCode("", String.format(
                    ResManager.loadKDString("未找到编码为%1$s的外部数据模型。", "FahAiEventDataMigrateUtil_21",
                            "fi-ai-business"), modelNumber)));
        }
        Long eventClassId = eventClassInfo.getLong("id");
        int versionNum = eventClassInfo.getInt("versionnum");

        DynamicObject eventClassDynObj = BusinessDataServiceHelper.loadSingle(eventClassId, "ai_eventclass");

        // 根据组织编码查询组织ID
        String orgCode = eventData.getString("org");
        Long orgId = null;
        // An unknown org number is only logged: the event is saved without an org and the import
        // still succeeds.
        if (!StringUtils.isEmpty(orgCode)) {
            DynamicObject orgDyn = QueryServiceHelper.queryOne("bos_org", "id",
                    new QFilter("number", QCP.equals, orgCode).toArray());
            if (orgDyn != null) {
                orgId = orgDyn.getLong("id");
            } else {
                logger.warn(String.format("未找到编码为[%s]的组织", orgCode));
            }
        }

        DynamicObject dynObj = BusinessDataServiceHelper.newDynamicObject("ai_event");
        dynObj.set("id", dataId);
        dynObj.set("eventclass", eventClassDynObj);
        dynObj.set("versionnum", versionNum);
        // Fixed values for imported events: status 1 (the status validateEventNumber searches
        // for), paging set to the commit status, and a localized source label for manual import.
        dynObj.set("status", "1");
        dynObj.set("paging", EventPagingEnum.COMMIT.getStatus());
        dynObj.set("sourcesys", ResManager.loadKDString("手工导入", "FahAiEventDataMigrateUtil_23", "fi-ai-business"));
        // 设置编码
        String number = eventData.getString("number");
        if (!StringUtils.isEmpty(number)) {
            dynObj.set("number", number);
        }
        // 设置组织ID
        if (orgId != null) {
            dynObj.set("org_id", orgId);
        }
        // 设置描述
        String desc = eventData.getString("description");
        if (!StringUtils.isEmpty(desc)) {
            dynObj.set("description", desc);
        }
        // 设置 data_tag（嵌套 JSON 结构）
        Object dataObj = eventData.get("data_tag");
        // data_tag is stored as a JSON string, so the nested head and entry structure built by
        // parseDataRows is serialized as it stands.
        if (dataObj instanceof JSONObject) {
            dynObj.set("data_tag", ((JSONObject) dataObj).toJSONString());
        } else if (dataObj != null) {
            dynObj.set("data_tag", dataObj.toString());
        }
        // 调用 save 操作写入数据
        DynamicObject[] saveArray = new DynamicObject[]{dynObj};
        OperationResult opResult = OperationServiceHelper.executeOperate("save",
                "ai_event", saveArray);
        if (!opResult.isSuccess()) {
            String errMsg = opResult.getMessage();
            // When the result has no message, the validation error messages are joined with "; "
            // to form one. If that is also empty, a generic save-failed text is used.
            if (StringUtils.isEmpty(errMsg) && opResult.getValidateResult() != null) {
                errMsg = (String) opResult.getValidateResult().getValidateErrors().stream()
                        .map(r -> ((AbstractOperationResult) r).getMessage())
                        .collect(Collectors.joining("; "));
            }
            throw new KDBizException(new ErrorCode("", StringUtils.isEmpty(errMsg)
                    ? ResManager.loadKDString("保存操作失败", "FahAiEventDataMigrateUtil_22",
                    "fi-ai-business") : errMsg));
        }
        return dynObj.getLong("id");
    }

    /**
     * Checks columns 0 to colCount-1 through getCellValue, so blank cells, error cells and cells
     * holding only spaces all count as empty; colCount 0 makes every row empty.
     */
    public static boolean isEmptyRow(Row row, int colCount) {
        for (int j = 0; j < colCount; j++) {
            if (!StringUtils.isEmpty(getCellValue(row.getCell(j)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts any cell to a trimmed string and returns an empty string for null, blank or error
     * cells, so callers need only an isEmpty check.
     */
    public static String getCellValue(Cell cell) {
        if (cell == null) {
            return "";
        }
        switch (cell.getCellType()) {
            case STRING:
                return cell.getStringCellValue().trim();
            case NUMERIC:
                String formatStr = cell.getCellStyle() != null ? cell.getCellStyle().getDataFormatString() : "";
                // Numeric cells under the template's text format skip the date check. Whole
                // numbers lose the decimal point and other values drop trailing zeros: 12.0 gives
                // 12 and 1.50 gives 1.5.
                if ("@".equals(formatStr)) {
                    double numVal = cell.getNumericCellValue();
                    if (numVal == Math.floor(numVal) && !Double.isInfinite(numVal)) {
                        return String.valueOf((long) numVal);
                    }
                    return BigDecimal.valueOf(numVal).stripTrailingZeros().toPlainString();
                }

                // Numeric cells with a date format become yyyy-MM-dd text, whatever date format
                // the field is configured with.
                if (DateUtil.isCellDateFormatted(cell)) {
                    return new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
                }
                double numVal = cell.getNumericCellValue();
                if (numVal == Math.floor(numVal) && !Double.isInfinite(numVal)) {
                    return String.valueOf((long) numVal);
                }
                return BigDecimal.valueOf(numVal).stripTrailingZeros().toPlainString();
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            // A formula with a text result returns that text. For a numeric result
            // getStringCellValue throws, and the number is formatted as for numeric cells above:
            // 3 gives 3.
            case FORMULA:
                try {
                    return cell.getStringCellValue().trim();
                } catch (Exception e) {
                    double formulaVal = cell.getNumericCellValue();
                    if (formulaVal == Math.floor(formulaVal) && !Double.isInfinite(formulaVal)) {
                        return String.valueOf((long) formulaVal);
                    }
                    return BigDecimal.valueOf(formulaVal).stripTrailingZeros().toPlainString();
                }
            default:
                return "";
        }
    }

    /**
     * 根据字段配置的数据类型转换Excel字符串值
     *
     * @param cellValue Excel单元格字符串值
     * @param fieldCfg  字段配置
     * @return 转换后的对象
     */
    public static Object convertCellValue(String cellValue, DataModelFieldCfg fieldCfg) {
        // Empty text gives null.
        if (StringUtils.isEmpty(cellValue)) {
            return null;
        }
        switch (fieldCfg.getDataType()) {
            // Int accepts whole-number text only: "12" gives 12L, while "12.5" gives null.
            case Int:

                try {
                    return Long.valueOf(cellValue);
                } catch (NumberFormatException e) {
                    return null;
                }
            // Decimal accepts any text BigDecimal can parse; "abc" gives null.
            case Decimal:

                try {
                    return new BigDecimal(cellValue);
                } catch (NumberFormatException e) {
                    return null;
                }
            // Bool gives true for the localized 是, or for Y or true in any case. Any other text,
            // such as N or 否, gives false rather than null.
            case Bool:

                return ResManager.loadKDString("是", "FahAiEventDataMigrateUtil_13", "fi-ai-business").equals(cellValue)
                        || "Y".equalsIgnoreCase(cellValue)
                        || "true".equalsIgnoreCase(cellValue);
            // Text, bill numbers and every other type, including dates and base data codes, stay
            // as the trimmed cell text.
            case String:
            case BillNo:
            default:
                return cellValue;
        }
    }

    /**
     * 获取字段属性描述
     *
     * @param fieldCfg 字段属性
     * @return 属性描述
     */
    public static String getFieldPropDesc(DataModelFieldCfg fieldCfg) {
        // Builds the hint written into description rows 6 and 10 of the template. A null field or
        // type, and any type without a case, give an empty string.
        String strMsg;
        if (null == fieldCfg || null == fieldCfg.getDataType()) {
            return "";
        }
        switch (fieldCfg.getDataType()) {
            case String:
            case BillNo:
                strMsg = String.format(ResManager.loadKDString("最多不超过%s个字符", "FahAiEventDataMigrateUtil_4", "fi-ai-business"),
                        fieldCfg.getPropValue(FieldPropEnum.MAXLENGTH, 1));
                break;
            case Int:
                strMsg = String.format(ResManager.loadKDString("请填写整数，不允许填写小数", "FahAiEventDataMigrateUtil_7", "fi-ai-business"));
                break;
            case Decimal:
                strMsg = String.format(ResManager.loadKDString("请填写数字，最大不超过%s位小数", "FahAiEventDataMigrateUtil_8", "fi-ai-business"),
                        fieldCfg.getPropValue(FieldPropEnum.SCALE, 1));
                break;
            case Bool:
                // The boolean hint follows the request language: Chinese users are asked for 是 or
                // 否, and others for Y/N. convertCellValue accepts both forms.
                if (Lang.zh_CN.equals(RequestContext.get().getLang())) {
                    strMsg = String.format(ResManager.loadKDString("请填写：是或否", "FahAiEventDataMigrateUtil_5", "fi-ai-business"));
                } else {
                    strMsg = String.format(ResManager.loadKDString("请填写：【Y/N】", "FahAiEventDataMigrateUtil_6", "fi-ai-business"));
                }
                break;
            case BaseProp:
                strMsg = String.format(ResManager.loadKDString("请填写基础资料编码", "FahAiEventDataMigrateUtil_2", "fi-ai-business"));
                break;
            case AssistProp:
                strMsg = String.format(ResManager.loadKDString("请填写辅助资料编码", "FahAiEventDataMigrateUtil_3", "fi-ai-business"));
                break;
            case Date:
                // The date hint shows the field's format property, with yyyy-MM-dd passed as the
                // second argument to getPropValue. Dates typed into the text-formatted template
                // stay text and are passed on unparsed.
                strMsg = String.format(ResManager.loadKDString("请填写日期，日期格式为：%s", "FahAiEventDataMigrateUtil_9", "fi-ai-business"), fieldCfg.getPropValue(FieldPropEnum.DATEFORMAT, "yyyy-MM-dd"));
                break;
            default:
                strMsg = "";
        }
        return strMsg;
    }

}
