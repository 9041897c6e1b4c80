/*
 * Metadata of the entities data is taken from: an entity's main entity type, and whether it has an
 * enabled custom entry data source plugin.
 */
package kd.fi.v2.fah.datasource;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * 取数来源实体的元数据
 */
public class FahQueryEntitySrcComType {

    private FahQueryEntitySrcComType() {
    }

    /**
     * 实体编号对应的主实体类型
     */
    public static MainEntityType getMainEntityType(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }

    /**
     * 实体是否注册了启用的自定义分录取数插件
     */
    public static boolean isEnabledXLADataSourcePlugin(String entityNumber) {
        return FahDataSourceCustomPlugin.getPluginRegistration(entityNumber) != null;
    }
}
