/*
 * Turns filter fields into SQL fields through registered dimensions: the field name, matched
 * without case and with or without its sub-property, finds the dimension, and the SQL field is the
 * alias of its query group followed by the dimension's column name.
 */
package kd.fi.vla.fah.services.regdim;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.fi.v2.fah.sqlbuilder.qfilters.IConvertFieldSegmentInfo;
import kd.fi.v2.fah.sqlbuilder.qfilters.IFilterSegmentConvertor;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.dto.FahCkRegDimModel;

/**
 * 按注册维度转换过滤字段: 过滤字段(去掉 .id/.number 等子属性, 不区分大小写)查到注册维度,
 * SQL字段为 维度所在查询分组的别名.维度的转换名(字段名)
 */
public class VLAFilterSegmentConvertor implements IFilterSegmentConvertor {

    /**
     * Key=小写的过滤字段名
     */
    protected final Map<String, FahCkRegDimModel> fieldMap;

    public VLAFilterSegmentConvertor(Map<String, FahCkRegDimModel> fieldMap) {
        this.fieldMap = new HashMap<>(fieldMap == null ? 4 : fieldMap.size() * 2);
        if (fieldMap != null) {
            for (Map.Entry<String, FahCkRegDimModel> entry : fieldMap.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    this.fieldMap.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue());
                }
            }
        }
    }

    protected FahCkRegDimModel lookup(String filterFieldName) {
        if (filterFieldName == null) {
            return null;
        }
        String key = filterFieldName.trim().toLowerCase(Locale.ROOT);
        FahCkRegDimModel model = fieldMap.get(key);
        int pos;
        if (model == null && (pos = key.indexOf('.')) > 0) {
            model = fieldMap.get(key.substring(0, pos));
        }
        return model;
    }

    @Override
    public IConvertFieldSegmentInfo getFieldSegmentInfo(String filterFieldName) {
        return lookup(filterFieldName);
    }

    @Override
    public String convertFieldName(String filterFieldName) {
        FahCkRegDimModel model = lookup(filterFieldName);
        if (model == null) {
            return filterFieldName;
        }
        String prefix = model.getFieldPrefix();
        return StringUtils.isBlank(prefix) ? model.getConvertName() : prefix + "." + model.getConvertName();
    }
}
