/*
 * Prepares rows of a table storage for loading into a VLA model, one row at a time. Each row is
 * bound to a shared script context, its null structure fields are filled with type defaults,
 * calculated-field rules are evaluated for the row's change direction, and basedata or assist-data
 * values that need name conversion are registered with the converter helper together with a
 * write-back reference to their cell. Fields that were defaulted are tracked in a bit set so the
 * conversion step skips them, and the helper's collection is finished only after every row has
 * been seen.
 */
package kd.fi.vla.fah.services.vla;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiFunction;

import javax.script.ScriptException;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.converters.basedata.IDConverterHelper;
import kd.fi.v2.fah.converters.writeback.IConvertorWriteBackRef;
import kd.fi.v2.fah.scripts.engine.common.IFahRowDataBindingWrapper;
import kd.fi.v2.fah.scripts.engine.common.IFahScriptExecuteContext;
import kd.fi.v2.fah.scripts.engine.common.models.FahVLACompliedCalcRuleCollection;
import kd.fi.v2.fah.scripts.engine.common.models.context.FahBaseScriptExecuteContext;
import kd.fi.v2.fah.scripts.engine.common.models.context.RowDataBindingWrapper;
import kd.fi.v2.fah.storage.tables.impl.SimpleTableRowStorage;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.models.vla.rules.FahUniJournalSyncToVLAScripts;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureFieldConfig;

public class FahVLADataProcessService {

    private static final Log logger = LogFactory.getLog(FahVLADataProcessService.class);

    /**
     * Stateless singleton shared by all callers; every per-run value lives in locals of
     * process_VLA_Sync_Data.
     */
    private static final FahVLADataProcessService instance = new FahVLADataProcessService();

    public static FahVLADataProcessService getInstance() {
        return instance;
    }

    /**
     * Returned when no default filling took place; it is shared, so callers only read it.
     */
    static final BitSet EMPTY_BITSET = new BitSet();

    public void process_VLA_Sync_Data(SimpleTableRowStorage<?, ?> tableRowStorage
            , FahUniJournalSyncToVLAScripts syncScripts
            , PairTuple<Boolean, FahVLAStructureFieldConfig>[] needConvertValueFields
            , IDConverterHelper idConverterHelper) throws ScriptException {

        Iterator<Object[]> rowIterator = tableRowStorage.iterator();
        // Null or empty conversion configs switch the collection step off for every row.
        boolean isNeedConvertValueFields = needConvertValueFields != null && needConvertValueFields.length > 0;

        //结构字段默认值
        Object[] templateDefaultValue = parse_structure_default_value(syncScripts.getStructureFields());
        // One context and wrapper serve all rows; the wrapper is re-pointed at each row buffer, so
        // the calc rules see the current row.
        IFahScriptExecuteContext<Object[]> scriptExecuteContext = this.create_DataRow_ScriptContext(syncScripts.getSelectFieldPos());
        IFahRowDataBindingWrapper<Object[]> rowDataBindingWrapper = scriptExecuteContext.getRowDataBindingWrapper();
        //返回IConvertorWriteBackRef的function
        BiFunction<Integer, Integer, IConvertorWriteBackRef<?>> getWriteBackRefFunc = tableRowStorage::createWriteBackRef;

        //计算字段公式
        FahVLACompliedCalcRuleCollection calcRules = syncScripts.getCalcFieldScripts().getCompiledCalcRules();
        // The rules write their results into the row the wrapper points at
        if (calcRules != null) {
            calcRules.update_WritebackConsumer(rowDataBindingWrapper);
        }
        //变更方向字段位置
        int dataDirectionFieldIndex = syncScripts.getDataDirectionFieldIndex();
        Object[] rowData;
        // Starts at -1 so the pre-increment gives 0 for the first row; the index is used to build
        // each cell's write-back reference.
        int rowIndex = -1;
        int collectCnt=0;
        while (rowIterator.hasNext()) {
            // Defaults are filled before the direction is read and the rules run, so both read the
            // defaulted values.
            rowData = rowIterator.next();
            ++rowIndex;
            //当前行数据set到wrapper
            rowDataBindingWrapper.setDataRowBuf(rowData);
            //填默认值
            BitSet useDefaultValueField = this.fill_DataRow_with_DefaultValue(rowData, templateDefaultValue);
            //获取变更方向字段值
            String dataDirection = this.update_record_direction(rowData, dataDirectionFieldIndex);
            //处理计算字段公式
            this.process_DataRow_CalcFields(dataDirection, scriptExecuteContext, calcRules, useDefaultValueField);
            //收集需要查询 name 的基础或辅助资料 id
            if (isNeedConvertValueFields) {
                // Fields filled with defaults are passed as skip fields, so placeholder values are
                // not sent for conversion.
                collectCnt += collect_DataRow_NeedConvertValueFields(rowIndex, rowData, getWriteBackRefFunc, needConvertValueFields, idConverterHelper,useDefaultValueField);
            }
        }
        // finishCollectName runs once after all rows, and only when at least one value was
        // collected.
        if (isNeedConvertValueFields && collectCnt > 0) {
            idConverterHelper.finishCollectName();
        }
    }

