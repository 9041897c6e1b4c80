/*
 * Moves mapping schemes between systems through an Excel workbook with one sheet each for heads,
 * multi-language names and organization assignments. Export loads rows by id, replaces referenced
 * ids with business numbers and writes each set beneath three header rows. Import reads the same
 * sheets from row index 3 until the first empty row and turns numbers back into local ids. It
 * gathers blocking errors, and per-map-type warnings in a thread cache. Only when no error exists
 * does it replace same-numbered map types and insert everything in one new transaction.
 */
package kd.fi.v2.fah.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.OperateOptionUtils;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.FahMapTypeFieldEnum;
import kd.fi.v2.fah.constant.enums.MapTypeOrgField;
import kd.fi.v2.fah.constant.enums.MultiLangField;
import kd.fi.v2.fah.converters.basedata.IDConverterHelper;
import kd.fi.v2.fah.dto.MapTypeHeadDTO;
import kd.fi.v2.fah.dto.MapTypeMultiLangDTO;
import kd.fi.v2.fah.dto.MapTypeOrgDTO;
import kd.fi.v2.fah.models.context.FahMapTypeImportResult;
import kd.fi.v2.fah.poi.FahPOIHelper;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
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

/**
 * 映射方案迁移
 */
public class FahMapTypeMigrateUtils {

    private static final Log logger = LogFactory.getLog(FahMapTypeMigrateUtils.class);

    /**
     * Import looks each sheet up by this exact name, so renaming it makes files written before the
     * change unreadable.
     */
    private static final String mapTypeDataSheetName = "mapType";

    private static final String mapTypeMultiLangSheetName = "multiLang";

    private static final String mapTypeOrgSheetName = "org";

    /**
     * Zero-based index of the first data row; rows 0 to 2 hold the note, field numbers and titles.
     * Export writes from it too.
     */
    private static final int startRowIndex = 3;

    /**
     * Fifteen placeholders bound by position from MapTypeHeadDTO.getParams, so that array must
     * follow this column order exactly.
     */
    private static final String dataInsertSql =
            "INSERT INTO t_fah_valmap_type (fid,fnumber,fname,fdescription,forgid,fstrucid,fenable,fcheckstatus,fcreatetime,fcreatorid, fmodifytime,fmodifierid,fgroupid,fstatus,fissystem)" +
                    " VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)";

    /**
     * Keys of the four styles that createStyleCache builds once per workbook and that every sheet
     * then shares.
     */
    private static final String STYLE_KEY_NORMAL = "normal";

    private static final String STYLE_KEY_HIGHLIGHT = "highlight";

    private static final String STYLE_KEY_HEADER = "header";


    private static final String STYLE_KEY_HEADER_HIGHLIGHT =
            "header_highlight";

    /**
     * Binds fpkid, fid, flocaleid, fname in that order; saveMapTypeDatas relies on the second
     * parameter being fid when it clears old names.
     */
    private static final String langInsertSql = "INSERT INTO t_fah_valmap_type_l (fpkid, fid, flocaleid, fname) VALUES (?,?,?,?)";


    /**
     * Seven placeholders bound from MapTypeOrgDTO.getParams in this column order.
     */
    private static final String orgInsertSql =
            "INSERT INTO t_fah_valmap_type_org (fid,fmaptypeid,fownorgid,forgtype,fiscustom,fdescription,ftargetbaseprop) VALUES (?,?,?,?,?, ?,?)";


    //导入结果缓存KEY
    public static String IMPORT_RESULT_CACHE_KEY = "import_result_cache_key";

    /**
     * Returns the import result kept for the current thread, with the supplier giving a new
     * instance when none is stored. Validation writes skipped organization numbers and warnings
     * here, so a caller reads them on the same thread after importMapTypeHeads.
     */
    public static FahMapTypeImportResult getImportResultCache() {
        return (FahMapTypeImportResult) ThreadCache.get(IMPORT_RESULT_CACHE_KEY, FahMapTypeImportResult::new);
    }

    /**
     * Stores a fresh result so warnings from an earlier import on this thread do not mix with the
     * next one.
     */
    public static void putImportResultCache() {
        ThreadCache.put(IMPORT_RESULT_CACHE_KEY, new FahMapTypeImportResult());
    }

    /**
     * Drops the thread's result once the caller has read it.
     */
    public static void removeImportResultCache() {
        ThreadCache.remove(IMPORT_RESULT_CACHE_KEY);
    }

