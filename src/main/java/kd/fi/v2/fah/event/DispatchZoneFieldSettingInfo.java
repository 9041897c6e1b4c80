/*
 * The zone field setting of a dispatch scheme, stored as a JSON array: the list of amount zones,
 * each with its condition fields.
 */
package kd.fi.v2.fah.event;

import java.util.ArrayList;

/**
 * 分流方案的分区字段设置(方案的 fieldsetting, 以JSON数组保存): 各金额分区及其条件字段
 */
public class DispatchZoneFieldSettingInfo extends ArrayList<DispatchZoneInfo> {

    private static final long serialVersionUID = 1L;
}
