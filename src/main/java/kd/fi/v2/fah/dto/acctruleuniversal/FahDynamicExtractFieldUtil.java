/*
 * Static helpers that copy DynamicExtractFieldValueSetData entries to new branch ids inside a
 * shared map and hand the new ids back through setter callbacks. setDynValue copies a single entry
 * to an id the caller supplies. setDynValueForAllWithSkip takes one entry and copies it once for
 * each chosen list element, drawing the ids from DB.genLongIds. When the source entry is missing,
 * the callbacks receive FahEventConstant.DEFAULT_LONG_ZERO in place of a copy. Copying never
 * removes the source entry from the map.
 */
package kd.fi.v2.fah.dto.acctruleuniversal;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import kd.bos.db.DB;
import kd.fi.v2.fah.constant.event.FahEventConstant;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;

public class FahDynamicExtractFieldUtil {

    /**
     * 从map获取动态字段数据，并为其设置新的对应dynId和ruleId，然后存入到Map,
     *  并将新的dynId交给setNewDynId
     *
     * @param dynFieldData
     * @param ruleId
     * @param oldDynId
     * @param newDynId
     * @param setNewDynId
     */
    public static void setDynValue(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, Long ruleId, Long oldDynId,
        Long newDynId, Consumer<Long> setNewDynId) {
        // With no map or no setter there is nothing to update, so the target's id is left exactly
        // as it was.
        if (setNewDynId == null || dynFieldData == null) {
            return;
        }
        DynamicExtractFieldValueSetData oldData = dynFieldData.get(oldDynId);
        if (oldData != null) {
            // The copy is stored under newDynId and tied to ruleId, and the old entry stays in the
            // map unchanged.
            DynamicExtractFieldValueSetData copyValueSetData = oldData.copy(newDynId, ruleId);
            dynFieldData.put(newDynId, copyValueSetData);
            setNewDynId.accept(newDynId);
        } else {
            // A missing source entry, including a null oldDynId, resets the target to the default
            // zero id instead of leaving it pointing at an id that has no data.
            setNewDynId.accept(FahEventConstant.DEFAULT_LONG_ZERO);
        }
    }

    /**
     * 将list中的每个对象的某个属性设置为相同的值
     * @param list
     * @param setValConsumer
     * @param newVal
     * @param <T>
     * @param <V>
     */
    public static <T, V> void setValueForAll(List<T> list, BiConsumer<T, V> setValConsumer, V newVal) {
        // Null elements in the list are skipped, and every other element receives the same newVal,
        // which may itself be null.
        if (list == null || setValConsumer == null) {
            return;
        }
        for (T t : list) {
            if (t != null) {
                setValConsumer.accept(t, newVal);
            }
        }
    }

    /**
     * 为list集合中所有的元素设置动态字段的值
     * @param list 集合
     * @param setDynId 设置动态字段id
     * @param valueGenerator 生成器，生成动态字段值
     * @param <T> 集合元素类型
     * @param <V> 动态字段类型
     */
    public static <T, V> void setDynValueForAllWithGenerator(List<T> list, BiConsumer<T, V> setDynId, Function<T, V> valueGenerator) {
        // Null elements are skipped, and valueGenerator runs once for each remaining element in
        // list order.
        for (T t : list) {
            if (t != null) {
                V newVal = valueGenerator.apply(t);
                setDynId.accept(t, newVal);
            }
        }
    }

    /**
     * 为list集合中所有的元素设置相同的动态字段的值
     * @param dynFieldData 获取数据的map
     * @param ruleId 如果生成了新的动态字段，则设置ruleId信息
     * @param list 集合
     * @param setDynId 设置动态字段id
     * @param dynExtFieldId 动态字段id
     * @param <T> 集合元素类型
     */
    public static <T> void setDynValueForAll(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, Long ruleId,
        List<T> list, BiConsumer<T, Long> setDynId, Long dynExtFieldId) {
        if (dynFieldData == null || list == null || list.isEmpty() || setDynId == null) {
            return;
        }
        // The always-true predicate gives every element its own fresh copy.
        setDynValueForAllWithSkip(dynFieldData, ruleId, list, setDynId, dynExtFieldId, n -> true);
    }

    /**
     * @param <T>
     * @param dynFieldData    扩展信息map
     * @param ruleId        事件规则
     * @param list            需要设置的数据
     * @param setDynId      设置动态字段信息的consumer
     * @param dynExtFieldId   需要设置的动态字段的数值id
     * @param isSetValue    判断list中第n个元素是否设置新的动态字段
     */
    public static <T> void setDynValueForAllWithSkip(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, Long ruleId,
        List<T> list, BiConsumer<T, Long> setDynId, Long dynExtFieldId, Function<Integer, Boolean> isSetValue) {
        if (dynFieldData == null || list == null || list.isEmpty() || setDynId == null || isSetValue == null) {
            return;
        }
        DynamicExtractFieldValueSetData fromDynData = dynFieldData.get(dynExtFieldId);
        if (fromDynData == null) {
            // When the source entry is missing, every element is reset to the default zero id,
            // including those that isSetValue would have skipped.
            for (T t : list) {
                setDynId.accept(t, FahEventConstant.DEFAULT_LONG_ZERO);
            }
        } else {
            // The counter starts at -1 and is incremented at the top of the loop, so the continue
            // below cannot skip the increment and i stays equal to the element's position.
            int i = -1;
            // One id is reserved for every element, even skipped ones, so that preIds[i] lines up
            // with position i. For a list of 3 where only n == 1 is selected, only preIds[1] is
            // used.
            long[] preIds = DB.genLongIds("t_fah_dynextfld_valset", list.size());
            for (T t : list) {
                i++;
                if (!isSetValue.apply(i)) {
                    // A skipped element keeps whatever id it already had.
                    continue;
                }
                long newBranchId = preIds[i];
                DynamicExtractFieldValueSetData copyValueSetData = fromDynData.copy(newBranchId, ruleId);
                // Each element gets its own copy under its own new branch id, so later edits to
                // one copy do not affect the others.
                dynFieldData.put(newBranchId, copyValueSetData);
                setDynId.accept(t, newBranchId);
            }
        }
    }
}
