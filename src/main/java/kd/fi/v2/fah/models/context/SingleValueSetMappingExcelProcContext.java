/*
 * Imports the values of one value set type from the first sheet of a workbook into a temporary
 * table, then checks them (missing number or name, numbers repeated in the sheet or already in the
 * value set). With no errors the rows go into t_fah_flex_valueset in one transaction; rows whose
 * effective date is after their expiry date are skipped with a warning.
 */
package kd.fi.v2.fah.models.context;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.FahMappingConstant;
import kd.fi.v2.fah.constant.enums.FahDataValsetEntryPropEnum;
import kd.fi.v2.fah.constant.enums.ImportLogStatusEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.BaseFlexFieldDao;
import kd.fi.v2.fah.dao.FlexMapValTempDao;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.poi.FahPOIHelper;
import kd.fi.v2.fah.sqlbuilder.BaseSqlBuilderFactory;
import kd.fi.v2.fah.sqlbuilder.IInsertSqlBuilder;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.sqlbuilder.impl.FlexTableInsertSqlBuilder;
import kd.fi.v2.fah.utils.StringUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 值集导入(单值): imports the values of one value set type from the first sheet of a workbook.
 * The rows go into the temporary flex table (t_fah_flex_val_tmp); finalDataProcess then checks
 * them (empty number or name, numbers repeated in the sheet, numbers already in the value set)
 * and, when nothing is wrong, writes them into t_fah_flex_valueset. Rows whose effective date is
 * after their expiry date are skipped with a warning.
 */
public class SingleValueSetMappingExcelProcContext extends BaseFlexTabExcelProcessContext<Long, FlexFieldGrpCfg, FlexTableInsertSqlBuilder, Object> {

    /**
     * 结构字段编码, 按表头顺序
     */
    protected final List<String> structureFields = new LinkedList<>();

    public SingleValueSetMappingExcelProcContext(String entityId, Workbook wb, Long batchId) {
        super(entityId, wb, batchId);
    }

    /**
     * Loads the value set structure's fields once; later calls return the loaded configuration.
     */
    protected FlexFieldGrpCfg getFlexFieldGrpCfg() {
        if (fieldGrpCfg == null) {
            fieldGrpCfg = BaseFlexFieldDao.loadFlexFieldGrpCfg(new QFilter("id", "=", flexStrucId), entityId);
            if (fieldGrpCfg == null) {
                fieldGrpCfg = new FlexFieldGrpCfg();
            }
        }
        return fieldGrpCfg;
    }

    /**
     * The temp table columns: batch, source entity and value set type as constants, then the
     * Excel row number, then one column per non-blank header (fixed fields by their column,
     * structure fields by their table field), in header order.
     */
    @Override
    protected IInsertSqlBuilder createBuilder(int sheetIdx) {
        if (_sqlBuilder == null) {
            FlexTableInsertSqlBuilder sqlBuilder = BaseSqlBuilderFactory.createFlexTableInsertSqlBuilder(getTableName(), valSetNumber, entityId);
            sqlBuilder.setNeedAutoUpdateSeqNo(false);
            sqlBuilder.setFlexFieldLookup(getFlexFieldGrpCfg());
            sqlBuilder.addConstantValueColumn("fbatchid", batchId);
            sqlBuilder.addConstantValueColumn("fsrctype", entityId);
            sqlBuilder.addConstantValueColumn("fvaltypeid", flexTypeId);
            sqlBuilder.addPKColumn("fid");
            sqlBuilder.addFixPosColumn("fexcelrownum");
            int colIdx = 0;
            if (entryNumberFields != null) {
                for (String number : entryNumberFields) {
                    if (StringUtils.isEmptyEx(number)) {
                        continue;
                    }
                    FahDataValsetEntryPropEnum propEnum = FahDataValsetEntryPropEnum.getEnumByNumber(number);
                    if (propEnum != null) {
                        sqlBuilder.addFixPosColumn(propEnum.getDbFieldNum());
                        datePos.put(colIdx, number);
                    } else {
                        sqlBuilder.addFlexColumn(number);
                        structureFields.add(number);
                    }
                    colIdx++;
                }
            }
            _sqlBuilder = sqlBuilder;
        }
        return _sqlBuilder;
    }

    /**
     * Reads the value rows of the first sheet; the other sheets are not read. Empty dates get
     * the default effective / expiry date, an empty number or name is kept empty (and reported
     * later), and rows without any content are dropped.
     */
    @Override
    protected void processExcelData(int sheetIdx) {
        if (sheetIdx > 0) {
            return;
        }
        int writeableColCnt = _sqlBuilder.getWriteableColumnCnt();
        ISqlParamBuffer sqlParamBuf = _sqlBuilder.getSqlParamBuffer();
        while (currentExcelRowIterator.hasNext()) {
            boolean hasContent = false;
            Row excelRowBuf = currentExcelRowIterator.next();
            int colIdx = 0;
            sqlParamBuf.set(colIdx++, currentExcelRowIterator.getCurrentSheetRow());
            int cellIdx = 0;
            for (int i = 0; i < entryNumberFields.length && colIdx < writeableColCnt; i++) {
                if (StringUtils.isEmptyEx(entryNumberFields[i])) {
                    continue;
                }
                Cell cell = excelRowBuf.getCell(i);
                String cellValue = null == cell ? "" : FahPOIHelper.forceGetCellStringValue(cell);
                cellValue = cellValue == null ? "" : cellValue.trim();
                if (!cellValue.isEmpty()) {
                    hasContent = true;
                }
                String fixedField = datePos.get(cellIdx);
                Object value;
                if ("effectdate".equals(fixedField)) {
                    value = cellValue.isEmpty() ? FahMappingConstant.effectDate : ObjectConverterFactory.getDate(cellValue);
                } else if ("expiredate".equals(fixedField)) {
                    value = cellValue.isEmpty() ? FahMappingConstant.expireDate : ObjectConverterFactory.getDate(cellValue);
                } else if (fixedField != null) {
                    value = cellValue;
                } else {
                    value = cellValue.isEmpty() ? " " : cellValue;
                }
                sqlParamBuf.set(colIdx++, value);
                cellIdx++;
            }
            if (hasContent) {
                sqlParamBuf.moveToNextParamRow();
            } else {
                sqlParamBuf.clearDataChangeFlag();
            }
        }
        _sqlBuilder.completeAndPack();
    }

