/*
 * Registry of custom entry data source plugins by bill type: reads the enabled registration of a
 * bill type, gives its plugin instance (one shared instance per plugin class, created by
 * reflection) and its registration parameters parsed from JSON.
 */
package kd.fi.v2.fah.datasource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.ext.fi.ai.v2.fah.datasource.common.IFahCustomXLADataSource;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 自定义分录取数插件的注册(t_fah_xla_dsplugin: 单据类型 fbilltype, 插件类 fpluginclass,
 * 注册参数 fregparams(JSON对象), 启用 fenable): 按单据类型取启用的插件实例及其注册参数
 */
public class FahDataSourceCustomPlugin {

    /**
     * 插件类 -> 实例
     */
    private static final Map<String, IFahCustomXLADataSource> PLUGIN_INSTANCES = new ConcurrentHashMap<>(4);

    private FahDataSourceCustomPlugin() {
    }

    /**
     * 单据类型启用的注册: {插件类, 注册参数JSON}; 没有时为null
     */
    static String[] getPluginRegistration(String registeredBillType) {
        // A null or empty bill type counts as not registered and returns null before any database
        // query is made.
        if (StringUtils.isEmpty(registeredBillType)) {
            return null;
        }
        // The DataSet is closed by try-with-resources, and only enabled rows (fenable = '1') of
        // this bill type are read; the SQL has no ORDER BY, so when several rows match, the one
        // returned first is used.
        try (DataSet dataSet = DB.queryDataSet("FahDataSourceCustomPlugin.getPluginRegistration", FAHCommonConstant.AI,
                "select fpluginclass, fregparams from t_fah_xla_dsplugin where fbilltype = ? and fenable = '1'",
                new Object[]{registeredBillType})) {
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                String pluginClass = row.getString("fpluginclass");
                // A blank plugin class counts as not registered; the class name is trimmed, while
                // the parameter text is returned as stored and may be null.
                return StringUtils.isBlank(pluginClass) ? null : new String[]{pluginClass.trim(), row.getString("fregparams")};
            }
        }
        return null;
    }

    /**
     * 单据类型启用的插件实例(按插件类共用一个实例); 未注册时为null
     */
    public static IFahCustomXLADataSource getFahDataSourceCustomPlugin(String registeredBillType) {
        String[] registration = getPluginRegistration(registeredBillType);
        if (registration == null) {
            return null;
        }
        // Instances are cached by class name, so every bill type registered with the same class
        // shares one instance, while the registration itself is re-read from the database on every
        // call; if creation throws, computeIfAbsent stores nothing and the next call tries again.
        return PLUGIN_INSTANCES.computeIfAbsent(registration[0], className -> {
            try {
                // The class needs a no-argument constructor that newInstance can call; a missing
                // class or constructor, or a class not implementing IFahCustomXLADataSource
                // (ClassCastException), is rethrown as IllegalArgumentException naming both the
                // bill type and the class.
                return (IFahCustomXLADataSource) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalArgumentException(String.format("[%s] custom plugin class [%s] cannot be created!",
                        registeredBillType, className), e);
            }
        });
    }

    /**
     * 单据类型的插件注册参数; 未注册或没有参数时为空
     */
    public static Map<String, String> getPluginRegisterParam(String registeredBillType) {
        String[] registration = getPluginRegistration(registeredBillType);
        // Both a missing registration and blank parameter text give the immutable empty map.
        if (registration == null || StringUtils.isBlank(registration[1])) {
            return Collections.emptyMap();
        }
        Map<String, String> params = new LinkedHashMap<>(8);
        // Each JSON value becomes its toString text, so a number 12 becomes "12", while a JSON
        // null stays null; entries follow the parsed object's iteration order.
        for (Map.Entry<String, Object> en : JSON.parseObject(registration[1]).entrySet()) {
            params.put(en.getKey(), en.getValue() == null ? null : en.getValue().toString());
        }
        return params;
    }
}
