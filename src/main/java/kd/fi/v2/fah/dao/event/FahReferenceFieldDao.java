/*
 * Reads and converts reference fields, whose value is computed by the dynamic value setting they
 * point to; value settings that use a reference field store that setting's id. Lookups give the
 * enabled fields of a source bill, or one field by setting id or key, null when missing.
 */
package kd.fi.v2.fah.dao.event;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.models.event.eventrule.EvtReferenceFieldDto;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * 参考字段(fah_dvf_ref_expr)的存取. 参考字段的取值由动态取值配置 exprdvfcfgid 计算,
 * 取值配置中引用参考字段时保存的就是这个配置Id.
 */
public class FahReferenceFieldDao {

    /**
     * Entity name shared by the queries and by dto2DynamicObject.
     */
    static final String Entity_RefExpr = "fah_dvf_ref_expr";

    /**
     * Every query selects this list, and toDto reads each of these fields, so a field removed here
     * must also be removed from toDto.
     */
    static final String Select_RefExpr = "id,number,name,srcbilltype,srcbillentry,customvalue,fieldtype,valuesource,enable,exprdvfcfgid";

    private FahReferenceFieldDao() {
    }

    /**
     * 源单(分录)上已启用的参考字段, 按编码排序
     */
    public static List<EvtReferenceFieldDto> queryReferenceFieldByBillType(String srcBillType, String srcBillEntry) {
        // Rows are filtered by bill type and entry and sorted by number; enable is checked in
        // memory after conversion, so disabled rows are still read and converted, then dropped.
        DynamicObjectCollection rows = QueryServiceHelper.query(Entity_RefExpr, Select_RefExpr, new QFilter[]{
                new QFilter("srcbilltype", "=", srcBillType), new QFilter("srcbillentry", "=", srcBillEntry)}, "number");
        List<EvtReferenceFieldDto> result = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            EvtReferenceFieldDto dto = toDto(row);
            if (dto.isEnable()) {
                result.add(dto);
            }
        }
        return result;
    }

    /**
     * 按参考字段的取值配置Id(取值配置中引用参考字段时保存的值)查参考字段; 不存在时为null
     */
    public static EvtReferenceFieldDto queryReferenceFieldById(long refFieldCfgId) {
        // Matches on exprdvfcfgid, the value-setting id, not on the primary key;
        // queryDvfRefExprById covers lookup by primary key.
        return queryOne(new QFilter("exprdvfcfgid", "=", refFieldCfgId));
    }

    /**
     * 按参考字段主键查参考字段; 不存在时为null
     */
    public static EvtReferenceFieldDto queryDvfRefExprById(long id) {
        return queryOne(new QFilter("id", "=", id));
    }

    /**
     * 参考字段转为 fah_dvf_ref_expr 的实体对象(未保存); 多语言名称取自 mulName, 为空时取名称
     */
    public static DynamicObject dto2DynamicObject(EvtReferenceFieldDto dto) {
        if (dto == null) {
            return null;
        }
        DynamicObject refExpr = BusinessDataServiceHelper.newDynamicObject(Entity_RefExpr);
        // The dto's id is copied onto the new object, along with every other field that toDto
        // reads.
        refExpr.set("id", dto.getId());
        refExpr.set("number", dto.getFieldNumber());
        // mulName holds the JSON written by toDto; when it parses to null, for example for a dto
        // built without a multi-language name, a single-value name is made from fieldName instead.
        OrmLocaleValue name = FahSerializeHelper.getInstance().parseOrmLocaleValue(dto.getMulName());
        refExpr.set("name", name != null ? name : new OrmLocaleValue(dto.getFieldName()));
        refExpr.set("srcbilltype", dto.getSrcBillType());
        refExpr.set("srcbillentry", dto.getSrcBillEntry());
        refExpr.set("customvalue", dto.getCustomValue());
        refExpr.set("fieldtype", dto.getFieldType());
        refExpr.set("valuesource", dto.getValueSource());
        refExpr.set("enable", dto.isEnable());
        refExpr.set("exprdvfcfgid", dto.getDynExtFldValSetId());
        return refExpr;
    }

    /**
     * Shared by both single-row lookups; a missing row gives null rather than a dto.
     */
    private static EvtReferenceFieldDto queryOne(QFilter filter) {
        DynamicObject row = QueryServiceHelper.queryOne(Entity_RefExpr, Select_RefExpr, filter.toArray());
        return row == null ? null : toDto(row);
    }

    private static EvtReferenceFieldDto toDto(DynamicObject row) {
        EvtReferenceFieldDto dto = new EvtReferenceFieldDto();
        dto.setId(row.getLong("id"));
        dto.setFieldNumber(row.getString("number"));
        // The name column may come back either as an OrmLocaleValue or as a plain value, so plain
        // values are wrapped into a single-value OrmLocaleValue, and null becomes
        // OrmLocaleValue(null). The calls below then work the same way for both shapes.
        Object name = row.get("name");
        OrmLocaleValue mulName;
        if (name instanceof OrmLocaleValue) {
            mulName = (OrmLocaleValue) name;
        } else {
            mulName = new OrmLocaleValue(name == null ? null : name.toString());
        }
        // fieldName takes the value for the current locale, while mulName keeps all locales as
        // JSON; dto2DynamicObject parses that JSON back, so a dto converted there and back keeps
        // its names.
        dto.setFieldName(mulName.getLocaleValue());
        dto.setMulName(FahSerializeHelper.getInstance().toJSONString(mulName));
        dto.setSrcBillType(row.getString("srcbilltype"));
        dto.setSrcBillEntry(row.getString("srcbillentry"));
        dto.setCustomValue(row.getString("customvalue"));
        dto.setFieldType(row.getString("fieldtype"));
        dto.setValueSource(row.getString("valuesource"));
        // This flag is what queryReferenceFieldByBillType uses to drop disabled fields.
        dto.setEnable(row.getBoolean("enable"));
        dto.setDynExtFldValSetId(row.getLong("exprdvfcfgid"));
        return dto;
    }
}
