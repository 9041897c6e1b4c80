/*
 * The result of a service run: the result data, counters and step completion times addressed by
 * indexes the caller defines, and the errors gathered on the way. The run counts as successful when
 * no error was added; step and total costs are in milliseconds.
 */
package kd.fi.v2.fah.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 服务执行结果: 执行结果数据、按下标记录的统计数、按下标记录的步骤完成时间, 以及执行中收集的异常
 *
 * @param <R> 结果数据类型
 */
public class FahBaseServiceResultImpl<R> implements Serializable {

    /**
     * Collects the outcome of one service run. Counters and step completion stamps sit in arrays
     * whose sizes are fixed at construction. Errors build up in a synchronized list, and the start
     * time is set when the object is created. Callers stamp steps with recordStepCompletedTime and
     * then call executionCompleted to set the end time; getStepCost and getTotalCost work out
     * durations from those stamps. Success only means that no error was added, so a run with no
     * result and no errors still counts as successful.
     */
    private static final long serialVersionUID = 1L;

    protected R result;

    /**
     * 统计数, 下标由调用方定义
     */
    protected int[] statisticPoints;

    /**
     * 各步骤的完成时间(毫秒), 下标由调用方定义, 0 表示未完成
     */
    protected long[] stepCompletedTimes;

    /**
     * Set when the object is created, so step costs and the total cost are measured from
     * construction, not from when the work actually begins.
     */
    protected final long startTime = System.currentTimeMillis();

    /**
     * Stays 0 until executionCompleted is called; getTotalCost reads 0 as "still running".
     */
    protected long endTime;

    /**
     * The synchronized wrapper serializes add calls made from several threads.
     */
    protected final List<ErrorInfo> errors = Collections.synchronizedList(new ArrayList<>(2));

    public FahBaseServiceResultImpl() {
        this(0, 0);
    }

    public FahBaseServiceResultImpl(int statisticCnt, int stepCnt) {
        // Negative sizes are clamped to 0, which gives empty arrays; with the no-arg constructor,
        // any index passed to the counter or step methods throws ArrayIndexOutOfBoundsException.
        this.statisticPoints = new int[Math.max(statisticCnt, 0)];
        this.stepCompletedTimes = new long[Math.max(stepCnt, 0)];
    }

    /**
     * 统计数加1
     */
    public int increase(int statisticIndex) {
        // Pre-increment, so the new value is returned; for example a counter at 4 returns 5.
        return ++statisticPoints[statisticIndex];
    }

    public void setStatisticPoint(int statisticIndex, int value) {
        statisticPoints[statisticIndex] = value;
    }

    public int getStatisticPoint(int statisticIndex) {
        return statisticPoints[statisticIndex];
    }

    public int[] getStatisticPoints() {
        // Returns the internal array itself, so the caller's writes change this result.
        return statisticPoints;
    }

    /**
     * 记录步骤的完成时间
     */
    public void recordStepCompletedTime(int stepIndex) {
        // A second call for the same index overwrites the stamp; 0 is kept to mean "not
        // completed".
        stepCompletedTimes[stepIndex] = System.currentTimeMillis();
    }

    /**
     * 步骤耗时: 自上一步骤(或开始)完成至本步骤完成的毫秒数; 步骤未完成时为 -1
     */
    public long getStepCost(int stepIndex) {
        if (stepCompletedTimes[stepIndex] == 0) {
            return -1;
        }
        long prev = startTime;
        // Walks back to the nearest completed earlier step and skips steps still at 0. Example:
        // start 1000, step 0 done at 1200, step 1 never done, step 2 done at 1500 gives cost(2) =
        // 1500 - 1200 = 300 and cost(0) = 200.
        for (int idx = stepIndex - 1; idx >= 0; idx--) {
            if (stepCompletedTimes[idx] > 0) {
                prev = stepCompletedTimes[idx];
                break;
            }
        }
        return stepCompletedTimes[stepIndex] - prev;
    }

    /**
     * 执行完成: 记录结果和结束时间
     */
    public FahBaseServiceResultImpl<R> executionCompleted(R result) {
        this.result = result;
        this.endTime = System.currentTimeMillis();
        return this;
    }

    public FahBaseServiceResultImpl<R> addException(String errorMsg) {
        return addException(errorMsg, null, null);
    }

    /**
     * 记录一个错误: 错误信息、异常(可为空)以及出错时处理的数据(可为空)
     */
    public FahBaseServiceResultImpl<R> addException(String errorMsg, Throwable ex, Object errorData) {
        errors.add(new ErrorInfo(errorMsg, ex, errorData));
        return this;
    }

    public boolean hasException() {
        return !errors.isEmpty();
    }

    public List<ErrorInfo> getErrors() {
        return errors;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public R getResult() {
        return result;
    }

    public void setResult(R result) {
        this.result = result;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * 总耗时, 未完成时计至当前
     */
    public long getTotalCost() {
        // Example: start 1000 and end 1800 give 800; before executionCompleted the time is counted
        // up to now.
        return (endTime > 0 ? endTime : System.currentTimeMillis()) - startTime;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(64);
        builder.append(getClass().getSimpleName()).append("{cost=").append(getTotalCost()).append("ms");
        if (statisticPoints.length > 0) {
            builder.append(", statistics=").append(java.util.Arrays.toString(statisticPoints));
        }
        if (!errors.isEmpty()) {
            builder.append(", errors=").append(errors);
        }
        return builder.append('}').toString();
    }

    /**
     * 一条错误信息
     */
    public static class ErrorInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String errorMsg;

        /**
         * Both transient fields come back null after serialization, so only errorMsg survives, and
         * toString then prints the message alone.
         */
        public final transient Throwable exception;

        public final transient Object errorData;

        public ErrorInfo(String errorMsg, Throwable exception, Object errorData) {
            this.errorMsg = errorMsg;
            this.exception = exception;
            this.errorData = errorData;
        }

        @Override
        public String toString() {
            return exception == null ? errorMsg : errorMsg + " (" + exception.getLocalizedMessage() + ")";
        }
    }
}
