/*
 * Checks registered master data references with one query per entity, limited to the given
 * organisation when the entity has a use organisation. Missing references are added to the task
 * context's errors and logged as warnings, or thrown as a business exception when so set.
 */
package kd.fi.v2.fah.validator.processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.log.ILogHandler;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;

/**
 * 主数据批量校验: 登记的引用按实体分组, 每个实体一次查询(编码 in 登记的编码). 指定了组织且实体有使用组织
 * (useorg)时只认该组织的数据. 找不到的引用逐条记入任务上下文的错误信息并经日志处理器输出为警告;
 * throwIfMissing 为 true 时改为抛出业务异常.
 */
public class MasterDataBatchValidateProcessor implements IMasterDataBatchValidateProcessor {

    /**
     * When set, queries are limited to this organisation for entities that have a useorg property.
     */
    private final Long orgId;

    private final ILogHandler logHandler;

    /**
     * When true, missing references are thrown as one business exception instead of being recorded
     * and logged.
     */
    private final boolean throwIfMissing;

    /**
     * Fallback context used when doQueryAndValidate is called with null.
     */
    private final BaseBackgroundTaskContext<?> taskContext;

    /**
     * 实体 -> 编码 -> 该编码的引用
     */
    private final Map<String, Map<String, List<Ref>>> registered = new LinkedHashMap<>();

    public MasterDataBatchValidateProcessor(Long orgId, ILogHandler logHandler, boolean throwIfMissing,
                                            BaseBackgroundTaskContext<?> taskContext) {
        this.orgId = orgId;
        this.logHandler = logHandler;
        this.throwIfMissing = throwIfMissing;
        this.taskContext = taskContext;
    }

    @Override
    public void register(String entityNumber, String number, String refDesc, Consumer<Long> onFound) {
        // Repeated registrations of one entity and number share one query key but keep separate
        // Ref entries, so each callback gets the id and each missing one gives its own error;
        // LinkedHashMap keeps registration order for the errors.
        registered.computeIfAbsent(entityNumber, k -> new LinkedHashMap<>())
                .computeIfAbsent(number, k -> new ArrayList<>(2))
                .add(new Ref(refDesc, onFound));
    }

    @Override
    public boolean doQueryAndValidate(BaseBackgroundTaskContext<?> taskContext) {
        // A context passed here takes priority over the one given to the constructor.
        BaseBackgroundTaskContext<?> context = taskContext == null ? this.taskContext : taskContext;
        List<String> errors = new ArrayList<>(4);
        for (Map.Entry<String, Map<String, List<Ref>>> entityEntry : registered.entrySet()) {
            String entityNumber = entityEntry.getKey();
            // One query per entity, covering all distinct numbers registered for it.
            Map<String, Long> numberToId = queryIds(entityNumber, entityEntry.getValue().keySet().toArray(new String[0]));
            for (Map.Entry<String, List<Ref>> numberEntry : entityEntry.getValue().entrySet()) {
                Long id = numberToId.get(numberEntry.getKey());
                for (Ref ref : numberEntry.getValue()) {
                    // Example: with numbers A and B registered and only A found, every Ref of A
                    // receives A's id and every Ref of B adds one error.
                    if (id != null) {
                        ref.onFound.accept(id);
                    } else {
                        errors.add(String.format(ResManager.loadKDString("“%1$s”引用的“%2$s”（编码：%3$s）在当前环境中不存在。",
                                "MasterDataBatchValidateProcessor_0", "fi-ai-business"), ref.refDesc, entityNumber, numberEntry.getKey()));
                    }
                }
            }
        }
        // Cleared before throwing or returning, so the next call checks only newly registered
        // references.
        registered.clear();
        if (errors.isEmpty()) {
            return true;
        }
        if (throwIfMissing) {
            // All errors are joined by newlines into one message; in this branch the context and
            // log handler are not touched.
            throw new KDBizException(new ErrorCode("", String.join("\n", errors)));
        }
        if (context != null) {
            // Errors are appended to the context's existing error list.
            context.getErrorMsg().addAll(errors);
        }
        if (logHandler != null) {
            logHandler.outputLog(LogLevelEnum.Warning, null, errors, null, context);
        }
        return false;
    }

    private Map<String, Long> queryIds(String entityNumber, String[] numbers) {
        // Guard: with no numbers no query is made.
        if (numbers.length == 0) {
            return Collections.emptyMap();
        }
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("number", "in", numbers));
        // The organisation filter is added only when an organisation is set and the entity's
        // metadata has a useorg property.
        if (orgId != null && EntityMetadataCache.getDataEntityType(entityNumber).findProperty("useorg") != null) {
            filters.add(new QFilter("useorg", "=", orgId));
        }
        Map<String, Long> numberToId = new HashMap<>(numbers.length);
        for (DynamicObject row : QueryServiceHelper.query(entityNumber, "id,number", filters.toArray(new QFilter[0]))) {
            // If several rows share a number, the last row read wins for that number.
            numberToId.put(row.getString("number"), row.getLong("id"));
        }
        return numberToId;
    }

    /**
     * One registration: the referrer's description for error text and the callback that receives
     * the found id.
     */
    private static class Ref {

        private final String refDesc;

        private final Consumer<Long> onFound;

        private Ref(String refDesc, Consumer<Long> onFound) {
            this.refDesc = refDesc;
            this.onFound = onFound;
        }
    }
}
