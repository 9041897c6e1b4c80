/*
 * The result of a VLA service or task: the result object, counters, step completion times, error
 * messages and start and end times; completing the run marks every unfinished step as done.
 */
package kd.fi.vla.fah.services.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * VLA 服务/任务的执行结果: 结果对象、统计点、各步骤完成时间、异常信息及执行起止时间
 */
public class FahVLAServiceResultImpl {

    protected Object result;

    protected final long[] statisticPoints;

    protected final long[] stepCompletedTimes;

    protected final List<String> exceptions = new ArrayList<>(2);

    protected final long startTime;

    protected long endTime;

    public FahVLAServiceResultImpl() {
        this(null, 0, 0);
    }

    /**
     * @param statisticPointCnt 统计点个数
     * @param stepCnt           执行步骤个数
     */
    public FahVLAServiceResultImpl(Object result, int statisticPointCnt, int stepCnt) {
        this.result = result;
        this.statisticPoints = new long[statisticPointCnt];
        this.stepCompletedTimes = new long[stepCnt];
        this.startTime = System.currentTimeMillis();
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void addException(String errorMsg) {
        exceptions.add(errorMsg);
    }

    /**
     * 记录执行结束时间, 最后一个未记录完成时间的步骤也记为此时完成
     */
    public void executionCompleted() {
        this.endTime = System.currentTimeMillis();
        for (int i = 0; i < stepCompletedTimes.length; i++) {
            if (stepCompletedTimes[i] == 0) {
                stepCompletedTimes[i] = endTime;
            }
        }
    }

    @Override
    public String toString() {
        return "FahVLAServiceResultImpl{result=" + (result instanceof long[] ? Arrays.toString((long[]) result) : result)
                + ", statisticPoints=" + Arrays.toString(statisticPoints)
                + ", exceptions=" + exceptions
                + ", timeCost=" + (endTime > 0 ? endTime - startTime : -1) + "ms}";
    }
}
