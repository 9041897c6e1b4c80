/*
 * Chooses the update data source for an entity name. An entity with an enabled custom plugin gets
 * a plugin-backed source, and every other entity gets the table-based UpdateDataSource. Unlike the
 * query factory, there is no special case for "fah_e_" names.
 */
package kd.fi.v2.fah.datasource;

import java.util.Map;

import kd.bos.ext.fi.ai.v2.fah.datasource.common.IFahCustomXLADataSource;

public class UpdateDataSourceFactory {

    public static IUpdateDataSource getUpdateDataSource(String sourceEntityName) {
        if (isEnabledXLADataSourcePlugin(sourceEntityName)) {
            return buildXLAPluginDataSource(sourceEntityName);
        }
        return new UpdateDataSource(sourceEntityName);
    }

    public static boolean isEnabledXLADataSourcePlugin(String sourceEntityName) {
        return FahQueryEntitySrcComType.isEnabledXLADataSourcePlugin(sourceEntityName);
    }


    /**
     * 封装自定义插件数据源，注意使用cache机制，例如主mainEntityType后续重复使用此cache
     */
    public static UpdateXLAPluginDataSource buildXLAPluginDataSource(String registeredEntityName) {
        IFahCustomXLADataSource plugin = FahDataSourceCustomPlugin.getFahDataSourceCustomPlugin(registeredEntityName);
        Map<String, String> pluginRegisterParam = FahDataSourceCustomPlugin.getPluginRegisterParam(registeredEntityName);
        // A missing plugin throws IllegalArgumentException naming the entity instead of building a
        // source without a plugin.
        if (plugin == null) {//防止异常
            throw new IllegalArgumentException(String.format("[%s] custom plugin not exists!", registeredEntityName));
        }
        return new UpdateXLAPluginDataSource(registeredEntityName, plugin, pluginRegisterParam);
    }

}
