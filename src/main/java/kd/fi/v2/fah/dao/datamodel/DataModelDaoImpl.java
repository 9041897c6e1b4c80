package kd.fi.v2.fah.dao.datamodel;

/**
 * 业务数据模型(事件类别)的存取
 */
public class DataModelDaoImpl {

    /**
     * 由模型发布生成的事件单据实体编号的前缀
     */
    static final String Event_Entity_Prefix = "fah_e_";

    private DataModelDaoImpl() {
    }

    /**
     * 模型编号对应的事件单据标识, 如 abc 得到 fah_e_abc
     */
    public static String getTableName(String modelNumber) {
        return Event_Entity_Prefix + modelNumber;
    }

    /**
     * 模型编号对应的事件单据元数据编号, 与 getTableName 相同
     */
    public static String getMetaEntityNumber(String modelNumber) {
        return getTableName(modelNumber);
    }
}
