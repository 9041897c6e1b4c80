/*
 * Reads a flex-field import workbook sheet by sheet and hands each sheet's rows to subclass hooks
 * that build and save insert statements. processExcelFile drives a fixed order: parse the six
 * header rows of sheet 0, look up the record whose number matches the header code, write the
 * opening import log, run createBuilder, processExcelData and saveData for every sheet, then call
 * finalDataProcess. One row-iterator wrapper is shared across the whole run and is reset for each
 * sheet by whoever reads that sheet, so header parsing leaves it positioned at the first data row.
 * Failures inside the sheet loop are logged and recorded as a FAILED import log instead of being
 * thrown.
 */
package kd.fi.v2.fah.models.context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.constant.enums.ImportLogStatusEnum;
import kd.fi.v2.fah.converters.basedata.IDConverterHelper;
import kd.fi.v2.fah.dao.FahImportLogDao;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.sqlbuilder.IInsertSqlBuilder;
import kd.fi.v2.fah.utils.StringUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public abstract class BaseFlexTabExcelProcessContext<BATCH_ID, LOOKUP extends FlexFieldGrpCfg, T extends IInsertSqlBuilder, RESULT> {
    private static final Log logger = LogFactory.getLog(BaseFlexTabExcelProcessContext.class);

    /**
     * SheetIterator wrapper
     */
    protected class SheetRowIteratorWrapper implements Iterator<Row> {
        Iterator<Row> srcIterator;
        int currentSheetRow = 0;
        int endRowNumber;
        boolean eof;

        public SheetRowIteratorWrapper() {

        }

        public void reset(final Iterator<Row> currentExcelRowIterator,
                          final int startRowNum, final int endRowNumber) {
            this.srcIterator = currentExcelRowIterator;
            // eof starts true when the source has no rows.
            this.eof = !currentExcelRowIterator.hasNext();
            // Consumes startRowNum rows from the source iterator and marks eof if the source runs
            // out first.
            for (int i = 0; i < startRowNum; i++) {
                if (!currentExcelRowIterator.hasNext()) {
                    this.eof = true;
                    break;
                }
                currentExcelRowIterator.next(); //skip useless rows.
            }
            this.currentSheetRow = startRowNum;
            this.endRowNumber = endRowNumber;
        }

        @Override
        public boolean hasNext() {
            // Also returns false before the first reset, because the source is still null.
            return !this.eof && this.currentSheetRow <= this.endRowNumber && this.srcIterator != null && this.srcIterator.hasNext();
        }

        @Override
        public Row next() {
            // Only the source is checked here, not eof or endRowNumber, so callers rely on hasNext
            // for the row bound.
            if (!this.srcIterator.hasNext())
                throw new IllegalArgumentException("Sheet Iterator EOF!");

            ++this.currentSheetRow;
            // eof turns true once the counter passes endRowNumber; with an end of 10 that happens
            // on the call that moves the counter to 11.
            this.eof = this.currentSheetRow > this.endRowNumber;
            return this.srcIterator.next();
        }

        public int getCurrentSheetRow() {
            return this.currentSheetRow;
        }
    }

    protected BATCH_ID batchId;

    protected String entityId;

    protected Workbook wb;

    /**
     * Header row count given to the constructor; the three-argument constructor passes 6.
     */
    protected final int excelHeaderRowCnt;

    protected int currentSheetIdx;

    /**
     * Set by header parsing to the wrapper's row counter plus one, for example 7 when the sheet
     * starts at row 0.
     */
    protected int mainSheetDataStartPos = 0;

    /**
     * A single wrapper reused across sheets; each reader calls reset with a new sheet iterator.
     */
    protected SheetRowIteratorWrapper currentExcelRowIterator;

    /**
     * Code read from cell 0 of header row 3, used to find the record whose number matches.
     */
    protected String valSetNumber = null;

    /**
     * Text of header row 4's defined cells, in column order with gaps removed.
     */
    protected String[] entryNumberFields = null;

    /**
     * flexTypeId and flexStrucId come from the id and struc fields found by
     * retrieveFlexTypeAndStrucId; flexTypeId is also written into every import log.
     */
    protected long flexTypeId;

    protected List<String> flexFields;
    protected long flexStrucId;

    /**
     * Starts empty and nothing here fills it, so subclasses own its contents.
     */
    protected Map<Integer, String> datePos;

    protected transient T _sqlBuilder;

    protected LOOKUP fieldGrpCfg;

    protected IDConverterHelper converterHelper;

    /**
     * Protected and non-final, so a subclass can point the import at a different table.
     */
    protected String getTableName() {
        return "t_fah_flex_val_tmp";
    }

    public BaseFlexTabExcelProcessContext(final String entityId,
                                          final Workbook wb,
                                          final BATCH_ID batchId,
                                          final int excelHeaderRowCnt) {
        this.entityId = entityId;
        this.wb = wb;
        this.excelHeaderRowCnt = excelHeaderRowCnt;
        this.currentSheetIdx = 0; //default...
        this.batchId = batchId;
        this.datePos = new HashMap(2);
        this.currentExcelRowIterator = new SheetRowIteratorWrapper();
        this.converterHelper = new IDConverterHelper(null);
    }

    public BaseFlexTabExcelProcessContext(final String entityId,
                                          final Workbook wb,
                                          final BATCH_ID batchId) {
        this(entityId, wb, batchId, 6);
    }

    /**
     * It's core process method, should call this method if you want to run.
     */
    public RESULT processExcelFile() {
        // Header parsing must come first because it sets valSetNumber, which the lookup needs, and
        // the lookup sets flexTypeId, which the opening log records; exceptions in these three
        // steps are not caught here and reach the caller.
        processExcelSheetHeaders(this.currentSheetIdx);
        retrieveFlexTypeAndStrucId();
        FahImportLogDao.saveImportLog(this.batchId, this.entityId, this.flexTypeId, null, null);
        try {
            // The do-while processes the current sheet at least once; getNextProcessSheet advances
            // currentSheetIdx and returns -1 past the last sheet, so with three sheets the loop
            // handles 0, 1 and 2 and leaves currentSheetIdx at -1.
            do {
                processCurrentSheet(this.currentSheetIdx);
            } while ((this.currentSheetIdx = getNextProcessSheet()) > 0);

            // Runs only when every sheet finished without throwing.
            finalDataProcess();
        } catch (Exception e) {
            logger.error(e);
            saveFahImportLog(ImportLogStatusEnum.FAILED.getCode(), e, null);
        }
        // Always returns null, whether or not processing failed.
        return null;
    }

    /**
     * Reads the first six rows of the given sheet as template headers, fails with a template
     * message when the sheet has fewer than six physical rows, and leaves the shared iterator at
     * the first data row.
     */
    protected void processExcelSheetHeaders(final int sheetIdx) {
        Sheet firstSheet = this.wb.getSheetAt(sheetIdx);
        int excelRowNum = firstSheet.getPhysicalNumberOfRows();
        if (excelRowNum < 6) {
            throw new KDBizException(ResManager.loadKDString("请下载导入模板，按照模板格式录入数据后导入。", "BaseFlexTabExcelProcessContext_0", "fi-ai-business", new Object[0]));
        }
        // reset skips getFirstRowNum rows of the physical-row iterator, so header reading starts
        // after them.
        this.currentExcelRowIterator.reset(firstSheet.iterator(), firstSheet.getFirstRowNum(), firstSheet.getLastRowNum());
        Cell cellStr;
        int excelHeaderRowCnt = 6;
        Row excelRowBuf;
        for (int rowIdx = 0; rowIdx < 6; rowIdx++) {
            excelRowBuf = this.currentExcelRowIterator.next();
            int colIdx;
            // The subclass hook sees every header row, including rows 3 and 4, before the built-in
            // parsing below.
            processFirstSheetHeaderRow(excelRowBuf, rowIdx);
            switch (rowIdx) {
                case 3:
                    cellStr = excelRowBuf.getCell(0);
                    if (null == cellStr)
                        throw new KDBizException(ResManager.loadKDString("基本信息的编码不能为空，请检查。", "BaseFlexTabExcelProcessContext_1", "fi-ai-business", new Object[0]));
                    // Forcing string type lets a numeric code be read as text instead of making
                    // getStringCellValue throw IllegalStateException.
                    cellStr.setCellType(CellType.STRING);
                    this.valSetNumber = cellStr.getStringCellValue();
                    if (StringUtils.isEmptyEx(this.valSetNumber)) {
                        throw new KDBizException(ResManager.loadKDString("基本信息的编码不能为空，请检查。", "BaseFlexTabExcelProcessContext_1", "fi-ai-business", new Object[0]));
                    }
                    break;
                case 4:
                    // The array length is the count of defined cells and the for-each visits only
                    // those, so cells in columns 0, 1 and 3 fill indexes 0, 1 and 2.
                    this.entryNumberFields = new String[excelRowBuf.getPhysicalNumberOfCells()];
                    colIdx = 0;
                    for (Cell cell : excelRowBuf) {
                        cell.setCellType(CellType.STRING);
                        this.entryNumberFields[colIdx++] = cell.getStringCellValue();
                    }
                    break;
                default:
                    break;
            }
        }
        this.mainSheetDataStartPos = this.currentExcelRowIterator.currentSheetRow + 1;
    }

    protected void processFirstSheetHeaderRow(final Row row, final int rowIdx) {
        //sub class implement
    }

    /**
     * Finds the entity record whose number equals valSetNumber and stores its id and struc; throws
     * when none matches, so an import cannot add entries for a code that is absent from the
     * system.
     */
    protected void retrieveFlexTypeAndStrucId() {
        //1.match entity by valSetNumber;
        DynamicObject dynamic = QueryServiceHelper.queryOne(this.entityId,
                "id,struc",
                new QFilter("number", "=", this.valSetNumber).toArray());
        if (null == dynamic) {
            throw new KDBizException(ResManager.loadKDString("对应编码的数据不存在，请在系统内新增对应编码的数据后，通过导入添加分录。", "BaseFlexTabExcelProcessContext_2", "fi-ai-business", new Object[0]));
        }
        this.flexTypeId = dynamic.getLong("id");
        this.flexStrucId = dynamic.getLong("struc");
    }

    /**
     * Process one sheet data and create Insert Builder
     * @param sheetIdx
     */
    protected boolean processCurrentSheet(final int sheetIdx) {
        // The three hooks run in this fixed order for every sheet; the builder returned by
        // createBuilder and the result of saveData are ignored, and true is always returned.
        createBuilder(sheetIdx);
        processExcelData(sheetIdx);
        saveData(sheetIdx);
        return true;
    }

    /**
     * Advances currentSheetIdx itself and returns -1 once the index reaches the sheet count.
     */
    protected int getNextProcessSheet() {
        if (++this.currentSheetIdx >= this.wb.getNumberOfSheets())
            return -1;
        return this.currentSheetIdx;
    }

    /**
     * Create Insert SQL Builder for current sheet data
     * @param sheetIdx
     */
    protected abstract IInsertSqlBuilder createBuilder(final int sheetIdx);

    /**
     * process current sheet excel data.
     *
     * @param sheetIdx
     */
    protected abstract void processExcelData(final int sheetIdx);

    protected abstract boolean saveData(final int sheetIdx);
    protected abstract boolean finalDataProcess();

    public BATCH_ID getBatchId() {
        return this.batchId;
    }

    public String getEntityId() {
        return this.entityId;
    }

    /**
     * Builds the fields map with the status code and, when present, the exception under "error",
     * then writes a log for this batch, entity and flexTypeId together with the error list.
     */
    protected void saveFahImportLog(String code, Exception e, List<String> errors) {
        Map<String, Object> fields = new HashMap(2);
        fields.put("status", code);
        if (e != null) {
            fields.put("error", e);
        }

        FahImportLogDao.saveImportLog(this.batchId, this.entityId, this.flexTypeId, fields, errors);
    }
}
