/*
 * Chooses the query data source for an entity name. Names with the "fah_e_" prefix go to the event
 * source. Names with an enabled custom plugin go to the plugin source, and all others go to the
 * plain entity source. The prefix check comes first, so it wins even when a plugin is registered
 * for the name.
 */
package kd.fi.v2.fah.datasource;

import java.util.Map;

import kd.bos.ext.fi.ai.v2.fah.datasource.common.IFahCustomXLADataSource;

public class QueryDataSourceFactory {

    /**
     * 获取查询数据源
     * <p>
     * 以"fah_e_"开头的为事件实体；注册了自定义插件的使用插件数据源；否则按普通实体查询
     *
     * @param sourceEntityName 实体编号
     * @return 查询数据源
     */
    public static IQueryDataSource getQueryDataSource(String sourceEntityName) {
        // sourceEntityName must be non-null, because startsWith is called on it before any other
        // check.
        if (sourceEntityName.startsWith("fah_e_")) {
            return new FahEventQueryDataSource(sourceEntityName);
        }else if(isEnabledXLADataSourcePlugin(sourceEntityName)) {
            return buildXLAPluginDataSource(sourceEntityName);
        }else{
            return new QueryDataSource(sourceEntityName);
        }
    }

    public static boolean isEnabledXLADataSourcePlugin(String sourceEntityName) {
        return FahQueryEntitySrcComType.isEnabledXLADataSourcePlugin(sourceEntityName);
    }


    /**
     * 封装自定义插件数据源，注意使用cache机制，例如主mainEntityType后续重复使用此cache
     */
    public static QueryXLAPluginDataSource buildXLAPluginDataSource(String registeredEntityName) {
        IFahCustomXLADataSource plugin = FahDataSourceCustomPlugin.getFahDataSourceCustomPlugin(registeredEntityName);
        // The register parameters are read before the plugin check; a missing plugin then throws
        // with the entity name in the message.
        Map<String, String> pluginRegisterParam = FahDataSourceCustomPlugin.getPluginRegisterParam(registeredEntityName);
        if (plugin == null) {//防止异常
            throw new IllegalArgumentException(String.format("[%s] custom plugin not exists!", registeredEntityName));
        }
        return new QueryXLAPluginDataSource(registeredEntityName, plugin, pluginRegisterParam);
    }
}