    /**
     * Returns null for a null or empty id list without querying anything; otherwise the workbook
     * holds one row per head found, per language row and per organization row.
     */
    public static XSSFWorkbook buildMapTypeHeadsWorkBook(List<Long> mapTypeIdList) {
        if (mapTypeIdList == null || mapTypeIdList.isEmpty()) {
            return null;
        }
        // 查询映射方案单据
        List<MapTypeHeadDTO> mapTypeHeadDTOList = queryMapTypeHeads(mapTypeIdList);
        // Id to number lookup used to label language and organization rows with their map type
        // number; Collectors.toMap throws IllegalStateException if the same id appears twice.
        Map<Long, String> mapTypeNumMap = mapTypeHeadDTOList.stream().collect(Collectors.toMap(MapTypeHeadDTO::getId, MapTypeHeadDTO::getNumber));

        // 查询映射方案多语言
        List<MapTypeMultiLangDTO> mapTypeMultiLangDTOList = queryMapTypeMultiLangs(mapTypeIdList, mapTypeNumMap);

        // 查询映射方案组织关系
        List<MapTypeOrgDTO> mapTypeOrgDTOList = queryMapTypeOrgs(mapTypeIdList, mapTypeNumMap);

        try {
            // 创建excel，并为不同数据创建sheet
            XSSFWorkbook workbook = new XSSFWorkbook();
            // The styles are created once here and shared by all three sheets.
            Map<String, CellStyle> styleCache = createStyleCache(workbook);
            // Sheet names must match the names importMapTypeHeads looks up.
            XSSFSheet mapTypeDataSheet = workbook.createSheet(mapTypeDataSheetName);
            XSSFSheet mapTypeMultiLangSheet = workbook.createSheet(mapTypeMultiLangSheetName);
            XSSFSheet mapTypeOrgSheet = workbook.createSheet(mapTypeOrgSheetName);

            // 创建表头
            initColumnNumAndNameRow(workbook, mapTypeDataSheet, mapTypeDataSheetName, styleCache);
            initColumnNumAndNameRow(workbook, mapTypeMultiLangSheet, mapTypeMultiLangSheetName, styleCache);
            initColumnNumAndNameRow(workbook, mapTypeOrgSheet, mapTypeOrgSheetName, styleCache);

            // All data cells use the plain text style; the red and grey styles are only used in
            // the header rows.
            CellStyle normalStyle = styleCache.get(STYLE_KEY_NORMAL);
            // 添加映射方案数据
            int rowIndex = startRowIndex;
            // One row per DTO from startRowIndex, directly below the header rows and in query order;
            // transToMapTypeHeads begins reading at the same index.
            for (MapTypeHeadDTO headDTO : mapTypeHeadDTOList) {
                addMapTypeHeadData(workbook, mapTypeDataSheet, headDTO, rowIndex++, normalStyle);
            }

            // 添加多语言数据
            int langRowIndex = startRowIndex;
            for (MapTypeMultiLangDTO langDTO : mapTypeMultiLangDTOList) {
                addMapTypeMultiLang(workbook, mapTypeMultiLangSheet, langDTO, langRowIndex++, normalStyle);
            }

            // 添加组织数据
            int orgRowIndex = startRowIndex;
            for (MapTypeOrgDTO orgDTO : mapTypeOrgDTOList) {
                addMapTypeOrg(workbook, mapTypeOrgSheet, orgDTO, orgRowIndex++, normalStyle);
            }
            return workbook;
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method needs no throws clause; runtime
            // exceptions pass through unchanged.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }

    }

    /**
     * The workbook must contain all three sheets by name, since a missing sheet reaches
     * sheet.getRow as null. Either every valid row is saved or, when any error is found, nothing
     * is written and all messages are thrown together.
     */
    public static void importMapTypeHeads(Workbook workbook) {
        Sheet mapTypeDataSheet = workbook.getSheet(mapTypeDataSheetName);
        Sheet mapTypeMultiLangSheet = workbook.getSheet(mapTypeMultiLangSheetName);
        Sheet mapTypeOrgSheet = workbook.getSheet(mapTypeOrgSheetName);

        // 读取sheet映射方案表头数据
        List<MapTypeHeadDTO> mapTypeHeadDTOList = transToMapTypeHeads(mapTypeDataSheet);
        List<MapTypeMultiLangDTO> mapTypeMultiLangDTOList = transToMapTypeLangs(mapTypeMultiLangSheet);
        List<MapTypeOrgDTO> mapTypeOrgDTOList = transToMapTypeOrgs(mapTypeOrgSheet);

        // Validation also rewrites ids inside the DTOs and removes organization rows to be
        // skipped, so it must run before saving.
        List<String> errorList = validateMapTypeDatas(mapTypeHeadDTOList, mapTypeMultiLangDTOList, mapTypeOrgDTOList);
        // Errors are joined with CRLF so each appears on its own line in the thrown
        // KDBizException.
        if (CollectionUtils.isEmpty(errorList)) {
            saveMapTypeDatas(mapTypeHeadDTOList, mapTypeMultiLangDTOList, mapTypeOrgDTOList);
        } else {
            // 拼接错误信息，返回用户
            throw new KDBizException(String.join("\r\n", errorList));
        }
    }

    // 校验基础数据
    private static List<String> validateMapTypeDatas(List<MapTypeHeadDTO> mapTypeHeadDTOList,
                                                     List<MapTypeMultiLangDTO> mapTypeMultiLangDTOList,
                                                     List<MapTypeOrgDTO> mapTypeOrgDTOList) {

        // Flat lists of every number the three sheets reference, grouped below by the base data
        // type each belongs to.
        List<String> mapTypeNumList = mapTypeHeadDTOList.stream().map(MapTypeHeadDTO::getNumber).collect(Collectors.toList());
        List<String> createOrgNumList = mapTypeHeadDTOList.stream().map(MapTypeHeadDTO::getOrgNum).collect(Collectors.toList());
        List<String> mapStructNumList = mapTypeHeadDTOList.stream().map(MapTypeHeadDTO::getStrucNum).collect(Collectors.toList());
        List<String> mapGroupNumList = mapTypeHeadDTOList.stream().map(MapTypeHeadDTO::getGroupNum).collect(Collectors.toList());

        List<String> mapTypeNumList_lang = mapTypeMultiLangDTOList.stream().map(MapTypeMultiLangDTO::getMapTypeNum).collect(Collectors.toList());

        List<String> mapTypeNumList_org = mapTypeOrgDTOList.stream().map(MapTypeOrgDTO::getMapTypeNum).collect(Collectors.toList());
        List<String> orgNumList_org = mapTypeOrgDTOList.stream().map(MapTypeOrgDTO::getOwnOrgNum).collect(Collectors.toList());

        // Every number is registered with collectBasedataNumber and finishCollect is called before
        // any convertBasedataNumber below. A new lookup therefore needs its number registered here
        // first.
        IDConverterHelper idConverterHelper = new IDConverterHelper(null);
        // 收集基础数据信息
        for (String mapTypeNum : mapTypeNumList) {
            idConverterHelper.collectBasedataNumber("fah_valmap_typenew", mapTypeNum);
        }
        for (String createOrgNum : createOrgNumList) {
            idConverterHelper.collectBasedataNumber("bos_org", createOrgNum);
        }
        for (String mapStructNum : mapStructNumList) {
            idConverterHelper.collectBasedataNumber("fah_valmap_struc", mapStructNum);
        }
        for (String mapGroupNum : mapGroupNumList) {
            idConverterHelper.collectBasedataNumber("fah_valmap_type_group", mapGroupNum);
        }
        for (String mapTypeNum_lang : mapTypeNumList_lang) {
            idConverterHelper.collectBasedataNumber("fah_valmap_typenew", mapTypeNum_lang);
        }
        for (String mapTypeNum_org : mapTypeNumList_org) {
            idConverterHelper.collectBasedataNumber("fah_valmap_typenew", mapTypeNum_org);
        }
        for (String orgNum_org : orgNumList_org) {
            idConverterHelper.collectBasedataNumber("bos_org", orgNum_org);
        }
        idConverterHelper.finishCollect();

        List<String> errorList = new ArrayList<>();
        // Maps each head number to the id the head holds after checkMapTypeHead, letting language
        // and organization rows reach their head through the number alone; a repeated number keeps
        // the later row's id.
        Map<String, Long> mapTypeIdMap = new HashMap<>(mapTypeHeadDTOList.size());

        for (MapTypeHeadDTO mapTypeHeadDTO : mapTypeHeadDTOList) {
            // Each call checks one number column and, when the number resolves, rewrites the
            // paired id column with this system's id.
            checkMapTypeHead(mapTypeHeadDTO, errorList, idConverterHelper, FahMapTypeFieldEnum.ID, FahMapTypeFieldEnum.NUMBER);
            checkMapTypeHead(mapTypeHeadDTO, errorList, idConverterHelper, FahMapTypeFieldEnum.ORG_ID, FahMapTypeFieldEnum.ORG_NUM);
            checkMapTypeHead(mapTypeHeadDTO, errorList, idConverterHelper, FahMapTypeFieldEnum.STRUC_ID, FahMapTypeFieldEnum.STRUC_NUM);
            checkMapTypeHead(mapTypeHeadDTO, errorList, idConverterHelper, FahMapTypeFieldEnum.GROUP_ID, FahMapTypeFieldEnum.GROUP_NUM);
            mapTypeIdMap.put(mapTypeHeadDTO.getNumber(), mapTypeHeadDTO.getId());

            // 校验-名称非空
            boolean isEmpty = StringUtils.isEmpty(mapTypeHeadDTO.get(FahMapTypeFieldEnum.NAME));
            if (isEmpty) {
                // The row number is 1-based as Excel shows it, because each reader stores the
                // index after incrementing it.
                String errorMsg = String.format(
                        ResManager.loadKDString("%1$s页签第%2$d行“%3$s”为空。", "FahMapTypeMigrateUtils_2", "fi-ai-business"),
                        mapTypeDataSheetName,
                        mapTypeHeadDTO.getRowIndex(),
                        FahMapTypeFieldEnum.NAME.getName());
                errorList.add(errorMsg);
            }
        }

        // A language row must name a head present in the data sheet; on success FID is replaced by
        // that head's id so saveMapTypeDatas can map it to the final id.
        for (MapTypeMultiLangDTO mapTypeMultiLangDTO : mapTypeMultiLangDTOList) {
            String mapTypeNum = mapTypeMultiLangDTO.get(MultiLangField.MAPTYPE_NUM);
            if (StringUtils.isEmpty(mapTypeNum)) {
                String errMsg = String.format(
                        ResManager.loadKDString("%1$s页签第%2$d行“%3$s”为空。", "FahMapTypeMigrateUtils_2", "fi-ai-business"),
                        mapTypeMultiLangSheetName,
                        mapTypeMultiLangDTO.getRowIndex(),
                        MultiLangField.MAPTYPE_NUM.getName());
                errorList.add(errMsg);
                continue;
            }

            Long mapTypId = mapTypeIdMap.get(mapTypeNum);
            // A head id of zero is handled the same as a missing head.
            if (null == mapTypId || 0 == mapTypId) {
                String errMsg = String.format(
                        ResManager.loadKDString("%1$s页签第%2$d行“%3$s”“%4$s”在%5$s页签中不存在。", "FahMapTypeMigrateUtils_3", "fi-ai-business"),
                        mapTypeMultiLangSheetName,
                        mapTypeMultiLangDTO.getRowIndex(),
                        MultiLangField.MAPTYPE_NUM.getName(),
                        mapTypeNum,
                        mapTypeDataSheetName);
                errorList.add(errMsg);
                continue;
            }

            // 更新映射方案表头id
            mapTypeMultiLangDTO.set(MultiLangField.FID, mapTypId.toString());
        }

        // Organization problems go to the thread-cached result as warnings rather than to the
        // error list, so they never block the import.
        FahMapTypeImportResult importResult = getImportResultCache();

        // Holds organization numbers to drop. An empty or unknown number is added here, and every
        // row carrying it is removed after the loop.
        Set<String> skipOrgNumSet = new HashSet<>(10);
        for (MapTypeOrgDTO mapTypeOrgDTO : mapTypeOrgDTOList) {
            String mapTypeNum = mapTypeOrgDTO.get(MapTypeOrgField.MAPTYPE_NUM);
            // Stays null when the map type number is empty or unknown. The error is recorded and
            // the organization checks still run, but no warning is attached because there is no
            // map type to hold it.
            Long mapTypeId = null;
            if (StringUtils.isEmpty(mapTypeNum)) {
                String errMsg = String.format(
                        ResManager.loadKDString("%1$s页签第%2$d行“%3$s”为空。", "FahMapTypeMigrateUtils_2", "fi-ai-business"),
                        mapTypeOrgSheetName,
                        mapTypeOrgDTO.getRowIndex(),
                        MapTypeOrgField.MAPTYPE_NUM.getName());
                errorList.add(errMsg);
            } else {
                mapTypeId = mapTypeIdMap.get(mapTypeNum);
                if (null == mapTypeId || 0 == mapTypeId) {
                    String errMsg = String.format(
                            ResManager.loadKDString("%1$s页签第%2$d行“%3$s”“%4$s”在%5$s页签中不存在。", "FahMapTypeMigrateUtils_3", "fi-ai-business"),
                            mapTypeOrgSheetName,
                            mapTypeOrgDTO.getRowIndex(),
                            MultiLangField.MAPTYPE_NUM.getName(),
                            mapTypeNum,
                            mapTypeDataSheetName);
                    errorList.add(errMsg);
                } else {
                    // 更新映射方案表头id
                    mapTypeOrgDTO.set(MapTypeOrgField.MAPTYPE_ID, mapTypeId.toString());
                }
            }

            String orgNum = mapTypeOrgDTO.get(MapTypeOrgField.OWNORG_NUM);
            // Parsed before the number checks, so every row's organization id cell must hold a
            // long value or parseLong throws NumberFormatException.
            Long ownOrgId = Long.parseLong(mapTypeOrgDTO.get(MapTypeOrgField.OWNORG_ID));
            if (StringUtils.isEmpty(orgNum)) {
                if (mapTypeId != null) {
                    importResult.addMapTypeSkipOrgNumber(mapTypeId, orgNum);
                    importResult.addMapTypeWarnMessage(mapTypeId, String.format(ResManager.loadKDString("%1$s页签第%2$d行“%3$s”为空，导入时将跳过。",
                            "FahMapTypeMigrateUtils_5", "fi-ai-business"), mapTypeOrgSheetName, mapTypeOrgDTO.getRowIndex(), MapTypeOrgField.OWNORG_NUM.getName()));
                }
                skipOrgNumSet.add(orgNum);
            } else {
                List<Object> orgList = idConverterHelper.convertBasedataNumber("bos_org", orgNum);
                if (CollectionUtils.isEmpty(orgList)) {
                    if (mapTypeId != null) {
                        importResult.addMapTypeSkipOrgNumber(mapTypeId, orgNum);
                        importResult.addMapTypeWarnMessage(mapTypeId, String.format(ResManager.loadKDString("%1$s页签第%2$d行“%3$s”：“%4$s”不存在，导入时将跳过。",
                                "FahMapTypeMigrateUtils_6", "fi-ai-business"), mapTypeOrgSheetName, mapTypeOrgDTO.getRowIndex(), MapTypeOrgField.OWNORG_NUM.getName(), orgNum));
                    }
                    skipOrgNumSet.add(orgNum);
                } else {
                    // Keeps the sheet's id when it is among the matches for the number, otherwise
                    // takes the first match; e.g. matches [11, 42] with sheet id 42 keep 42, while
                    // sheet id 7 gives 11.
                    Long orgId = orgList.contains(ownOrgId) ? ownOrgId : (Long) orgList.get(0);
                    mapTypeOrgDTO.set(MapTypeOrgField.OWNORG_ID, orgId.toString());
                }
            }
        }

        // 除去不存在的组织编码
        mapTypeOrgDTOList.removeIf(dto -> {
            // Removal is by number, so a number skipped for one row drops every row using it,
            // across map types. The caller's list is changed in place, and only the remaining rows
            // are saved.
            String num = dto.get(MapTypeOrgField.OWNORG_NUM);
            return StringUtils.isEmpty(num) || skipOrgNumSet.contains(num);
        });

        // Only blocking errors are returned; skipped organizations show up solely as warnings in
        // the import result.
        return errorList;
    }

    /**
     * Resolves one number and id column pair of a head row. An empty number is an error, and so is
     * an unknown number, except the head's own number: that only means the map type is new in this
     * system.
     */
    private static void checkMapTypeHead(MapTypeHeadDTO mapTypeHeadDTO,
                                         List<String> errorList,
                                         IDConverterHelper idConverterHelper,
                                         FahMapTypeFieldEnum idField,
                                         FahMapTypeFieldEnum numberField) {


        String number = mapTypeHeadDTO.get(numberField);
        // Parsed before the emptiness check, so each id cell needs a long value even when its
        // number cell is empty.
        long id = Long.parseLong(mapTypeHeadDTO.get(idField));

        if (StringUtils.isEmpty(number)) {
            String errorMsg = String.format(
                    ResManager.loadKDString("%1$s页签第%2$d行“%3$s”为空。", "FahMapTypeMigrateUtils_2", "fi-ai-business"),
                    mapTypeDataSheetName,
                    mapTypeHeadDTO.getRowIndex(),
                    numberField.getName());
            errorList.add(errorMsg);
        } else {
            String baseDataType;
            // Picks the base data type whose numbers were registered for this column in
            // validateMapTypeDatas; a new id column must be added in both places together.
            switch (idField) {
                case ID:
                    baseDataType = "fah_valmap_typenew";
                    break;
                case ORG_ID:
                    baseDataType = "bos_org";
                    break;
                case STRUC_ID:
                    baseDataType = "fah_valmap_struc";
                    break;
                case GROUP_ID:
                    baseDataType = "fah_valmap_type_group";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport id field:" + idField);
            }

            List<Object> mapTypeIdList = idConverterHelper.convertBasedataNumber(baseDataType, number);
            if (CollectionUtils.isEmpty(mapTypeIdList)) {
                if (idField != FahMapTypeFieldEnum.ID) {
                    String errorMsg = String.format(
                            ResManager.loadKDString("%1$s页签第%2$d行“%3$s”：“%4$s”不存在。", "FahMapTypeMigrateUtils_4", "fi-ai-business"),
                            mapTypeDataSheetName,
                            mapTypeHeadDTO.getRowIndex(),
                            numberField.getName(),
                            number);
                    errorList.add(errorMsg);
                }
            } else {
                // Prefers the sheet's id when it is among the matches, otherwise takes the first;
                // e.g. a number matching [5, 9] with sheet id 9 stays 9, while sheet id 3 becomes
                // 5.
                long mapTypeId = mapTypeIdList.contains(id) ? id : (Long) mapTypeIdList.get(0);
                mapTypeHeadDTO.set(idField, String.valueOf(mapTypeId));
            }
        }
    }

    /**
     * Heads whose number already exists here reuse that id after the old record is deleted; the
     * others get a new id. Language and organization rows are pointed at the final id before
     * anything is written.
     */
    private static void saveMapTypeDatas(List<MapTypeHeadDTO> mapTypeHeadDTOList, List<MapTypeMultiLangDTO> mapTypeMultiLangDTOList, List<MapTypeOrgDTO> mapTypeOrgDTOList) {
        List<String> mapTypeNumberList = new ArrayList<>(4);
        for (MapTypeHeadDTO mapTypeHeadDTO : mapTypeHeadDTOList) {
            mapTypeNumberList.add(mapTypeHeadDTO.getNumber());
        }

        // Looked up before the transaction so ids can be assigned first; the ids in this map are
        // the ones deleted below.
        Map<String, Long> existsMapTypeNumberIdMap = queryExistsMapTypeByNumber(mapTypeNumberList);

        // Keyed by the id each head held after validation. Language FID and organization
        // MAPTYPE_ID were set from those same ids, so the lookups below find them.
        Map<Long, Long> oldNewIdMap = new HashMap<>(mapTypeHeadDTOList.size());
        for (MapTypeHeadDTO mapTypeHeadDTO : mapTypeHeadDTOList) {
            Long existsMapTypeId = existsMapTypeNumberIdMap.get(mapTypeHeadDTO.getNumber());
            long newId =
                    (existsMapTypeId == null)
                            ? DB.genLongId("fah_valmap_typenew")
                            : existsMapTypeId;

            // Must be recorded before the next line overwrites ID, because the key is the id held
            // before saving.
            oldNewIdMap.put(mapTypeHeadDTO.getId(), newId);

            mapTypeHeadDTO.set(FahMapTypeFieldEnum.ID, String.valueOf(newId));
        }

        // 更新映射方案多语言外键
        for (MapTypeMultiLangDTO mapTypeMultiLangDTO : mapTypeMultiLangDTOList) {
            // Every language row gets a new pkid and the head's final id, so pkids read from the
            // sheet are never written.
            Long newId = oldNewIdMap.get(Long.parseLong(mapTypeMultiLangDTO.get(MultiLangField.FID)));
            mapTypeMultiLangDTO.set(MultiLangField.FPKID, DB.genStringId("fah_valmap_typenew"));
            mapTypeMultiLangDTO.set(MultiLangField.FID, String.valueOf(newId));
        }

        // 更新组织关系映射方案id
        for (MapTypeOrgDTO mapTypeOrgDTO : mapTypeOrgDTOList) {
            // Organization rows always get a fresh id of their own; only the map type reference is
            // carried over, now with its final id.
            Long newId = oldNewIdMap.get(Long.parseLong(mapTypeOrgDTO.get(MapTypeOrgField.MAPTYPE_ID)));
            mapTypeOrgDTO.set(MapTypeOrgField.MAPTYPE_ID, String.valueOf(newId));
            mapTypeOrgDTO.set(MapTypeOrgField.ID, String.valueOf(DB.genLongId("fah_valmap_typenew")));
        }

        // requiresNew runs the delete and the inserts in their own transaction. Any failure marks
        // it for rollback, so an existing map type is not lost without its replacement.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // 删除存量已存在的单据
                if (!existsMapTypeNumberIdMap.isEmpty()) {
                    Collection<Long> existsMapTypeIds = existsMapTypeNumberIdMap.values();
                    // The platform delete operation removes the old records; a failed result
                    // aborts the whole save with its error text.
                    OperationResult delResult = OperationServiceHelper.executeOperate(
                            "delete",
                            "fah_valmap_typenew",
                            existsMapTypeIds.toArray(),
                            OperateOption.create());

                    logger.info("delete_exists_mapType: {}, res: {} , msg: {}", existsMapTypeIds, delResult.isSuccess(), OperateOptionUtils.getOperationResultErrorInfos(delResult));
                    if (!delResult.isSuccess()) {
                        throw new KDBizException(OperateOptionUtils.getOperationResultErrorInfos(delResult));
                    }
                }

                // Each getParams array must match the placeholder order of its insert statement.
                List<Object[]> dataParamsList = mapTypeHeadDTOList.stream().map(MapTypeHeadDTO::getParams).collect(Collectors.toList());
                List<Object[]> langParamsList = mapTypeMultiLangDTOList.stream().map(MapTypeMultiLangDTO::getParams).collect(Collectors.toList());
                List<Object[]> orgsParamsList = mapTypeOrgDTOList.stream().map(MapTypeOrgDTO::getParams).collect(Collectors.toList());


                if (!dataParamsList.isEmpty()) {
                    // Heads are inserted after the delete, so a reused id is free again by the
                    // time its row is written.
                    DB.executeBatch(FAHCommonConstant.FAH, dataInsertSql, dataParamsList);
                }

                // Existing names of every target head are removed first. The fid is the second
                // bound parameter; null or zero fids are left out of the delete.
                if (!langParamsList.isEmpty()) {
                    // delete 多语言如果存在
                    Set<Object> langFids = langParamsList.stream()
                            .map(params -> params[1])
                            .filter(id -> id != null && !Long.valueOf(0L).equals(id))
                            .collect(Collectors.toSet());

                    if (!langFids.isEmpty()) {
                        SqlBuilder delLangSql = new SqlBuilder();
                        delLangSql.append("delete from t_fah_valmap_type_l where ");
                        delLangSql.appendIn("fid", langFids.toArray());

                        DB.execute(FAHCommonConstant.FAH, delLangSql);
                    }

                    DB.executeBatch(FAHCommonConstant.FAH, langInsertSql, langParamsList);
                }

                if (!orgsParamsList.isEmpty()) {
                    // Only organization rows that survived the skip filter in validation are
                    // inserted.
                    DB.executeBatch(FAHCommonConstant.FAH, orgInsertSql, orgsParamsList);
                }
            } catch (KDBizException ke) {
                // Business errors are rethrown unchanged so their message reaches the user; other
                // exceptions below are wrapped in RuntimeException after rollback is marked.
                txHandle.markRollback();
                logger.error(ke);
                throw ke;
            } catch (Exception e) {
                txHandle.markRollback();
                logger.error(e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Maps number to id for map types already in this system; if two records share a number, the
     * one read later wins.
     */
    private static Map<String, Long> queryExistsMapTypeByNumber(List<String> mapTypeNumberList) {
        Map<String, Long> existsMapTypeNumberIdMap = new HashMap<>(8);

        DynamicObjectCollection existsMapTypeList = QueryServiceHelper.query(
                "fah_valmap_typenew",
                "id, number",
                new QFilter("number", "in", mapTypeNumberList.toArray()).toArray());

        for (DynamicObject existsMapType : existsMapTypeList) {
            existsMapTypeNumberIdMap.put(existsMapType.getString("number"), existsMapType.getLong("id"));
        }

        return existsMapTypeNumberIdMap;
    }


    //region 创作模板和写入数据
    protected static Map<String, CellStyle> createStyleCache(XSSFWorkbook workbook) {
        // Four shared styles: plain, red font, grey-filled header, and grey-filled header with red
        // font.
        Map<String, CellStyle> cache = new HashMap<>(4);
        cache.put(STYLE_KEY_NORMAL, getCellStyle(workbook, false, false));
        cache.put(STYLE_KEY_HIGHLIGHT, getCellStyle(workbook, true, false));
        cache.put(STYLE_KEY_HEADER, getCellStyle(workbook, false, true));
        cache.put(STYLE_KEY_HEADER_HIGHLIGHT, getCellStyle(workbook, true, true));
        return cache;
    }

    // 创建表头
    protected static void initColumnNumAndNameRow(XSSFWorkbook workbook, XSSFSheet sheet, String sheetName, Map<String, CellStyle> styleCache) {
        // Row 0 holds the red note about required fields, row 1 each field's number and row 2 its
        // display name; data starts at row 3.
        XSSFRow noteRow = getRow(sheet, 0);
        createCell(sheet, noteRow, 0, styleCache.get(STYLE_KEY_HIGHLIGHT))
                .setCellValue(ResManager.loadKDString("红色带星号（*）的字段为必录字段。", "FahMapTypeMigrateUtils_1", "fi-ai-business"));
        XSSFRow numberRow = getRow(sheet, 1);
        XSSFRow titleNumberRow = getRow(sheet, 2);

        CellStyle headerStyle = styleCache.get(STYLE_KEY_HEADER);
        CellStyle headerHighlightStyle = styleCache.get(STYLE_KEY_HEADER_HIGHLIGHT);

        // The string switch works because the sheet-name fields are compile-time constants; an
        // unknown name leaves only the note row.
        switch (sheetName) {
            case mapTypeDataSheetName:
                FahMapTypeFieldEnum[] valMapPropEnums = FahMapTypeFieldEnum.values();
                // Column i is the enum ordinal, the same index the reader uses, so reordering
                // FahMapTypeFieldEnum shifts both sides and breaks files written before the
                // change.
                for (int i = 0, enumLength = valMapPropEnums.length; i < enumLength; i++) {
                    FahMapTypeFieldEnum propEnum = valMapPropEnums[i];
                    Boolean flag = propEnum.getFlag();
                    XSSFCell numberCell = createCell(sheet, numberRow, i, headerStyle);
                    numberCell.setCellValue(propEnum.getNumber());

                    // A field whose flag is TRUE is shown as required with a leading '*' and the
                    // red header style; a null flag counts as not required.
                    String realityName = Boolean.TRUE.equals(flag) ? "*" + propEnum.getName() : propEnum.getName();
                    XSSFCell titleCell = createCell(sheet, titleNumberRow, i, Boolean.TRUE.equals(flag) ? headerHighlightStyle : headerStyle);
                    titleCell.setCellValue(realityName);
                }
                break;

            case mapTypeMultiLangSheetName:
                MultiLangField[] langFields = MultiLangField.values();
                // Same layout rule as the data sheet, using MultiLangField ordinals.
                for (int i = 0, enumLength = langFields.length; i < enumLength; i++) {
                    MultiLangField langField = langFields[i];
                    Boolean flag = langField.getFlag();
                    XSSFCell numberCell = createCell(sheet, numberRow, i, headerStyle);
                    numberCell.setCellValue(langField.getNumber());

                    String realityName = Boolean.TRUE.equals(flag) ? "*" + langField.getName() : langField.getName();
                    XSSFCell titleCell = createCell(sheet, titleNumberRow, i, Boolean.TRUE.equals(flag) ? headerHighlightStyle : headerStyle);
                    titleCell.setCellValue(realityName);
                }
                break;

            case mapTypeOrgSheetName:
                MapTypeOrgField[] orgFields = MapTypeOrgField.values();
                // Same layout rule again, using MapTypeOrgField ordinals.
                for (int i = 0, enumLength = orgFields.length; i < enumLength; i++) {
                    MapTypeOrgField orgField = orgFields[i];
                    Boolean flag = orgField.getFlag();
                    XSSFCell numberCell = createCell(sheet, numberRow, i, headerStyle);
                    numberCell.setCellValue(orgField.getNumber());

                    String realityName = Boolean.TRUE.equals(flag) ? "*" + orgField.getName() : orgField.getName();
                    XSSFCell titleCell = createCell(sheet, titleNumberRow, i, Boolean.TRUE.equals(flag) ? headerHighlightStyle : headerStyle);
                    titleCell.setCellValue(realityName);
                }
                break;
            default:
                break;
        }
    }

    // 添加映射方案数据
    protected static void addMapTypeHeadData(XSSFWorkbook workbook, XSSFSheet sheet, MapTypeHeadDTO headDTO, int rowIndex, CellStyle cellStyle) {

        // Writes each field into the column of its ordinal, under the matching title in row 2.
        XSSFRow row = getRow(sheet, rowIndex);
        FahMapTypeFieldEnum[] valMapPropEnums = FahMapTypeFieldEnum.values();
        for (int i = 0, enumLength = valMapPropEnums.length; i < enumLength; i++) {
            FahMapTypeFieldEnum propEnum = valMapPropEnums[i];
            String cellValue = headDTO.get(propEnum);
            createCell(sheet, row, i, cellStyle).setCellValue(cellValue);
        }
    }

    // 添加多语言数据
    protected static void addMapTypeMultiLang(XSSFWorkbook workbook, XSSFSheet sheet, MapTypeMultiLangDTO langDTO, int rowIndex, CellStyle cellStyle) {
        // Language values go into the columns of their MultiLangField ordinals.
        XSSFRow row = getRow(sheet, rowIndex);
        MultiLangField[] fields = MultiLangField.values();

        for (int i = 0, enumLength = fields.length; i < enumLength; i++) {
            MultiLangField field = fields[i];
            String cellValue = langDTO.get(field);

            createCell(sheet, row, i, cellStyle).setCellValue(cellValue);
        }
    }

    // 添加组织数据
    protected static void addMapTypeOrg(XSSFWorkbook workbook, XSSFSheet sheet, MapTypeOrgDTO orgDTO, int rowIndex, CellStyle cellStyle) {
        // Organization values go into the columns of their MapTypeOrgField ordinals.
        XSSFRow row = getRow(sheet, rowIndex);
        MapTypeOrgField[] fields = MapTypeOrgField.values();

        for (int i = 0, enumLength = fields.length; i < enumLength; i++) {
            MapTypeOrgField field = fields[i];
            String cellValue = orgDTO.get(field);

            createCell(sheet, row, i, cellStyle).setCellValue(cellValue);
        }
    }

    //endregion

    //region 读取数据
    private static List<MapTypeHeadDTO> transToMapTypeHeads(Sheet sheet) {
        // Reads head rows from row index 3 until the first empty row, so a blank row in the middle
        // ends the sheet and later rows are ignored.
        int rowIndex = startRowIndex;
        // One timestamp and the current user are stamped on every row as creation and modification
        // values.
        Date now = new Date();
        long user = RequestContext.get().getCurrUserId();
        List<MapTypeHeadDTO> mapTypeHeadDTOList = new ArrayList<>(16);

        while (true) {
            Row row = sheet.getRow(rowIndex++);
            if (isEmptyRow(row, FahMapTypeFieldEnum.values().length)) {
                break;
            }

            MapTypeHeadDTO headDTO = new MapTypeHeadDTO();
            for (FahMapTypeFieldEnum field : FahMapTypeFieldEnum.values()) {
                // Each cell is read as a string at its enum ordinal, mirroring addMapTypeHeadData.
                String value = FahPOIHelper.forceGetCellStringValue(row, field.ordinal());
                headDTO.set(field, value);
            }

            headDTO.setCreateTime(now);
            headDTO.setModifyTime(now);
            headDTO.setCreatorId(user);
            headDTO.setModifierId(user);

            // rowIndex was already incremented, so this is the 1-based row number Excel shows; the
            // first data row at index 3 is reported as row 4.
            headDTO.setRowIndex(rowIndex);

            mapTypeHeadDTOList.add(headDTO);
        }

        return mapTypeHeadDTOList;
    }

    /**
     * A row is empty when it is missing or its first lastColumnIndex cells are all absent or
     * BLANK. A STRING cell holding an empty string still counts as content.
     */
    protected static boolean isEmptyRow(Row row, int lastColumnIndex) {
        if (null == row) {
            return true;
        }

        for (int i = 0; i < lastColumnIndex; i++) {
            Cell cell = row.getCell(i);
            if (cell == null) {
                continue;
            }
            if (cell.getCellType() == CellType.BLANK) {
                continue;
            }
            return false;
        }
        return true;
    }

    private static List<MapTypeMultiLangDTO> transToMapTypeLangs(Sheet sheet) {
        // Same reading loop as for heads, but these rows get no audit fields, only their values
        // and row number.
        int rowIndex = startRowIndex;
        List<MapTypeMultiLangDTO> langDTOS = new ArrayList<>(16);
        while (true) {
            Row row = sheet.getRow(rowIndex++);
            if (isEmptyRow(row, FahMapTypeFieldEnum.values().length)) {
                break;
            }

            MapTypeMultiLangDTO langDTO = new MapTypeMultiLangDTO();
            for (MultiLangField field : MultiLangField.values()) {
                String value = FahPOIHelper.forceGetCellStringValue(row, field.ordinal());
                langDTO.set(field, value);
            }

            // 记录行索引，便于提示错误
            langDTO.setRowIndex(rowIndex);
            langDTOS.add(langDTO);
        }
        return langDTOS;
    }


    private static List<MapTypeOrgDTO> transToMapTypeOrgs(Sheet sheet) {
        // Same reading loop again for organization rows, stopping at the first empty row.
        int rowIndex = startRowIndex;
        List<MapTypeOrgDTO> orgDTOS = new ArrayList<>(16);

        while (true) {
            Row row = sheet.getRow(rowIndex++);
            if (isEmptyRow(row, FahMapTypeFieldEnum.values().length)) {
                break;
            }

            MapTypeOrgDTO mapTypeOrgDTO = new MapTypeOrgDTO();
            for (MapTypeOrgField field : MapTypeOrgField.values()) {
                String value = FahPOIHelper.forceGetCellStringValue(row, field.ordinal());
                mapTypeOrgDTO.set(field, value);
            }

            // 记录行索引，便于提示错误
            mapTypeOrgDTO.setRowIndex(rowIndex);
            orgDTOS.add(mapTypeOrgDTO);
        }

        return orgDTOS;
    }

    //endregion

    //region 查询数据
    protected static List<MapTypeHeadDTO> queryMapTypeHeads(List<Long> mapTypeIdList) {
        // Works in two passes: the first reads the heads and gathers referenced organization,
        // structure and group ids. The second fills in their numbers with one query per base data
        // type.
        List<MapTypeHeadDTO> mapTypeHeadDTOList = new ArrayList<>();
        Set<Long> createOrgSet = new HashSet<>();
        Set<Long> structSet = new HashSet<>();
        Set<Long> groupSet = new HashSet<>();

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fnumber,fname,fdescription,forgid, fstrucid,fenable,fcheckstatus,fcreatetime,fcreatorid,fmodifytime, fmodifierid,fgroupid,fstatus,fissystem from t_fah_valmap_type where ");
        // The id list must not be empty here; buildMapTypeHeadsWorkBook returns before calling
        // when it is.
        sqlBuilder.appendIn("fid", mapTypeIdList.toArray());

        // try-with-resources closes the DataSet even when reading a row fails.
        try (DataSet dataSet = DB.queryDataSet("queryMapTypeHeads", FAHCommonConstant.FAH, sqlBuilder)) {
            while (dataSet.hasNext()) {
                kd.bos.algo.Row row = dataSet.next();

                createOrgSet.add(row.getLong("forgid"));
                structSet.add(row.getLong("fstrucid"));
                groupSet.add(row.getLong("fgroupid"));
                MapTypeHeadDTO headDTO = new MapTypeHeadDTO();
                headDTO.set(FahMapTypeFieldEnum.ID, row.getString("fid"));
                headDTO.set(FahMapTypeFieldEnum.NUMBER, row.getString("fnumber"));
                headDTO.set(FahMapTypeFieldEnum.NAME, row.getString("fname"));
                headDTO.set(FahMapTypeFieldEnum.DESCRIPTION, row.getString("fdescription"));
                headDTO.set(FahMapTypeFieldEnum.ORG_ID, row.getString("forgid"));
                headDTO.set(FahMapTypeFieldEnum.STRUC_ID, row.getString("fstrucid"));
                headDTO.set(FahMapTypeFieldEnum.GROUP_ID, row.getString("fgroupid"));

                // 在循环外设置number
                mapTypeHeadDTOList.add(headDTO);
            }
        }

        // 查询基础数据number
        Map<Long, String> orgMap = queryBaseDataIdNumMap("bos_org", createOrgSet);
        Map<Long, String> structMap = queryBaseDataIdNumMap("fah_valmap_struc", structSet);
        Map<Long, String> groupMap = queryBaseDataIdNumMap("fah_valmap_type_group", groupSet);

        for (MapTypeHeadDTO headDTO : mapTypeHeadDTOList) {
            // Ids are parsed back from the strings just set; an id with no matching base data
            // leaves its number null.
            long orgId = Long.parseLong(headDTO.get(FahMapTypeFieldEnum.ORG_ID));
            long structId = Long.parseLong(headDTO.get(FahMapTypeFieldEnum.STRUC_ID));
            long groupId = Long.parseLong(headDTO.get(FahMapTypeFieldEnum.GROUP_ID));

            String orgNum = orgMap.get(orgId);
            String strucNum = structMap.get(structId);
            String groupNum = groupMap.get(groupId);

            headDTO.set(FahMapTypeFieldEnum.ORG_NUM, orgNum);
            headDTO.set(FahMapTypeFieldEnum.STRUC_NUM, strucNum);
            headDTO.set(FahMapTypeFieldEnum.GROUP_NUM, groupNum);
        }

        return mapTypeHeadDTOList;
    }


    /**
     * Loads the language rows of the given heads and labels each with its head's number through
     * mapTypeNumMap; a row whose fid is not in the map gets a null number.
     */
    protected static List<MapTypeMultiLangDTO> queryMapTypeMultiLangs(List<Long> mapTypeIdList, Map<Long, String> mapTypeNumMap) {

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fpkid,fid,flocaleid,fname from t_fah_valmap_type_l where ");
        sqlBuilder.appendIn("fid", mapTypeIdList.toArray());

        try (DataSet dataSet = DB.queryDataSet("queryMapTypeMultiLangs", FAHCommonConstant.FAH, sqlBuilder)) {
            List<MapTypeMultiLangDTO> langDTOS = new ArrayList<>(16);
            while (dataSet.hasNext()) {
                kd.bos.algo.Row row = dataSet.next();
                MapTypeMultiLangDTO langDTO = new MapTypeMultiLangDTO();

                langDTO.set(MultiLangField.FPKID, row.getString("fpkid"));
                langDTO.set(MultiLangField.FID, row.getString("fid"));
                langDTO.set(MultiLangField.FLOCALEID, row.getString("flocaleid"));
                langDTO.set(MultiLangField.FNAME, row.getString("fname"));

                langDTOS.add(langDTO);
            }

            for (MapTypeMultiLangDTO langDTO : langDTOS) {
                String fidStr = langDTO.get(MultiLangField.FID);
                long id = Long.parseLong(fidStr);
                langDTO.set(MultiLangField.MAPTYPE_NUM, mapTypeNumMap.get(id));
            }

            return langDTOS;
        }

    }


    /**
     * Loads organization rows by fmaptypeid, then fills in map type and organization numbers; ids
     * without a match get null numbers.
     */
    protected static List<MapTypeOrgDTO> queryMapTypeOrgs(List<Long> mapTypeIdList, Map<Long, String> mapTypeNumMap) {
        List<MapTypeOrgDTO> orgDTOS = new ArrayList<>();
        Set<Long> orgSet = new HashSet<>();

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fmaptypeid,fownorgid,forgtype,fiscustom,fdescription,ftargetbaseprop from t_fah_valmap_type_org where ");
        sqlBuilder.appendIn("fmaptypeid", mapTypeIdList.toArray());

        try (DataSet dataSet = DB.queryDataSet("queryMapTypeOrgs", FAHCommonConstant.FAH, sqlBuilder)) {

            while (dataSet.hasNext()) {
                kd.bos.algo.Row row = dataSet.next();

                MapTypeOrgDTO orgDTO = new MapTypeOrgDTO();

                orgDTO.set(MapTypeOrgField.ID, row.getString("fid"));
                orgDTO.set(MapTypeOrgField.MAPTYPE_ID, row.getString("fmaptypeid"));
                orgDTO.set(MapTypeOrgField.OWNORG_ID, row.getString("fownorgid"));
                orgDTO.set(MapTypeOrgField.ORG_TYPE, row.getString("forgtype"));
                orgDTO.set(MapTypeOrgField.IS_CUSTOM, row.getString("fiscustom"));
                orgDTO.set(MapTypeOrgField.DESCRIPTION, row.getString("fdescription"));
                orgDTO.set(MapTypeOrgField.TARGET_BASEPROP, row.getString("ftargetbaseprop"));

                orgDTOS.add(orgDTO);

                orgSet.add(row.getLong("fownorgid"));
            }
        }

        Map<Long, String> orgMap = queryBaseDataIdNumMap("bos_org", orgSet);

        for (MapTypeOrgDTO orgDTO : orgDTOS) {
            String mapTypeIdStr = orgDTO.get(MapTypeOrgField.MAPTYPE_ID);
            String orgIdStr = orgDTO.get(MapTypeOrgField.OWNORG_ID);

            String mapTypeNum = mapTypeNumMap.get(Long.parseLong(mapTypeIdStr));
            String ownOrgNum = orgMap.get(Long.parseLong(orgIdStr));

            orgDTO.set(MapTypeOrgField.MAPTYPE_NUM, mapTypeNum);
            orgDTO.set(MapTypeOrgField.OWNORG_NUM, ownOrgNum);
        }

        return orgDTOS;
    }

    /**
     * Returns id to number for the given ids of one base data type; ids with no record are simply
     * absent from the map.
     */
    protected static Map<Long, String> queryBaseDataIdNumMap(String baseDataType, Set<Long> ids) {
        Map<Long, String> idNumMap = new HashMap<>();
        DynamicObjectCollection orgList = QueryServiceHelper.query(
                baseDataType,
                "id,number",
                new QFilter("id", "in", ids).toArray());

        for (DynamicObject dynamicObject : orgList) {
            idNumMap.put(dynamicObject.getLong("id"), dynamicObject.getString("number"));
        }

        return idNumMap;
    }

    //endregion

    //region POI Utils
    public static XSSFRow getRow(XSSFSheet sheet, int r) {
        // Reuses an existing row so several writers can fill the same row without dropping cells
        // already written.
        XSSFRow row = sheet.getRow(r);
        if (row == null) {
            row = sheet.createRow(r);
        }
        return row;
    }

    public static XSSFCell createCell(XSSFSheet sheet, XSSFRow row, int column, CellStyle style) {
        // Creating a cell replaces any cell already in this column. Each cell is typed STRING, and
        // each used column gets width 6200, which POI counts in 1/256 of a character, about 24
        // characters.
        XSSFCell cell = row.createCell(column);
        cell.setCellStyle(style);
        cell.setCellType(CellType.STRING);
        sheet.setColumnWidth(column, 6200);
        return cell;
    }


    /**
     * Overload that leaves the header fill to the grey default.
     */
    public static CellStyle getCellStyle(Workbook workbook, boolean isHighLight, boolean isDefaultCell) {
        return getCellStyle(workbook, isHighLight, isDefaultCell, null);
    }

    /**
     * @param workbook      excel工作薄
     * @param isHighLight   是否带颜色 红色带星号必填字段
     * @param isDefaultCell 是否默认单元格
     * @param groundColor   默认单元格底色
     */
    public static CellStyle getCellStyle(Workbook workbook, boolean isHighLight, boolean isDefaultCell, HSSFColor.HSSFColorPredefined groundColor) {
        // Each call adds a new style to the workbook; createStyleCache calls this four times and
        // shares the results.
        CellStyle cs = workbook.createCellStyle();
        // "default" is not a HorizontalAlignment constant, so this always yields GENERAL.
        cs.setAlignment(getAlignment("default"));
        if (isHighLight) {
            Font font = workbook.createFont();
            font.setColor(IndexedColors.RED.getIndex());
            cs.setFont(font);
        }
        // Header cells get a solid fill, 25 percent grey unless another predefined color is given.
        if (isDefaultCell) {
            if (null == groundColor) {
                groundColor = HSSFColor.HSSFColorPredefined.GREY_25_PERCENT;
            }
            cs.setFillForegroundColor(groundColor.getIndex());
            cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        // "@" is Excel's text format, so values typed into these cells stay text, keeping leading
        // zeros and long ids unchanged.
        cs.setDataFormat(workbook.createDataFormat().getFormat("@"));
        return cs;
    }

    /**
     * Maps a name to HorizontalAlignment ignoring case; a null or unknown name falls back to
     * GENERAL. For example "default" becomes "DEFAULT", which valueOf rejects, so GENERAL is
     * returned.
     */
    public static HorizontalAlignment getAlignment(String align) {
        try {
            return HorizontalAlignment.valueOf(align.toUpperCase());
        } catch (Throwable ex) {
            return HorizontalAlignment.GENERAL;
        }
    }

    //endregion
}
