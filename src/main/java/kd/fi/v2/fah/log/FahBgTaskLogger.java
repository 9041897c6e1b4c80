/*
 * Logger of one background task request: keeps its detail entries (info, warning, error) with time
 * and thread name, and writes each to the log as well. Also formats collections and maps for logs,
 * by content when small and by size when large.
 */
package kd.fi.v2.fah.log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;

/**
 * 后台任务日志记录器: keeps the detail entries of one background task request (plain, warning and
 * error) and writes each one to the log as well.
 */
public class FahBgTaskLogger {

    private static final Log logger = LogFactory.getLog(FahBgTaskLogger.class);

    /** Collections or maps up to this size are logged with their content, larger ones by size. */
    public static final int Max_Detail_Size = 50;

    public static final String Level_Info = "info";
    public static final String Level_Warning = "warning";
    public static final String Level_Error = "error";

    /**
     * One detail entry: level, time and message.
     */
    public static class DetailEntry {
        public final String level;
        public final Date time;
        public final String message;

        public DetailEntry(String level, Date time, String message) {
            this.level = level;
            this.time = time;
            this.message = message;
        }

        @Override
        public String toString() {
            return String.format("%s [%s] %s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(time), level, message);
        }
    }

    protected final long requestId;

    protected final BackgroundTaskTypeEnum taskType;

    protected final List<DetailEntry> detailEntries = Collections.synchronizedList(new ArrayList<>());

    public FahBgTaskLogger(long requestId, BackgroundTaskTypeEnum taskType) {
        this.requestId = requestId;
        this.taskType = taskType;
    }

    public long getRequestId() {
        return requestId;
    }

    public BackgroundTaskTypeEnum getTaskType() {
        return taskType;
    }

    public List<DetailEntry> getDetailEntries() {
        synchronized (detailEntries) {
            return new ArrayList<>(detailEntries);
        }
    }

    public void addDetailEntry(String msg) {
        addEntry(Level_Info, msg);
    }

    public void addDetailEntryWarning(String msg) {
        addEntry(Level_Warning, msg);
    }

    public void addDetailEntryErr(String msg) {
        addEntry(Level_Error, msg);
    }

    protected void addEntry(String level, String msg) {
        String text = appendPrefixInfo(msg);
        detailEntries.add(new DetailEntry(level, new Date(), text));
        String logText = String.format("[requestId=%d, taskType=%s] %s", requestId, taskType, text);
        switch (level) {
            case Level_Error:
                logger.error(logText);
                break;
            case Level_Warning:
                logger.warn(logText);
                break;
            default:
                logger.info(logText);
        }
    }

    /**
     * Puts the current thread's name in front of the message, e.g. "[main] some error".
     */
    public static String appendPrefixInfo(String msg) {
        return "[" + Thread.currentThread().getName() + "] " + msg;
    }

    /**
     * Content of a small collection, or only its size for a large one.
     */
    public static String logSizeOrDetail(Collection<?> values) {
        if (values == null) {
            return "null";
        }
        return values.size() <= Max_Detail_Size ? values.toString() : "size=" + values.size();
    }

    /**
     * Content of a small map, or only its size for a large one.
     */
    public static String logSizeOrDetail2(Map<?, ?> values) {
        if (values == null) {
            return "null";
        }
        return values.size() <= Max_Detail_Size ? values.toString() : "size=" + values.size();
    }
}
