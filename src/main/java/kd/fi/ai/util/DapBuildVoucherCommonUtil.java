/*
 * Common helpers for voucher building: splits lists and sets into ordered batches of a given size,
 * and reads from entity metadata which fields hold a base data's number and name or a bill's number
 * (falling back to "billno" when the entity names none).
 */
package kd.fi.ai.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * 生成凭证的通用工具: 集合分批, 读取实体的编号/名称字段
 */
public class DapBuildVoucherCommonUtil {

    private static final String DEFAULT_BILL_NO = "billno";

    private DapBuildVoucherCommonUtil() {
    }

    /**
     * 按顺序把列表切成每批至多 batchSize 个元素的子列表; 空列表得到空结果
     */
    public static <T> List<List<T>> splitbatch(List<T> list, int batchSize) {
        List<List<T>> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        int size = batchSize <= 0 ? list.size() : batchSize;
        for (int pos = 0; pos < list.size(); pos += size) {
            result.add(new ArrayList<>(list.subList(pos, Math.min(pos + size, list.size()))));
        }
        return result;
    }

    /**
     * 按迭代顺序把集合切成每批至多 batchSize 个元素的子集合; 空集合得到空结果
     */
    public static <T> List<Set<T>> splitSet(Set<T> set, int batchSize) {
        List<Set<T>> result = new ArrayList<>();
        if (set == null || set.isEmpty()) {
            return result;
        }
        int size = batchSize <= 0 ? set.size() : batchSize;
        Set<T> batch = null;
        for (T item : set) {
            if (batch == null || batch.size() >= size) {
                batch = new LinkedHashSet<>(Math.min(size, set.size()));
                result.add(batch);
            }
            batch.add(item);
        }
        return result;
    }

    /**
     * 基础资料的编码与名称字段: key "number"/"name"; 单据取单据编号字段作为 "number";
     * 其它实体返回空Map
     */
    public static Map<String, String> getBaseDataProp(String entityName) {
        Map<String, String> props = new HashMap<>(2);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        if (entityType instanceof BasedataEntityType) {
            BasedataEntityType baseType = (BasedataEntityType) entityType;
            props.put("number", baseType.getNumberProperty());
            props.put("name", baseType.getNameProperty());
        } else if (entityType instanceof BillEntityType) {
            props.put("number", ((BillEntityType) entityType).getBillNo());
        }
        return props;
    }

    /**
     * 单据的单据编号字段; 基础资料取编码字段; 都不是时为 billno
     */
    public static String getBillNoFormBill(String billType) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(billType);
        String billNo = null;
        if (entityType instanceof BillEntityType) {
            billNo = ((BillEntityType) entityType).getBillNo();
        } else if (entityType instanceof BasedataEntityType) {
            billNo = ((BasedataEntityType) entityType).getNumberProperty();
        }
        return billNo == null || billNo.isEmpty() ? DEFAULT_BILL_NO : billNo;
    }
}
