/*
 * One write-back field: its position in the looked-up source row, and the output field key used
 * when the target column holds a map of assistant items.
 */
package kd.fi.v2.fah.models.mapping.context;

/**
 * 一个回写字段: 取自回查结果行的位置, 以及写入辅助项 Map 时使用的输出字段键
 */
public class MappingWritebackFieldInfo {

    private final Object outputFieldKey;

    private final int fetchQueryRowPos;

    public MappingWritebackFieldInfo(Object outputFieldKey, int fetchQueryRowPos) {
        this.outputFieldKey = outputFieldKey;
        this.fetchQueryRowPos = fetchQueryRowPos;
    }

    public Object getOutputFieldKey() {
        return outputFieldKey;
    }

    public int getFetchQueryRowPos() {
        return fetchQueryRowPos;
    }
}
