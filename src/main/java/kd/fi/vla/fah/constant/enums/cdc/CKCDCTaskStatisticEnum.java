/*
 * Defines the slot layout of a fixed-length long[] row of task statistics, where each constant
 * owns one index given by pos, and offers helpers that create zeroed rows and read, set, add to or
 * merge slots. Merging adds every slot together except MaxRecId, which keeps the larger value. The
 * single-slot helpers check bounds, so a null or short array is ignored rather than written.
 */
package kd.fi.vla.fah.constant.enums.cdc;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * 统计信息定义
 */
public enum CKCDCTaskStatisticEnum {
     SuccessCnt(0)
    ,TotalRecCnt(1)
    ,MaxRecId(2)
    ,ErrorCnt(3)
    ;

    /**
     * Row length, equal to the number of constants, so pos values must stay unique and run from 0
     * without gaps to fit inside it.
     */
    static final int _total_length = CKCDCTaskStatisticEnum.values().length;

    int pos;
    CKCDCTaskStatisticEnum(int pos){
        this.pos = pos;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public static long[]  createDefaultRow(){
        // A new array is returned on every call, so callers may mutate it freely.
        long[] result = new long[_total_length];
        Arrays.fill(result, 0L);
        return result;
    }


    public static Long[]  createDefaultRowEx(){
        // Boxed variant filled with 0L so that no slot is left null.
        Long[] result = new Long[_total_length];
        Arrays.fill(result, 0L);
        return result;
    }


    /**
     * 合并两组数据
     */
    public static long[] mergeLongArray(long[] defaultValue, Collection<long[]> mergeSource){
        // With no accumulator and nothing to merge, a fresh zero row is returned; otherwise
        // defaultValue is the accumulator, changed in place and returned. Example: {2,10,50,0}
        // merged with {1,5,40,1} gives {3,15,50,1}, because slot 2 keeps 50 as the larger value.
        if(defaultValue == null && (mergeSource == null || mergeSource.isEmpty())){
            return CKCDCTaskStatisticEnum.createDefaultRow();
        }
        if(defaultValue == null){
            defaultValue = CKCDCTaskStatisticEnum.createDefaultRow();
        }else if(defaultValue.length != _total_length){
            // An accumulator of another length is copied to _total_length, truncated or
            // zero-padded, so the returned array is then not the caller's array.
            defaultValue = Arrays.copyOf(defaultValue, _total_length);
        }
        if(mergeSource == null || mergeSource.isEmpty()){
            return defaultValue;
        }
        for(long[] row: mergeSource){
            // Null rows in the source are skipped.
            if(row == null) {continue;}

            for(CKCDCTaskStatisticEnum posType: CKCDCTaskStatisticEnum.values()){
                // MaxRecId takes the larger of the two values; every other slot is summed.
                if(CKCDCTaskStatisticEnum.MaxRecId == posType){
                    if(posType.pos < row.length && defaultValue[posType.pos] < row[posType.pos]) {
                        posType.settStatistic(defaultValue, row);
                    }
                }else{
                    posType.sumStatistic(defaultValue, row);
                }
            }

        }

        return defaultValue;
    }


    /**
     * Starts from a new zero row, so the result never aliases an input array.
     */
    public static long[] mergeLongArray(Collection<long[]> mergeSource){
        return mergeLongArray(null, mergeSource);
    }

    public static long[] mergeLongArray(long[] defaultValue, long[] mergeSource){
        // A null source returns defaultValue unchanged, without creating a row or normalizing its
        // length.
        if(mergeSource == null){
            return defaultValue;
        }
        return mergeLongArray(defaultValue, Collections.singleton(mergeSource));
    }


    public long getStatistic(long[] src){
        // Yields 0 for a null array or an index beyond its end.
        return (src != null && pos < src.length) ? src[pos]: 0;
    }
    public void settStatistic(long[] src, long value){
        if(src != null && pos < src.length){
            // MaxRecId is only ever raised. With slot value 40, setting 30 is ignored and setting
            // 60 stores 60.
            if(MaxRecId == this && src[pos] >= value){
                return;
            }
            src[pos] = value;
        }
    }

    public void settStatistic(long[] src, long[] valueArray){
        // Copies the value at this constant's index from valueArray, under the same raise-only
        // rule for MaxRecId.
        if(src != null && pos < src.length && pos < valueArray.length){
            if(MaxRecId == this && src[pos] >= valueArray[pos]){
                return;
            }
            src[pos] = valueArray[pos];
        }
    }

    public void sumStatistic(long[] src, long[] valueArray){
        if(valueArray == null){
            return;
        }

        // Adds the slot of valueArray at this constant's index; a null, or too short, array on
        // either side leaves src unchanged.
        if(src != null && pos < src.length && pos < valueArray.length){
            src[pos] += valueArray[pos];
        }

    }

    public void sumStatistic(long[] src, long value){
        if(src != null && pos < src.length){
            src[pos] += value;
        }
    }



    public static void batchUpdateSumStatistic(long[] defaultValue, long[] valueArray, CKCDCTaskStatisticEnum ... updateFields){
        // Adds only the listed slots of valueArray into defaultValue; no fields or an empty value
        // array do nothing.
        if(updateFields == null || updateFields.length == 0 || valueArray == null || valueArray.length == 0){
            return;
        }
        for(CKCDCTaskStatisticEnum updateField: updateFields){
            updateField.sumStatistic(defaultValue, valueArray);
        }
    }

    /**
     * Writes the same value into every listed slot; MaxRecId still changes only if the value is
     * larger.
     */
    public static void batchSetStatistic(long[] src, long value, CKCDCTaskStatisticEnum ... updateFields){
        if(updateFields == null || updateFields.length == 0){
            return;
        }
        for(CKCDCTaskStatisticEnum updateField: updateFields){
            updateField.settStatistic(src, value);
        }
    }

    public int getPos() {
        return pos;
    }
}
