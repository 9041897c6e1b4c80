/*
 * Tuning settings of the accounting hub: switches, batch sizes, durations and number generation
 * modes. Each has a default that a system property of the same name with the prefix fah. overrides;
 * settings by usage add the usage to the name, and an unset usage falls back to the plain name.
 */
package kd.fi.v2.fah.optimizor;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.event.FahEventLineConditionTypeEnum;
import kd.fi.v2.fah.constant.enums.xla.FahEvtAndXlaNumGenModeEnum;

/**
 * fah模块运行调优参数.
 * <p>
 * 每个参数都有默认值, 可用同名的系统属性(以"fah."为前缀, 如 fah.getDataBatchSize)覆盖;
 * 按用途区分的参数再在名称后加".用途", 如 fah.getDataBatchSize.dispatch-evt.
 */
public class FahOptimizeControlPanel {

    /**
     * Every setting name is prefixed with this before the system property is read, so the setting
     * getDataBatchSize is looked up as fah.getDataBatchSize; the number-mode getters,
     * getEventConditionType and getGLOperationParams add the prefix themselves.
     */
    static final String Property_Prefix = "fah.";

    /**
     * Only static accessors exist, so no instance is ever created; each call reads
     * System.getProperty again, so a property changed at run time takes effect on the next call.
     */
    private FahOptimizeControlPanel() {
    }

    // region 开关

    public static boolean allowDeleteVchByDB() {
        return getBoolean("allowDeleteVchByDB", false);
    }

    /**
     * 是否直接写入正式分录表(不经临时表复制)
     */
    public static boolean directWriteXLALine() {
        return getBoolean("directWriteXLALine", false);
    }

    public static boolean force_use_SecondMerge() {
        return getBoolean("force_use_SecondMerge", false);
    }

    public static boolean getAutoSyncUniversalJournalEnabled() {
        return getBoolean("getAutoSyncUniversalJournalEnabled", false);
    }

    public static boolean getBillVchStatusWriteBack() {
        // The default is true, but any set value other than true in any letter case, such as yes
        // or 1, turns this off, because getBoolean uses Boolean.parseBoolean.
        return getBoolean("getBillVchStatusWriteBack", true);
    }

    public static boolean getBuildEvtBizData() {
        return getBoolean("getBuildEvtBizData", true);
    }

    /**
     * true-合单与生成凭证分两个子任务执行; false-使用合并生成一体的旧服务
     */
    public static boolean getNewMergeAndPushServiceType() {
        return getBoolean("getNewMergeAndPushServiceType", true);
    }

    public static boolean getPackedCsvData() {
        return getBoolean("getPackedCsvData", false);
    }

    public static boolean isUJSyncAfterBizDataCompleted() {
        return getBoolean("isUJSyncAfterBizDataCompleted", true);
    }

    // endregion

    // region 批量大小

    public static int getBigEntrySize() {
        return getInt("getBigEntrySize", 5000);
    }

    public static int getCreateBizDataSyncMaxSize() {
        return getInt("getCreateBizDataSyncMaxSize", 1000);
    }

    public static int getDataBatchSize(String usage) {
        // The property for the usage wins, then the plain property, then 1000. For usage
        // dispatch-evt with only fah.getDataBatchSize=500 set, the result is 500. The fallback is
        // read on every call, even when the usage property is set.
        return getInt("getDataBatchSize." + usage, getInt("getDataBatchSize", 1000));
    }

    public static int getDataLoaderSize_head() {
        return getInt("getDataLoaderSize_head", 1000);
    }

    public static int getDataLoaderSize_line() {
        return getInt("getDataLoaderSize_line", 5000);
    }

    public static int getMaxUnMatchEvtRuleMsgCount() {
        return getInt("getMaxUnMatchEvtRuleMsgCount", 100);
    }

    public static int getOrmDirectQueryBatchSize() {
        return getInt("getOrmDirectQueryBatchSize", 1000);
    }

    public static int getPackedBatchSize() {
        return getInt("getPackedBatchSize", 10000);
    }

    public static int getPushVoucherThreadPoolSize() {
        return getInt("getPushVoucherThreadPoolSize", 4);
    }

    public static int getSqlExecuteBatchSize(String usage) {
        // Same two-level lookup as getDataBatchSize: fah.getSqlExecuteBatchSize.<usage>, then
        // fah.getSqlExecuteBatchSize, then 1000.
        return getInt("getSqlExecuteBatchSize." + usage, getInt("getSqlExecuteBatchSize", 1000));
    }

    public static int getSyncRequestTaskBatchSize() {
        return getInt("getSyncRequestTaskBatchSize", 1000);
    }

    public static int getSyncRequestTaskExecuteLockSize() {
        return getInt("getSyncRequestTaskExecuteLockSize", 100);
    }

    public static int getUJCDCTaskRecCnt() {
        return getInt("getUJCDCTaskRecCnt", 1000);
    }

    public static int getUJDimCDCTaskRecCnt() {
        return getInt("getUJDimCDCTaskRecCnt", 1000);
    }

    public static int preSaveDBEntrySize() {
        return getInt("preSaveDBEntrySize", 5000);
    }

    // endregion

    // region 时长(毫秒)

    /**
     * 繁忙状态缓存记录的有效时长, 默认2小时
     */
    public static long getCleanTaskCacheOverTime() {
        // 2 * 60 * 60 * 1000L evaluates to 7,200,000 milliseconds.
        return getLong("getCleanTaskCacheOverTime", 2 * 60 * 60 * 1000L);
    }