    /**
     * Writes the rows of the first sheet into the temp table.
     */
    @Override
    protected boolean saveData(int sheetIdx) {
        if (sheetIdx > 0) {
            return true;
        }
        BaseFlexFieldDao.doBuilderInsert(_sqlBuilder);
        return true;
    }

    /**
     * Checks the batch; with errors a failed import log is written and nothing is imported,
     * otherwise the valid rows are written into the value set and a succeeded log (plus a failed
     * log with the skip warnings, if any) is written.
     */
    @Override
    protected boolean finalDataProcess() {
        List<String> errorInfos = new ArrayList<>(8);
        errorInfos.addAll(FlexMapValTempDao.queryNumberAndName(batchId));
        errorInfos.addAll(FlexMapValTempDao.queryDupValSetsTemp(batchId));
        for (Object[] duplicate : FlexMapValTempDao.queryDaplicateValset(batchId)) {
            errorInfos.add(String.format(ResManager.loadKDString("第“%1$d”行，值集中已存在“值编码”为“%2$s”的值，请检查。",
                    "SingleValueSetMappingExcelProcContext_0", "fi-ai-business", new Object[0]), duplicate[0], duplicate[1]));
        }
        if (!errorInfos.isEmpty()) {
            saveFahImportLog(ImportLogStatusEnum.FAILED.getCode(), null, errorInfos);
            return true;
        }
        List<String> warnInfos = FlexMapValTempDao.queryDateEffectTemp(batchId);
        try (TXHandle tx = TX.required()) {
            try {
                saveFormalData();
                saveFahImportLog(ImportLogStatusEnum.SUCCEED.getCode(), null, null);
                if (!warnInfos.isEmpty()) {
                    saveFahImportLog(ImportLogStatusEnum.FAILED.getCode(), null, warnInfos);
                }
            } catch (RuntimeException ex) {
                tx.markRollback();
                throw ex;
            }
        }
        return true;
    }

    /**
     * Copies the batch's temp rows, except those whose effective date is after their expiry date,
     * into t_fah_flex_valueset as enabled values of the value set type.
     */
    protected int saveFormalData() {
        List<String> flexColumns = new ArrayList<>(structureFields.size());
        for (String number : structureFields) {
            FlexFieldCfg fieldCfg = getFlexFieldGrpCfg().getFlexFieldCfgByFlexFieldNum(number);
            flexColumns.add(fieldCfg == null || fieldCfg.getDbFieldNum() == null ? number : fieldCfg.getDbFieldNum());
        }
        StringBuilder selectColumns = new StringBuilder("fexcelrownum, fnumber, fname, feffectdate, fexpiredate");
        StringBuilder insertColumns = new StringBuilder("fid, fvaluesettypeid, fnumber, fname, fenable, feffectdate, fexpiredate");
        StringBuilder holders = new StringBuilder("?, ?, ?, ?, ?, ?, ?");
        for (String column : flexColumns) {
            selectColumns.append(", ").append(column);
            insertColumns.append(", ").append(column);
            holders.append(", ?");
        }
        insertColumns.append(", fcreatorid, fcreatetime, fmodifierid, fmodifytime");
        holders.append(", ?, ?, ?, ?");

        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<Object[]> params = new LinkedList<>();
        SqlBuilder sql = new SqlBuilder();
        sql.append("select " + selectColumns + " from " + getTableName() + " where fbatchid = ? and feffectdate <= fexpiredate order by fexcelrownum", batchId);
        try (DataSet dataSet = DB.queryDataSet(SingleValueSetMappingExcelProcContext.class.getName(), FAHCommonConstant.FI, sql)) {
            for (kd.bos.algo.Row row : dataSet) {
                Object[] param = new Object[7 + flexColumns.size() + 4];
                int i = 0;
                param[i++] = DB.genLongId("t_fah_flex_valueset");
                param[i++] = flexTypeId;
                param[i++] = row.getString("fnumber");
                param[i++] = row.getString("fname");
                param[i++] = "1";
                param[i++] = row.getDate("feffectdate");
                param[i++] = row.getDate("fexpiredate");
                for (String column : flexColumns) {
                    param[i++] = row.get(column);
                }
                param[i++] = userId;
                param[i++] = now;
                param[i++] = userId;
                param[i] = now;
                params.add(param);
            }
        }
        if (params.isEmpty()) {
            return 0;
        }
        DB.executeBatch(FAHCommonConstant.FI, "insert into t_fah_flex_valueset (" + insertColumns + ") values (" + holders + ")",
                new ArrayList<>(params));
        return params.size();
    }
}
