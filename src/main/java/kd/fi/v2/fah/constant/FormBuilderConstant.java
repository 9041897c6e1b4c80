/*
 * Constants used when modelling business (event bill) data: the app id the event bills belong to
 * and the cloud id at the root of their group tree.
 */
package kd.fi.v2.fah.constant;

/**
 * 业务数据(事件单据)建模使用的常量
 */
public class FormBuilderConstant {

    private FormBuilderConstant() {
    }

    /**
     * 事件单据(fah_e_*)所属的应用ID
     */
    public static final String BIZ_APP_ID = "fah_bizdata";

    /**
     * 财务云ID, 事件单据分组树的根节点
     */
    public static final String CLOUD_FI_ID = "fi";
}
