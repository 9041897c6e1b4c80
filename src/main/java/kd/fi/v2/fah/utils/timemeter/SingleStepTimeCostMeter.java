/*
 * Measures the time of steps run one after another: each completed or failed step writes its name
 * and cost, and steps may be grouped, a group writing its total cost when it ends. Messages go to
 * the platform log when one is given and to every registered output.
 */
package kd.fi.v2.fah.utils.timemeter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;

import kd.bos.logging.Log;

/**
 * 单步耗时统计: 依次开始、完成(或失败)一个个步骤, 每步结束时输出步骤名称及耗时; 步骤可以归入子步骤组, 组结束时输出组的总耗时.
 * 消息写入平台日志(有时), 并交给登记的各个输出(消息, 是否出错).
 */
public class SingleStepTimeCostMeter {

    protected final Long requestId;
    protected final String modulePrefixStr;
    protected final Log bosLogger;
    /**
     * Outputs are called in the order they were registered, after the platform log.
     */
    protected final List<BiConsumer<String, Boolean>> outputLogs = new LinkedList<>();

    /**
     * Null means no step is running; stepCompleted then writes nothing.
     */
    protected String currentStepName;
    protected long currentStepStartTime;
    /**
     * 子步骤组: [组名, 开始时间]
     */
    protected final Deque<Object[]> subStepGrps = new ArrayDeque<>(2);

    public SingleStepTimeCostMeter(Long requestId, String modulePrefixStr, Log bosLogger) {
        this.requestId = requestId;
        // A null prefix becomes empty so messages do not start with "null".
        this.modulePrefixStr = modulePrefixStr == null ? "" : modulePrefixStr;
        this.bosLogger = bosLogger;
    }

    /**
     * 登记一个消息输出, 参数为 (消息, 是否出错)
     */
    public SingleStepTimeCostMeter addOutputLog(BiConsumer<String, Boolean> outputLog) {
        // Null outputs are skipped so output can call each registered one without a check.
        if (outputLog != null) {
            outputLogs.add(outputLog);
        }
        return this;
    }

    public void startStep(String stepName) {
        currentStepName = stepName;
        // Starting a step while another runs replaces it without writing the earlier one;
        // stopAndStartNewStep closes the running step first.
        currentStepStartTime = System.currentTimeMillis();
    }

    /**
     * 完成当前步骤并输出耗时; 没有进行中的步骤时不输出
     */
    public void stepCompleted() {
        if (currentStepName == null) {
            return;
        }
        // Example: prefix "[FAH]", requestId 12 and step "load" started 340 ms earlier give
        // "[FAH][12] Step [load] completed, TimeCost=340ms".
        output(String.format("%s[%s] Step [%s] completed, TimeCost=%dms", modulePrefixStr, requestId, currentStepName,
                System.currentTimeMillis() - currentStepStartTime), false);
        // Clearing the name makes a repeated stepCompleted write nothing.
        currentStepName = null;
    }

    /**
     * 完成当前步骤并输出耗时及结果信息
     */
    public void stepCompleted(String resultMsg) {
        if (currentStepName == null) {
            return;
        }
        output(String.format("%s[%s] Step [%s] completed, TimeCost=%dms, %s", modulePrefixStr, requestId, currentStepName,
                System.currentTimeMillis() - currentStepStartTime, resultMsg), false);
        currentStepName = null;
    }

    /**
     * 完成当前步骤并输出耗时及服务执行结果(统计数、错误)
     */
    public void stepCompleted(kd.fi.v2.fah.services.FahBaseServiceResultImpl<?> serviceResult) {
        // String.valueOf makes a null result print as "null" instead of throwing.
        stepCompleted(String.valueOf(serviceResult));
    }

    /**
     * 当前步骤失败, 输出耗时及异常信息
     */
    public void stepFailed(Throwable ex) {
        // Written even with no running step: the step name then prints as null with TimeCost 0,
        // and a null exception prints Error=null.
        output(String.format("%s[%s] Step [%s] failed, TimeCost=%dms, Error=%s", modulePrefixStr, requestId,
                currentStepName, currentStepName == null ? 0L : System.currentTimeMillis() - currentStepStartTime,
                ex == null ? null : ex.getMessage()), true);
        currentStepName = null;
    }

    /**
     * 完成当前步骤(如有)并开始下一步骤
     */
    public void stopAndStartNewStep(String stepName) {
        stepCompleted();
        startStep(stepName);
    }

    public void startNewSubStepGrp(String grpName) {
        // push puts the new group at the head, so groups nest and completedSubStepGrp's poll ends
        // the one started most recently.
        subStepGrps.push(new Object[]{grpName, System.currentTimeMillis()});
    }

    /**
     * 完成当前步骤(如有)及最近开始的子步骤组, 输出组的总耗时
     */
    public void completedSubStepGrp() {
        // The running step is closed first, so its line comes before the group total.
        stepCompleted();
        Object[] grp = subStepGrps.poll();
        // With no open group only the step line, if any, is written.
        if (grp != null) {
            // The cast holds because startNewSubStepGrp always stores the boxed start time in the
            // second slot.
            output(String.format("%s[%s] Step Group [%s] completed, TimeCost=%dms", modulePrefixStr, requestId, grp[0],
                    System.currentTimeMillis() - (Long) grp[1]), false);
        }
    }

    protected void output(String message, boolean hasError) {
        // The platform log is optional; hasError chooses error level over info.
        if (bosLogger != null) {
            if (hasError) {
                bosLogger.error(message);
            } else {
                bosLogger.info(message);
            }
        }
        // An exception thrown by one output stops the outputs after it.
        for (BiConsumer<String, Boolean> outputLog : outputLogs) {
            outputLog.accept(message, hasError);
        }
    }

    public Long getRequestId() {
        return requestId;
    }

    public String getModulePrefixStr() {
        return modulePrefixStr;
    }
}
