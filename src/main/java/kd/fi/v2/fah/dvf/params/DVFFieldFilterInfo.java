/*
 * Field filter of an extension entity in the field selection window, paired with a
 * DVFEntityFilterInfo in the window's list of extension entities. It carries no settings yet.
 */
package kd.fi.v2.fah.dvf.params;

import java.io.Serializable;

/**
 * 字段选择窗口中扩展实体的字段过滤信息, 与 DVFEntityFilterInfo 成对出现在扩展实体列表中
 */
public class DVFFieldFilterInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
