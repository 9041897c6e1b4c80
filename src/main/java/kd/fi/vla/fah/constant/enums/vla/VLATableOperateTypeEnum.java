/*
 * Names table operations whose codes are distinct powers of two, so any set of them packs into one
 * int mask. Helpers build a mask by OR, test a mask with AND, print the names it holds, and build
 * the full mask with optional exclusions.
 */
package kd.fi.vla.fah.constant.enums.vla;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.ext.fi.ai.v2.fah.service.enums.IFahCodeEnum;

/**
 * 支持的表操作
 */
public enum VLATableOperateTypeEnum implements IFahCodeEnum<Integer> {
      /**
       * Each code occupies its own bit, 1 through 64; the full mask is 127.
       */
      Insert_Data(1)
    , Update_Data(2)
    , Delete_Data(4)
    , Truncate_Table(8)
    , Alter_Table(16)
    , Create_Table(32)
    , Drop_Table(64)
    ;
    final int code;
    VLATableOperateTypeEnum(int code){
        this.code = code;
    }
    @Override
    public Integer getCode() {
        return code;
    }
    /**
     * Lists the names of all operations present in the mask, each followed by a space. Example: 5
     * gives "Insert_Data Delete_Data ".
     */
    public static String printSupportTableOperateCode(int code){
        StringBuilder builder = new StringBuilder();
        for (VLATableOperateTypeEnum operateType: values()){
            if((code & operateType.code) == operateType.code){
                builder.append(operateType.name()).append(" ");
            }
        }
        return builder.toString();
    }
    /**
     * 构建支持的表操作掩码
     */
    public static int buildSupportTableOperate(VLATableOperateTypeEnum... supportOperateTypes){
        // No operations gives an empty mask of 0.
        if(supportOperateTypes == null || supportOperateTypes.length == 0){
            return 0;
        }
        int result = 0;
        for(VLATableOperateTypeEnum supportOperateType : supportOperateTypes){
            result |= supportOperateType.code;
        } ;
        return result;
    }
    /**
     * 判断是否支持该操作
     */
    public static boolean isSupportTableOperate(int code, VLATableOperateTypeEnum supportOperateType){
        // True only when every bit of the operation's code is set in the mask. Example: 5 holds
        // Delete_Data but not Update_Data.
        return ( code & supportOperateType.code) == supportOperateType.code;
    }

    public static boolean isSupportTableOperates(int code, VLATableOperateTypeEnum... supportOperateType ){
        // An empty list gives false rather than true, and one missing operation is enough to give
        // false.
        if(supportOperateType == null || supportOperateType.length == 0){
            return Boolean.FALSE;
        }
        for(VLATableOperateTypeEnum operateType : supportOperateType){
            if(!isSupportTableOperate(code, operateType)){
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 返回所有支持的操作
     */
    public static int getAllSupportTableOperate(){
        // ORs every constant, giving 127.
        return buildSupportTableOperate(VLATableOperateTypeEnum.values());
    }

    /**
     * 返回排除指定操作后所有支持的操作
     */
    public static int getAllSupportTableOperate(VLATableOperateTypeEnum... excludeOperateTypes){
        // Removes the excluded constants, then ORs the rest. Example: excluding Drop_Table gives
        // 127 - 64 = 63; duplicates in the exclusion list have no further effect.
        if(excludeOperateTypes == null || excludeOperateTypes.length == 0){
            return buildSupportTableOperate(VLATableOperateTypeEnum.values());
        }
        Set<VLATableOperateTypeEnum> supportOperateTypes = new LinkedHashSet<>(Arrays.asList(VLATableOperateTypeEnum.values()));
        supportOperateTypes.removeAll(Arrays.asList(excludeOperateTypes));
        return buildSupportTableOperate(supportOperateTypes.toArray(new VLATableOperateTypeEnum[0]));
    }
}
