/*
 * Collects the outcome of a map-type import: success and failure counts, error messages, failed
 * row numbers and, per map-type id, warning lists and sets of organization numbers to skip. Fluent
 * methods return this so calls can be chained, and each add method recreates its collection if a
 * setter left it null. Counts are set independently of the collected rows and messages. The status
 * predicates read only the counts, except hasErrors, which also looks at the messages.
 */
package kd.fi.v2.fah.models.context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.util.CollectionUtils;

/**
 * 读取对照类型导入结果
 */
public class FahMapTypeImportResult implements Serializable {

    /**
     * 成功导入的记录数
     */
    private int successCount;

    /**
     * 失败记录数
     */
    private int failedCount;

    /**
     * 异常消息列表
     */
    private List<String> errorMessages = new ArrayList<>(10);

    /**
     * 失败的行号集合
     */
    private Set<Integer> failedRows = new HashSet<>(10);

    /**
     * 指定对照类型存在的问题信息记录，Key为对照类型ID，Value为警告消息列表
     */
    private Map<Long, List<String>> mapTypeWarnMessages = new HashMap<>(16);

    /**
     * 指定对照类型需要跳过的组织编码集合，Key为对照类型ID，Value为组织编码集合
     */
    private Map<Long, Set<String>> mapTypeSkipOrgNumbers = new HashMap<>(16);