    /**
     * Builds one default per structure field from its data type's SQL default; the array order
     * matches the structure field order, which fill_DataRow_with_DefaultValue relies on when
     * matching columns by index.
     */
    public Object[] parse_structure_default_value(FahVLAStructureFieldConfig[] allStructureFields) {

        Object[] outputBuf = new Object[allStructureFields.length];
        for (int i = 0; i < allStructureFields.length; i++) {
            outputBuf[i] = allStructureFields[i].getDataType().getSQLDefaultValue(Boolean.FALSE);
        }
        return outputBuf;
    }


    public BitSet fill_DataRow_with_DefaultValue(Object[] dataRowBuf, Object[] defaultValueTemplate) {
        if (dataRowBuf == null || defaultValueTemplate == null
                || dataRowBuf.length == 0 || defaultValueTemplate.length == 0) {
            return EMPTY_BITSET;
        }
        // Only the first min(row length, template length) columns are checked; a 5-column row with
        // a 3-entry template can set bits 0 to 2 only, and columns 3 and 4 stay null if they were
        // null.
        int maxColumn = Math.min(dataRowBuf.length, defaultValueTemplate.length);
        BitSet result = new BitSet(maxColumn);
        for (int i = 0; i < maxColumn; i++) {
            if (dataRowBuf[i] == null) {
                dataRowBuf[i] = defaultValueTemplate[i];
                result.set(i);
            }
        }
        return result;
    }

    public IFahScriptExecuteContext<Object[]> create_DataRow_ScriptContext(Map<String, Integer> fieldNameIndexMap) {
        FahBaseScriptExecuteContext<Object[]> context = new FahBaseScriptExecuteContext();
        context.setRowDataBindingWrapper(new RowDataBindingWrapper(fieldNameIndexMap));
        return context;
    }

    protected String update_record_direction(Object[] dataRowBuf, int dataDirectionFieldIndex) {
        // A null, empty or blank direction becomes null, which later makes
        // process_DataRow_CalcFields skip the row.
        final String direction = StringUtils.getString(dataRowBuf[dataDirectionFieldIndex]);
        if (StringUtils.isBlank(direction)) {
            return null;
        }
        return direction;
    }

    /**
     * Returns the count from eval_and_writeback, or 0 when there is no direction, no rule or no
     * context; a context without a row wrapper is rejected with an exception.
     */
    public int process_DataRow_CalcFields(String dataDirection, IFahScriptExecuteContext<Object[]> scriptContext, FahVLACompliedCalcRuleCollection calcRules, BitSet useDefaultValueField) throws ScriptException {
        if (StringUtils.isBlank(dataDirection) || calcRules == null || calcRules.isEmpty() || scriptContext == null) {
            return 0;
        }
        if (scriptContext.getRowDataBindingWrapper() == null) {
            throw new IllegalArgumentException("ScriptContext RowDataBindingWrapper is null!");
        }
        return calcRules.eval_and_writeback(dataDirection, scriptContext);
    }

    public int collect_DataRow_NeedConvertValueFields(int rowIndex, Object[] dataRowBuf
            , BiFunction<Integer, Integer, IConvertorWriteBackRef<?>> getWriteBackRefFunc
            , PairTuple<Boolean, FahVLAStructureFieldConfig>[] needConvertValueFields
            , IDConverterHelper idConverterHelper
            , BitSet skipFields) {

        final boolean hasSkipField = (skipFields != null && !skipFields.isEmpty());
        int collectCnt = 0;
        for (PairTuple<Boolean, FahVLAStructureFieldConfig> config : needConvertValueFields) {
            final FahVLAStructureFieldConfig fieldConfig = config.getValue();
            final int colIndex = fieldConfig.getValueStoreIndex();
            // Columns with a negative store index or marked in the skip set are passed over.
            if (colIndex < 0 || (hasSkipField && skipFields.get(colIndex))) {
                continue;
            }
            final Object valBuf = dataRowBuf[colIndex];
            // A Long id of 0 means no reference and is not collected; values of any other type are
            // always handed to the helper.
            if (valBuf instanceof Long) {
                final long id = (Long) valBuf;
                if (0L == id) {
                    continue;
                }
            }
            // The write-back reference ties the converter's result to this row and column of the
            // storage.
            final IConvertorWriteBackRef<?> writebackRef = getWriteBackRefFunc.apply(rowIndex, colIndex);
            boolean collectResult;
            // The pair key marks assist-data fields; other fields are looked up as basedata
            // through their referenced basedata property.
            if (config.getKey()) { //辅助资料字段标识
                collectResult = idConverterHelper.collectAssistDataPkIdForNumber(valBuf, writebackRef);
            } else { //非辅助资料字段标识
                collectResult = idConverterHelper.collectBaseDataPkIdForNumber(fieldConfig.getRefBaseProp(), valBuf, writebackRef, Boolean.TRUE.booleanValue());
            }
            // Only values the helper accepts are counted; the caller sums these counts to decide
            // whether to finish collection.
            if (collectResult) {
                collectCnt++;
            }
        }
        return collectCnt;
    }

}
