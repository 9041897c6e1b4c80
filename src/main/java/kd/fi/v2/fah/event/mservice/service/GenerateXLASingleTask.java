/*
 * Generates subledger entries for a batch of source data rows: for each row and accounting purpose
 * group it writes an entry header and then an entry line per rule line into the task context's
 * buffers. When value handlers need base data ids resolved, the whole batch is collected first.
 */
package kd.fi.v2.fah.event.mservice.service;

import java.util.Collection;
import java.util.List;

import kd.fi.v2.fah.event.mservice.context.SingleXLATaskContext;
import kd.fi.v2.fah.event.mservice.util.BuildXLADataUtil;
import kd.fi.v2.fah.models.MainEntityKey;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.xla.XLARuleAcctPurpGroup;
import kd.fi.v2.fah.models.xla.XLARuleLineConfig;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;

/**
 * 为一批源单数据行生成子分类账分录: 每行按核算目的组先生成分录头, 再按组内的规则行生成分录行,
 * 写入任务上下文共用的分录头、分录行缓冲区.
 * 组内有取值器需要批量转换主数据ID时, 先对整批数据收集取值前信息并补全主数据ID.
 */
public class GenerateXLASingleTask {

    private final SingleXLATaskContext context;

    public GenerateXLASingleTask(SingleXLATaskContext context) {
        this.context = context;
    }

    /**
     * Returns without writing anything when the rows or the rule groups are null or empty.
     * Otherwise it may run a collection pass over the whole batch, and then a generation pass. The
     * collection pass must finish before any header is generated, so the generation calls can use
     * the base data ids resolved for the entire batch.
     */
    public void generateXLAData(Collection<Object[]> dataRows) {
        if (dataRows == null || dataRows.isEmpty()) {
            return;
        }
        List<XLARuleAcctPurpGroup> apGroups = context.getXlaRuleAcctPurpGroup();
        if (apGroups == null || apGroups.isEmpty()) {
            return;
        }
        // One group that reports a value handler is enough: the loop breaks there, and the
        // collection pass then covers every group, not only the group that triggered it.
        boolean needCollect = false;
        for (XLARuleAcctPurpGroup apGroup : apGroups) {
            if (BuildXLADataUtil.checkGetValueHandle(apGroup)) {
                needCollect = true;
                break;
            }
        }
        if (needCollect) {
            // Collection follows the same order as generation: for each row and group, the header
            // values come first, then each rule line of that group.
            for (Object[] data : dataRows) {
                for (XLARuleAcctPurpGroup apGroup : apGroups) {
                    BuildXLADataUtil.collectBeforeGetValue_head(data, context, apGroup);
                    for (XLARuleLineConfig ruleLine : apGroup.getXlaRuleLineCol()) {
                        BuildXLADataUtil.collectBeforeGetValue_line(data, context, apGroup, ruleLine);
                    }
                }
            }
            // This is called once, after every row has been collected. Resolving base data ids in
            // bulk here means no lookup is needed per row during generation.
            BuildXLADataUtil.finishCollectBaseDataIds(context.getGetValueContext());
        }

        MainEntityKey entityKey = context.getMainEntityKey();
        BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos = context.getFieldAliasInfos();
        // Rows are plain Object[] arrays read by position, so every read position is resolved once
        // per batch from the field alias info.
        int[] entityDataIndex = entityKey.genEntityDataIndex(fieldAliasInfos);
        int srcIdPos = fieldAliasInfos.get(entityKey.getMainKey()).getReadPos();
        int srcEntryIdPos = fieldAliasInfos.get(entityKey.getMainEntryKey()).getReadPos();
        // The entry key column is read only when the entity has a sub entry key. Otherwise the
        // position is -1, and each row's srcEntryIdReal falls back to 0L.
        int realEntryIdPos = entityKey.getSubEntryKey() != null
                ? fieldAliasInfos.get(entityKey.getEntryKey()).getReadPos() : -1;
        for (Object[] data : dataRows) {
            // The id columns are cast straight to Long, so a column holding another type fails
            // with a ClassCastException.
            Long srcId = (Long) data[srcIdPos];
            Long srcEntryId = (Long) data[srcEntryIdPos];
            Long srcEntryIdReal = realEntryIdPos >= 0 ? (Long) data[realEntryIdPos] : 0L;
            for (XLARuleAcctPurpGroup apGroup : apGroups) {
                // For each row and each group, the entry header is written first, followed by one
                // entry line per rule line of that group.
                BuildXLADataUtil.generateXLAHead(srcId, srcEntryId, apGroup, data, context, entityDataIndex);
                for (XLARuleLineConfig ruleLine : apGroup.getXlaRuleLineCol()) {
                    BuildXLADataUtil.generateXLALine(srcId, srcEntryId, srcEntryIdReal, ruleLine, apGroup, data, context,
                            entityDataIndex);
                }
            }
        }
    }
}