    public int getSuccessCount() {
        return successCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public Set<Integer> getFailedRows() {
        return failedRows;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    /**
     * Stores the given list itself, so later addErrorMessage calls change the caller's list, and
     * an immutable list would make them throw UnsupportedOperationException.
     */
    public void setErrorMessages(List<String> errorMessages) {
        this.errorMessages = errorMessages;
    }

    public void setFailedRows(Set<Integer> failedRows) {
        this.failedRows = failedRows;
    }

    /**
     * The fluent setters replace values just like the plain setters but return this.
     */
    public FahMapTypeImportResult successCount(int successCount) {
        this.successCount = successCount;
        return this;
    }

    public FahMapTypeImportResult failedCount(int failedCount) {
        this.failedCount = failedCount;
        return this;
    }

    public FahMapTypeImportResult errorMessages(List<String> errorMessages) {
        this.errorMessages = errorMessages;
        return this;
    }

    public FahMapTypeImportResult failedRows(Set<Integer> failedRows) {
        this.failedRows = failedRows;
        return this;
    }

    public FahMapTypeImportResult addErrorMessage(String errorMessage) {
        if (errorMessages == null) {
            errorMessages = new ArrayList<>(10);
        }
        errorMessages.add(errorMessage);
        return this;
    }

    public FahMapTypeImportResult addFailedRow(int rowNum) {
        if (failedRows == null) {
            failedRows = new HashSet<>(10);
        }
        failedRows.add(rowNum);
        return this;
    }

    /**
     * The collection must not be null; duplicate row numbers collapse into one entry in the set.
     */
    public FahMapTypeImportResult batchAddFailedRow(Collection<Integer> rowNum) {
        if (failedRows == null) {
            failedRows = new HashSet<>(10);
        }
        failedRows.addAll(rowNum);
        return this;
    }

    /**
     * Returns false when the set is null or empty, without doing a lookup.
     */
    public boolean containsFailedRow(int rowNum) {
        return !CollectionUtils.isEmpty(failedRows) && failedRows.contains(rowNum);
    }

    public FahMapTypeImportResult addMapTypeWarnMessage(Long mapTypeId, String warnMessage) {
        if (mapTypeWarnMessages == null) {
            mapTypeWarnMessages = new HashMap<>(16);
        }
        // computeIfAbsent creates one list per map-type id on first use; warnings keep their order
        // and duplicates.
        mapTypeWarnMessages.computeIfAbsent(mapTypeId, k -> new ArrayList<>(10)).add(warnMessage);
        return this;
    }

    /**
     * 批量添加指定对照类型对应的警告消息
     *
     * @param mapTypeId    对照类型ID
     * @param warnMessages 警告消息列表
     * @return 当前导入结果对象，支持链式调用
     */
    public FahMapTypeImportResult batchAddMapTypeWarnMessage(Long mapTypeId, Collection<String> warnMessages) {
        if (mapTypeWarnMessages == null) {
            mapTypeWarnMessages = new HashMap<>(16);
        }
        // An empty collection still creates the entry, so hasWarnings becomes true for an id that
        // has no messages.
        mapTypeWarnMessages.computeIfAbsent(mapTypeId, k -> new ArrayList<>(10)).addAll(warnMessages);
        return this;
    }

    /**
     * 获取指定对照类型对应的警告消息列表
     * 通过对照类型ID从结果中提取对应的警告信息列表
     *
     * @param mapTypeId 对照类型ID
     * @return 对应的警告消息列表，若未找到则返回空列表
     */
    public List<String> getMapTypeWarnMessages(Long mapTypeId) {
        if (mapTypeWarnMessages == null) {
            return new ArrayList<>();
        }
        // A found list is the stored one, so edits to it change this result; for an unknown id the
        // default is a fresh list that is not stored, so adding to it has no effect.
        return mapTypeWarnMessages.getOrDefault(mapTypeId, new ArrayList<>());
    }

    /**
     * 添加指定对照类型需跳过的组织编码
     *
     * @param mapTypeId 对照类型ID
     * @param orgNumber 需要跳过的组织编码
     * @return 当前导入结果对象，支持链式调用
     */
    public FahMapTypeImportResult addMapTypeSkipOrgNumber(Long mapTypeId, String orgNumber) {
        if (mapTypeSkipOrgNumbers == null) {
            mapTypeSkipOrgNumbers = new HashMap<>(16);
        }
        // Organization numbers are kept in a set, so adding the same number twice keeps only one.
        mapTypeSkipOrgNumbers.computeIfAbsent(mapTypeId, k -> new HashSet<>(10)).add(orgNumber);
        return this;
    }

    /**
     * 批量添加指定对照类型需跳过的组织编码
     *
     * @param mapTypeId  对照类型ID
     * @param orgNumbers 需要跳过的组织编码集合
     * @return 当前导入结果对象，支持链式调用
     */
    public FahMapTypeImportResult batchAddMapTypeSkipOrgNumber(Long mapTypeId, Collection<String> orgNumbers) {
        if (mapTypeSkipOrgNumbers == null) {
            mapTypeSkipOrgNumbers = new HashMap<>(16);
        }
        mapTypeSkipOrgNumbers.computeIfAbsent(mapTypeId, k -> new HashSet<>(10)).addAll(orgNumbers);
        return this;
    }

    /**
     * 获取指定对照类型需跳过的组织编码集合
     * 通过对照类型ID从结果中提取对应的跳过组织列表
     *
     * @param mapTypeId 对照类型ID
     * @return 对应的跳过组织编码集合，若未找到则返回空集合
     */
    public Set<String> getMapTypeSkipOrgNumbers(Long mapTypeId) {
        if (mapTypeSkipOrgNumbers == null) {
            return new HashSet<>();
        }
        // As with warnings, an unknown id returns a new set that is not stored, while a known id
        // returns the live set.
        return mapTypeSkipOrgNumbers.getOrDefault(mapTypeId, new HashSet<>());
    }

    /**
     * 检查指定组织编码是否需要跳过处理
     * 通过对照类型ID和组织编码查询是否存在于跳过列表中
     *
     * @param mapTypeId 对照类型ID
     * @param orgNumber 需要检查的组织编码
     * @return 如果该组织需要跳过则返回true，否则返回false
     */
    public boolean containsMapTypeSkipOrgNumber(Long mapTypeId, String orgNumber) {
        if (mapTypeSkipOrgNumbers == null) {
            return false;
        }
        Set<String> skipOrgs = mapTypeSkipOrgNumbers.get(mapTypeId);
        // Returns false for an unknown id instead of creating an entry.
        return skipOrgs != null && skipOrgs.contains(orgNumber);
    }

    /**
     * 判断导入过程中是否存在错误
     *
     * @return 当失败记录数大于0或错误消息列表不为空时返回true，否则返回false
     */
    public boolean hasErrors() {
        // failedRows is not consulted, so rows added without raising failedCount or adding a
        // message do not count as errors.
        return failedCount > 0 || (errorMessages != null && !errorMessages.isEmpty());
    }

    /**
     * 判断导入过程中是否存在警告信息
     * 检查是否有对照类型相关的警告消息
     *
     * @return 如果存在警告消息则返回true，否则返回false
     */
    public boolean hasWarnings() {
        // True as soon as any id has an entry, even one holding an empty list.
        return mapTypeWarnMessages != null && !mapTypeWarnMessages.isEmpty();
    }

    /**
     * 判断导入结果是否为部分成功
     * 同时存在成功记录和失败记录时认为是部分成功
     *
     * @return 如果同时存在成功记录和失败记录则返回true，否则返回false
     */
    public boolean isPartialSuccess() {
        // With 5 successes and 2 failures this is true; with both counts at 0, this, isAllSuccess
        // and isAllFailed all return false.
        return successCount > 0 && failedCount > 0;
    }

    /**
     * 判断导入结果是否全部成功
     * 成功记录数大于0且失败记录数为0时认为全部成功
     *
     * @return 如果成功记录数大于0且失败记录数为0则返回true，否则返回false
     */
    public boolean isAllSuccess() {
        return successCount > 0 && failedCount == 0;
    }

    /**
     * 判断导入结果是否全部失败
     * 失败记录数大于0且成功记录数为0时认为全部失败
     *
     * @return 如果失败记录数大于0且成功记录数为0则返回true，否则返回false
     */
    public boolean isAllFailed() {
        return successCount == 0 && failedCount > 0;
    }
}
