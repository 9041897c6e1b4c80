/*
 * Table names, distributed-lock key prefixes, SQL placeholder tokens and lock timeouts for UJ
 * change-data-capture and VLA sync. The lookup methods map a dimension category or CDC task data
 * type to the flex table holding its values, and return null when there is no mapping. The key
 * builders join a prefix with a scheme or request id, and sometimes a data type, so each scheme,
 * type or request gets its own lock.
 */
package kd.fi.vla.fah.constant;

import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;

public class UJCDCCommonConstant {

    //凭证明细附表
    public static final String T_GL_ASSIST = "t_gl_assist";
    //凭证描述
    public static final String T_GL_DESC_ASSIST = "t_gl_desc_assist";

    public static final String DLock_Key_CDC_Main_Task = "FAH|" + "CDC_Main_Task|";

    public static final String DLock_Key_VLA_Initial_Loading = "FAH|" + "VLA_Initial_Loading|";
    public static final String DLock_Key_Lock_VLA_Sync_Log = "FAH|" + "Lock_VLA_Sync_Log|";
    public static final String DLock_Key_VLA_Delta_Sync = "FAH|" + "VLA_Delta_Sync|";
    public static final String DLock_Key_CDC_Request_Task = "FAH|" + "CDC_Request_Task|";
    public static final String DLock_Key_Build_CDC_Grp_Task = "FAH|" + "Build_CDC_Request_Task|";
    public static final String DLock_Key_Get_CDC_Grp_Task = "FAH|" + "Get_CDC_Grp_Task|";

    public static final String DLock_Key_CheckAndRegCKDims = "FAH|" + "CheckAndRegCKDims";

    public static final String VLA_Template_Table = "t_fah_vla_template";

    public static final String Sql_Seg_TransDirectionCode = "$TransDirectionCode";
    public static final String Sql_Seg_RuleVersion = "$RuleVersion";
    public static final String Sql_Seg_CDCTaskIds = "$CDCTaskId";

    /**
     * Both timeouts are non-final static fields, so any code can reassign them at runtime and
     * every later reader sees the new value.
     */
    public static long Data_Sync_DLock_Wait_TimeOut = 60000L;

    public static long DLock_Try_Lock_Wait_TimeOut = 15000L;

    public static String getFlexTableName(@NotNull DimCategoryEnum dimCategory) {
        if (dimCategory == null) {
            return null;
        }
        switch (dimCategory) {
            case Acct_Asst_Dim:
            case MainCashFlow_Asst_Dim:
                return T_GL_ASSIST;
            case Vch_Desc_Dim:
                return T_GL_DESC_ASSIST;
            default:
                return null;
        }
    }

    /**
     * Handles null the same way as the category overload. Event business dimension groups map to
     * t_fah_dimgrp_values, which has no named constant.
     */
    public static String getFlexTableName(@NotNull CKCDCTaskDataTypeEnum ckCdcTaskDataType) {
        if (ckCdcTaskDataType == null) {
            return null;
        }
        switch (ckCdcTaskDataType) {
            case AcctAssit_Dim_Grp:
                return T_GL_ASSIST;
            case EvtBiz_Dim_Grp:
                return "t_fah_dimgrp_values";
            case Vch_Desc_Dim_Grp:
                return T_GL_DESC_ASSIST;
            default:
                return null;
        }
    }

    /**
     * This key is a leading substring of the typed key below for the same scheme. For scheme 7 it
     * is FAH|CDC_Main_Task|7, while the typed key adds a further |type segment.
     */
    public static String getSingleSchemeCDCMainTaskDLockKey(long templateSchemeId) {
        return DLock_Key_CDC_Main_Task + templateSchemeId;
    }

    public static String getBuildCDCGrpTaskDLockKey(long templateSchemeId, @NotNull CKCDCTaskDataTypeEnum ckCdcTaskDataType) {
        // The '|' char is appended as text because the expression is already a String by that
        // point. The data type is added through the enum's string form.
        return DLock_Key_Build_CDC_Grp_Task + templateSchemeId + '|' + ckCdcTaskDataType;
    }

    public static String getCDCMainTaskDLockKey(long templateSchemeId, @NotNull CKCDCTaskDataTypeEnum ckCdcTaskDataType) {
        return DLock_Key_CDC_Main_Task + templateSchemeId + '|' + ckCdcTaskDataType;
    }

    public static String getCDCRequestUpdateDLockKey(long templateSchemeId, long cdcTaskRequestId) {
        return DLock_Key_CDC_Request_Task + templateSchemeId + '|' + cdcTaskRequestId;
    }

    public static String getVLAInitialLoadingDLockKey(long vlaSchemeId) {
        return DLock_Key_VLA_Initial_Loading + vlaSchemeId;
    }

    public static String getVLADataSyncDLockKey(long vlaSchemeId) {
        return DLock_Key_Lock_VLA_Sync_Log + vlaSchemeId;
    }

    public static String getVLADeltaSyncDLockKey(long vlaSchemeId) {
        return DLock_Key_VLA_Delta_Sync + vlaSchemeId;
    }

    public static String getUJTemplateCDCTaskDLockKey() {
        // Built from the enum's string form alone, so the key has no scheme id and is the same for
        // every scheme.
        return "FAH|" + CKCDCTaskDataTypeEnum.Event_Header;
    }


    public static String getCDCTaskToSyncDLockKey(long schemeId) {
        return DLock_Key_Get_CDC_Grp_Task + schemeId;
    }

}