    /**
     * 清理任务单次最长执行时长, 默认30分钟
     */
    public static long getCleanTaskExeMaxTime() {
        return getLong("getCleanTaskExeMaxTime", 30 * 60 * 1000L);
    }

    /**
     * 同步总账凭证统计面板的缓存时长, 默认10分钟
     */
    public static long getMaxCacheFahSyncGLVchStatisticBoardTime() {
        return getLong("getMaxCacheFahSyncGLVchStatisticBoardTime", 10 * 60 * 1000L);
    }

    // endregion

    // region 编号生成方式

    /**
     * 分录编号的生成方式, 系统属性 fah.getXlaNumGenMode 取 SEQUENCE(默认)或 SIMPLE
     */
    public static FahEvtAndXlaNumGenModeEnum getXlaNumGenMode() {
        // When the property is not set, null is passed to getEnum along with SEQUENCE as the
        // fallback argument.
        return FahEvtAndXlaNumGenModeEnum.getEnum(System.getProperty(Property_Prefix + "getXlaNumGenMode"),
                FahEvtAndXlaNumGenModeEnum.SEQUENCE);
    }

    /**
     * 凭证编号的生成方式, 系统属性 fah.getVchNumGenMode 取 SEQUENCE(默认)或 SIMPLE
     */
    public static FahEvtAndXlaNumGenModeEnum getVchNumGenMode() {
        return FahEvtAndXlaNumGenModeEnum.getEnum(System.getProperty(Property_Prefix + "getVchNumGenMode"),
                FahEvtAndXlaNumGenModeEnum.SEQUENCE);
    }

    /**
     * 事件生成任务记录(批次)编号的生成方式, 系统属性 fah.getEventCreateRecordMode 取 SEQUENCE(默认, 按编码规则)或 SIMPLE
     */
    public static FahEvtAndXlaNumGenModeEnum getEventCreateRecordMode() {
        return FahEvtAndXlaNumGenModeEnum.getEnum(System.getProperty(Property_Prefix + "getEventCreateRecordMode"),
                FahEvtAndXlaNumGenModeEnum.SEQUENCE);
    }

    /**
     * 事件行生成条件的配置方式, 系统属性 fah.getEventConditionType 取 FAH_CONDITION_SETTING(默认)、FAH_EXP 或 FAH_MAPPING(或其编码)
     */
    public static FahEventLineConditionTypeEnum getEventConditionType() {
        // Unlike the int and boolean settings, this does not trim or check for blank: the raw
        // property, possibly null, goes to getByCode, and a null result falls back to
        // FAH_CONDITION_SETTING.
        FahEventLineConditionTypeEnum type = FahEventLineConditionTypeEnum.getByCode(
                System.getProperty(Property_Prefix + "getEventConditionType"));
        return type == null ? FahEventLineConditionTypeEnum.FAH_CONDITION_SETTING : type;
    }

    // endregion

    /**
     * 查询已提交任务的创建时间范围: 从若干天前(默认7天, 按天取整)到当前时间
     */
    public static PairTuple<Date, Date> getSubmitNewTaskQueryTimeRange2() {
        // A non-integer property value throws NumberFormatException from getInt instead of using
        // 7.
        int days = getInt("getSubmitNewTaskQueryTimeRange2", 7);
        Calendar calendar = Calendar.getInstance();
        Date end = calendar.getTime();
        // Subtracting DAY_OF_MONTH lets Calendar roll back into the previous month or year when
        // needed.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        // Zeroing the time fields moves the start to midnight. Called at 15:30 with the default of
        // 7, the range runs from 00:00:00.000 seven days earlier to 15:30 now.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new PairTuple<>(calendar.getTime(), end);
    }

    /**
     * 调用总账凭证操作时附加的操作参数, 取自系统属性 fah.getGLOperationParams.操作名, 格式 key1=value1,key2=value2
     */
    public static Map<String, String> getGLOperationParams(String operationName) {
        Map<String, String> result = new HashMap<>(4);
        String text = System.getProperty(Property_Prefix + "getGLOperationParams." + operationName);
        // A null or blank property gives an empty mutable map, not null.
        if (text == null || text.trim().isEmpty()) {
            return result;
        }
        // Example: 'a=1, b=x=y,=z,c' gives {a=1, b=x=y}. Each item is split at its first '='; '=z'
        // is dropped because pos is 0; 'c' has no '='. A repeated key keeps its last value.
        for (String item : text.split(",")) {
            int pos = item.indexOf('=');
            if (pos > 0) {
                result.put(item.substring(0, pos).trim(), item.substring(pos + 1).trim());
            }
        }
        return result;
    }

    static boolean getBoolean(String name, boolean defaultValue) {
        String text = System.getProperty(Property_Prefix + name);
        // A missing or blank value falls back to the default; any other value is trimmed before
        // parsing.
        return text == null || text.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(text.trim());
    }

    static int getInt(String name, int defaultValue) {
        String text = System.getProperty(Property_Prefix + name);
        // A value that is not an integer, such as 1k, makes Integer.parseInt throw
        // NumberFormatException to the caller instead of returning the default.
        return text == null || text.trim().isEmpty() ? defaultValue : Integer.parseInt(text.trim());
    }

    static long getLong(String name, long defaultValue) {
        String text = System.getProperty(Property_Prefix + name);
        // Same as getInt, with Long.parseLong for the millisecond durations.
        return text == null || text.trim().isEmpty() ? defaultValue : Long.parseLong(text.trim());
    }
}
