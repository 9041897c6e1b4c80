/*
 * Turns report filter input into a FahVlaReportFilterDTO and then renders that DTO for a query.
 * The input can be a ready DTO, the custom parameters of a ReportQueryParam, or a legacy
 * FilterItemInfo list, which doAnalyticReportCondition copies into the DTO. The filled DTO is
 * rendered either as a SQL condition string plus a select list, or as query fields and filters on
 * a FahDynQueryExecutionPlanBuilder, with matching ReportColumn objects built along the way.
 * pkNumberAndIds links filter slot names to dimension ids. The four-argument
 * genVlaQueryFieldAndSegment fills outputFieldMap, and genCalcField reads it, so it must run
 * first.
 */
package kd.fi.vla.fah.services.vla;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptException;

import kd.bos.algo.DataType;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.ai.VchTplExpression;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.vla.FahVlaTReportDirectionEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.ds.query.calc.FahCalcDataSetWrapperBuilder;
import kd.fi.v2.fah.dto.vla.FahVlaReportFilterDTO;
import kd.fi.v2.fah.scripts.engine.mini.ast.models.FahMiniScriptCompiledASTTree;
import kd.fi.v2.fah.scripts.helper.FahScriptHelper;
import kd.fi.v2.fah.sqlbuilder.dynsql.params.FahDynQueryExecutionPlanBuilder;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;
import kd.fi.vla.fah.dao.FahBalanceDimDao;
import kd.fi.vla.fah.dao.service.FahDimVlaDataQueryDaoServiceFactory;
import kd.fi.vla.fah.dao.vla.FahVlaDataDao;
import kd.fi.vla.fah.dto.FahVlaStrucFieldModel;

/**
 * vla取值过滤条件处理Service
 */
public class FahVlaReportFilterBuilderService {

    /**
     * Used only to log expressions that fail to compile in genCalcField.
     */
    private static final Log logger = LogFactory.getLog(FahVlaReportFilterBuilderService.class);

    /**
     * 取值过滤条件
     */
    FahVlaReportFilterDTO filterDTO;

    /**
     * 老过滤条件拼装
     */
    protected List<FilterItemInfo> filterItems;

    /**
     * pk和ID映射
     */
    protected Map<String, Long> pkNumberAndIds = new HashMap<>(16);
    /**
     * 输出字段和dataType映射
     */
    private Map<String, DataType> outputFieldMap = new HashMap<>(16);
    /**
     * 不展示的字段列
     */
    private Set<String> noShowColumn;

    public Set<String> getNoShowColumn() {
        return noShowColumn;
    }

    /**
     * Entries are compared against lowercased dimension numbers in genVlaQueryFieldStr, so they
     * must be lowercase. A null or empty set hides nothing.
     */
    public void setNoShowColumn(Set<String> noShowColumn) {
        this.noShowColumn = noShowColumn;
    }

    /**
     * 直接使用过滤条件对象构造
     * @param filterDto
     */
    public FahVlaReportFilterBuilderService(FahVlaReportFilterDTO filterDto) {
        // filterItems stays null here, so doAnalyticReportCondition returns false and leaves the
        // given DTO unchanged. pkNumberAndIds stays empty.
        this.filterDTO = filterDto;
    }

    /**
     * 从报表查询参数构造
     *
     * @param reportQueryParam
     */
    public FahVlaReportFilterBuilderService(ReportQueryParam reportQueryParam) {
        // With a null parameter every field keeps its default, including a null filterDTO, so none
        // of the builder methods can be used on this instance.
        if (reportQueryParam == null) {
            return;
        }
        // Kept so that doAnalyticReportCondition can later copy these legacy items into the DTO.
        this.filterItems = reportQueryParam.getFilter().getFilterItems();
        Map<String, Object> customParam = reportQueryParam.getCustomParam();
        // Returning here leaves an empty DTO, which doAnalyticReportCondition can fill from filterItems.
        if (CollectionUtils.isEmpty(customParam)) {
            filterDTO = new FahVlaReportFilterDTO();
            return;
        }
        // JSON object that maps a filter slot name such as "basedata0" to a dimension id. The
        // generic Map can hold non-Long numbers, which is why lookups go through
        // ObjectConverterFactory.getLong.
        String vlaPKFieldAndIdMapStr = ObjectConverterFactory.getString(customParam.get("fahvladetail_pkfiledmap_data"));
        if (StringUtils.isNotBlank(vlaPKFieldAndIdMapStr)) {
            pkNumberAndIds = SerializationUtils.fromJsonString(vlaPKFieldAndIdMapStr, Map.class);
        }
        filterDTO = new FahVlaReportFilterDTO();
        // The model object supplies the model id, the scheme id and the regcktable name. The
        // scheme id picks the DAO service that formats dates, and getVlaCKTableName returns the
        // table name.
        DynamicObject vlaModel = (DynamicObject) customParam.get("vla_model");
        if (vlaModel != null) {
            this.filterDTO.setVlaModelId(vlaModel.getLong("id"));
            this.filterDTO.setSchemeId(vlaModel.getLong("schemeid"));
            this.filterDTO.setVlaCKTableName(vlaModel.getString("regcktable"));
        }

        // JSON array of detail ids, for example "[1,2]". doFilterSqlBuilder turns it into "fid in
        // (1,2)".
        String detailIds = ObjectConverterFactory.getString(customParam.get("report_detail_ids"));
        if (StringUtils.isNotEmpty(detailIds)) {
            this.filterDTO.setVlaDetailDataIds(FahSerializeHelper.fromJsonArrayString(detailIds, Long.class));
        }

        // Stored as given. doFilterSqlBuilder escapes single quotes before the value is put into
        // SQL.
        String transDirection = ObjectConverterFactory.getString(customParam.get("t_report_direction"));
        if (StringUtils.isNotEmpty(transDirection)) {
            this.filterDTO.setTransDirection(transDirection);
        }

    }

    /**
     * 分析+报表 使用此构造
     *
     * @param filterItems
     * @param vlaPKFieldAndIdMapStr
     */
    public FahVlaReportFilterBuilderService(List<FilterItemInfo> filterItems, Object vlaPKFieldAndIdMapStr) {
        // Unlike the ReportQueryParam constructor, this one always creates an empty DTO, which
        // doAnalyticReportCondition is expected to fill.
        this.filterItems = filterItems;
        // The raw object is checked for blank and then parsed through toString, so a String or any
        // object whose toString is JSON works.
        if (StringUtils.isNotBlank(vlaPKFieldAndIdMapStr)) {
            pkNumberAndIds = SerializationUtils.fromJsonString(vlaPKFieldAndIdMapStr.toString(), Map.class);
        }
        filterDTO = new FahVlaReportFilterDTO();
    }


    /**
     * 分析+报表执行 老的分析的过滤条件拼装到新vla取数引擎的过滤条件中
     *
     * @return false：无过滤条件；true：已处理过滤条件
     */
    public Boolean doAnalyticReportCondition() {
        // Returns false only when there is no item list at all; a non-null list, even an empty
        // one, returns true.
        if (filterItems == null) {
            return false;
        }
        for (FilterItemInfo filterItem : filterItems) {
            String propName = filterItem.getPropName();
            Object value = filterItem.getValue();
            // Blank values are skipped, so a filter the user left empty never overwrites a value
            // already in the DTO.
            if (StringUtils.isBlank(value)) {
                continue;
            }
            // Property names that match no case are ignored by the default branch.
            switch (propName) {
                case "vladatamodel":
                case "vladata":
                    // Reads the same three model fields as the ReportQueryParam constructor.
                    DynamicObject vlaModel = (DynamicObject) value;
                    this.filterDTO.setVlaModelId(vlaModel.getLong("id"));
                    this.filterDTO.setSchemeId(vlaModel.getLong("schemeid"));
                    this.filterDTO.setVlaCKTableName(vlaModel.getString("regcktable"));
                    break;
                case "startdate":
                    this.filterDTO.setStartDate((Date) value);
                    break;
                // Both names set the same end date; if both are present, the one later in the list
                // wins.
                case "enddate":
                case "deadline":
                    this.filterDTO.setEndDate((Date) value);
                    break;
                // The JSON maps a dimension id to a JSON array string of member ids. Both
                // doFilterSqlBuilder and genVlaQueryFieldAndSegment read it from the DTO.
                case "vladimdatastr":
                    String dimData = (String) value;
                    if (StringUtils.isNotEmpty(dimData)) {
                        this.filterDTO.setVlaDimFilterData(SerializationUtils.fromJsonString(dimData, Map.class));
                    }
                    break;
                case "basedata0":
                case "basedata1":
                case "basedata2":
                case "basedata3":
                case "basedata4":
                case "asstdata0":
                case "asstdata1":
                case "asstdata2":
                case "asstdata3":
                case "asstdata4":
                    // Each basedata or asstdata slot becomes a dimension id through
                    // pkNumberAndIds, and the selected record's id is stored as an equality filter
                    // for that dimension. A slot with no mapping is dropped without notice.
                    Object dimId = pkNumberAndIds.get(propName);
                    if (dimId != null) {
                        DynamicObject data = (DynamicObject) value;
                        this.filterDTO.putVlaPkFieldFilterData(ObjectConverterFactory.getLong(dimId), data.getLong("id"));
                    }
                    break;
                case "transdirection":
                    if (!StringUtils.isEmpty(value)) {
                        this.filterDTO.setTransDirection(ObjectConverterFactory.getString(value));
                    }
                    break;
                case "vladetailids":
                    if (!StringUtils.isEmpty(value)) {
                        this.filterDTO.setVlaDetailDataIds(FahSerializeHelper.fromJsonArrayString(ObjectConverterFactory.getString(value), Long.class));
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached whenever the list exists, whether or not any item changed the DTO.
        return true;
    }

    /**
     * 组装过滤条件
     *
     * @return 过滤条件sql
     */
    public String doFilterSqlBuilder() {
        // Builds the condition by appending strings. The caller is expected to put it after WHERE
        // against the table that has these columns.
        StringBuilder result = new StringBuilder();
        // Always-true seed, so that every later condition can begin with " and " without a special
        // case for the first one.
        result.append(" 1 = 1 ");
        if (this.filterDTO.getStartDate() != null) {
            // Dates are formatted by the DAO service for the model's scheme, so the literal
            // matches that database. Both bounds are inclusive.
            result.append(" and fbookeddate >= ").append(FahDimVlaDataQueryDaoServiceFactory.getDaoService(this.filterDTO.getSchemeId()).formatDateStr(this.filterDTO.getStartDate()));
        }
        if (this.filterDTO.getEndDate() != null) {
            result.append(" and fbookeddate <= ").append(FahDimVlaDataQueryDaoServiceFactory.getDaoService(this.filterDTO.getSchemeId()).formatDateStr(this.filterDTO.getEndDate()));
        }
        // Deleted rows are always excluded, whatever filters are set.
        result.append(" and fdeleted_flag_ck = '0' ");
        // Keeps rows with the requested direction or with the LEFT_RIGHT value. For example,
        // direction "l" gives ftransdirection in ('l', <LEFT_RIGHT value>).
        if (StringUtils.isNotEmpty(this.filterDTO.getTransDirection())) {
            // 转义单引号，防止拼接注入
            result.append(" and ftransdirection in ('").append(this.filterDTO.getTransDirection().replace("'", "''")).append("', '").append(FahVlaTReportDirectionEnum.LEFT_RIGHT.getValue()).append("')");
        }
        // The ids are Longs, so they are joined without quotes, for example "fid in (3,4)".
        if (!CollectionUtils.isEmpty(this.filterDTO.getVlaDetailDataIds())) {
            result.append(" and fid in (").append(StringUtils.arrayToString(this.filterDTO.getVlaDetailDataIds().toArray(), ",")).append(")");
        }

        // Maps each dimension id of the model to its column alias. Both the key filters and the
        // dimension filters below use it.
        Map<Long, String> dimAndAlias = FahVlaDataDao.queryVlaStrucDimAndAlias(this.filterDTO.getVlaModelId());
        // Each key filter is rendered as an equality, for example "and <alias> = 101".
        for (Map.Entry<Long, Long> entryData : this.filterDTO.getVlaPkFieldFilterData().entrySet()) {
            Long dimId = entryData.getKey();
            Long value = entryData.getValue();
            String aliasNumber = dimAndAlias.get(dimId);
            result.append(" and ").append(aliasNumber).append(" = ").append(value);
        }
        // Each dimension entry's JSON array is converted to Longs and rendered as an in-list, for
        // example "[5,7]" gives "and <alias> in (5,7)". A blank value skips that dimension.
        for (Map.Entry<Object, String> dimEntryData : this.filterDTO.getVlaDimFilterData().entrySet()) {
            Long dimId = ObjectConverterFactory.getLong(dimEntryData.getKey());
            String value = dimEntryData.getValue();
            if (StringUtils.isNotBlank(value)) {
                List<?> valueCol = SerializationUtils.fromJsonString(value, List.class);
                List<Long> idValues = new ArrayList<>(valueCol.size());
                for (Object item : valueCol) {
                    idValues.add(ObjectConverterFactory.getLong(item));
                }
                String idsStr = StringUtils.join(idValues.toArray(), ",");
                String aliasNumber = dimAndAlias.get(dimId);
                result.append(" and ").append(aliasNumber).append(" in (")
                        .append(idsStr).append(")");
            }
        }
        return result.toString();
    }

    /**
     * 组装查询字段
     *
     * @param dimColumn_dyn 原报表返回列
     * @return 查询字段sql
     */
    public String genVlaQueryFieldStr(List<ReportColumn> dimColumn_dyn) {

        // 合计字段
        List<Long> mergeFldIds = FahVlaDataDao.queryVlaModelMergeFieldIds(this.filterDTO.getVlaModelId());
        // Numbers of the model's merge (total) fields. A dimension whose number is in this set
        // gets a DecimalReportColumn with a summary.
        Set<String> mergeColumns = new HashSet<>(FahVlaDataDao.queryVlaStrucFldNumber(mergeFldIds));
        // The model's dimension sequence record; its entry rows fix the order of both the select
        // list and dimColumn_dyn.
        DynamicObject vlaDimSeqData = BusinessDataServiceHelper.loadSingle("fah_vladim_sequence", new QFilter[]{new QFilter("vlamodel.id", "=", this.filterDTO.getVlaModelId())});
        DynamicObjectCollection entryentity = vlaDimSeqData.getDynamicObjectCollection("entryentity");

        StringBuilder result = new StringBuilder();
        // Localized yes and no texts, placed into the SQL CASE expression for Bool dimensions.
        String yes_report = ResManager.loadKDString("是", "FahVlaReportFilterBuilderService_0", "fi-ai-business");
        String no_report = ResManager.loadKDString("否", "FahVlaReportFilterBuilderService_1", "fi-ai-business");

        for (DynamicObject entryData : entryentity) {
            // Lowercased before the noShowColumn and mergeColumns lookups and before being used as
            // the source column name.
            String dimnumber = entryData.getString("dimnumber").toLowerCase();
            if (!CollectionUtils.isEmpty(noShowColumn) && noShowColumn.contains(dimnumber)) {
                continue;
            }
            String aliasnumber = entryData.getString("aliasnumber");
            String aliasname = entryData.getString("aliasname");
            String showprop = entryData.getString("showprop");
            DynamicObject regdim = entryData.getDynamicObject("regdim");
            DataValueTypeEnum dataValueTypeEnum;
            String baseDataEntityName;
            // A row with no registered dimension is treated as a plain string with no base data
            // entity.
            if (regdim != null) {
                dataValueTypeEnum = DataValueTypeEnum.getEnum(regdim.getString("dimdatatype"));
                baseDataEntityName = regdim.getString("refbaseprop_id");
            } else {
                dataValueTypeEnum = DataValueTypeEnum.String;
                baseDataEntityName = "";

            }
            // The column is built for every row that is not hidden, so each select expression has
            // exactly one matching column.
            ReportColumn dimColumn = genReportColumn(aliasnumber, aliasname, dataValueTypeEnum, baseDataEntityName, showprop, regdim, mergeColumns.contains(dimnumber));

            // Anything other than '0', including NULL (which fails the comparison), is shown as
            // the yes text.
            if (dataValueTypeEnum == DataValueTypeEnum.Bool) {
                result.append("case when ").append(dimnumber).append(" = '0' then '").append(no_report).append("' else '").append(yes_report).append("' end ");
                result.append(" as ").append(aliasnumber).append(",");
            } else if (dataValueTypeEnum == DataValueTypeEnum.Date) {
                // The scheme's DAO service supplies both the null-check suffix and the date
                // formatting expression; null dates become an empty string.
                result.append("case when ").append(dimnumber).append(FahDimVlaDataQueryDaoServiceFactory.getDaoService(this.filterDTO.getSchemeId()).genNullValueCompare(dataValueTypeEnum)).append(" then ").append(FahDimVlaDataQueryDaoServiceFactory.getDaoService(this.filterDTO.getSchemeId()).formatDateValueStr(dimnumber, 1)).append(" else ''");
                result.append(" end ");
                result.append(" as ").append(aliasnumber).append(",");
            } else if (dimnumber.equalsIgnoreCase("fbookeddate")) {
                result.append("case when ").append(dimnumber).append(FahDimVlaDataQueryDaoServiceFactory.getDaoService(this.filterDTO.getSchemeId()).genNullValueCompare(dataValueTypeEnum)).append(" then ").append(FahDimVlaDataQueryDaoServiceFactory.getDaoService(this.filterDTO.getSchemeId()).formatDateValueStr(dimnumber, 1)).append(" else ''");
                result.append(" end ");
                result.append(" as ").append(aliasnumber).append(",");
            } else if (dimnumber.equalsIgnoreCase("ftransdirection")) {
                // 'l' maps to the LEFT description and 'r' to the RIGHT description; any other
                // value, including NULL, shows the LEFT_RIGHT description.
                result.append("case when ").append(dimnumber).append(" = 'l'").append(" then ").append("'").append(FahVlaTReportDirectionEnum.LEFT.getDesc()).append("'");
                result.append(" when ").append(dimnumber).append(" = 'r'").append(" then ").append("'").append(FahVlaTReportDirectionEnum.RIGHT.getDesc()).append("'");
                result.append(" else ").append("'").append(FahVlaTReportDirectionEnum.LEFT_RIGHT.getDesc()).append("'");
                result.append(" end ");
                result.append(" as ").append(aliasnumber).append(",");
            } else {
                result.append(dimnumber).append(" as ").append(aliasnumber).append(",");
            }
            // Added after the select expression, so column order matches the order of the select
            // list.
            dimColumn_dyn.add(dimColumn);
        }
        // Removes the trailing comma. This assumes at least one entry was appended; on an empty
        // builder the start index would be -1 and delete would throw.
        result.delete(result.length() - 1, result.length());
        return result.toString();
    }

    /**
     * Builds a visible column without a hyperlink, keyed by number. isTotal picks
     * DecimalReportColumn, but the summary is set only for the Decimal and Amount types; every
     * other type gets only its field type.
     */
    public ReportColumn genReportColumn(String number, String name, DataValueTypeEnum dataValueTypeEnum, String baseDataEntityName, String showprop, DynamicObject regdim, final boolean isTotal) {
        ReportColumn column = isTotal ? new DecimalReportColumn() : new ReportColumn();
        column.setHyperlink(false);
        column.setHide(false);
        column.setFieldKey(number);
        column.setCaption(new LocaleString(name));
        switch (dataValueTypeEnum) {
            case BaseProp:
            case AssistProp:
                column.setFieldType("basedata");
                // A blank entity name falls back to the assistant data detail entity.
                column.setEntityId(StringUtils.isBlank(baseDataEntityName) ? "bos_assistantdata_detail" : baseDataEntityName);
                // showprop "2" shows number and name; any other value shows only the name. Every
                // caller in this class except genVlaQueryFieldStr passes "2".
                column.setDisplayProp(showprop.equalsIgnoreCase("2") ? "number,name" : "name");
                break;
            case Decimal:
            case Amount:
                column.setFieldType("decimal");
                // Precision is looked up by the regdim source dimension id, or by 0 when regdim is
                // null, which is what the genVlaQueryFieldAndSegment calls pass.
                column.setScale(FahBalanceDimDao.queryPercision(regdim == null ? 0L : regdim.getLong("srcdimid")));
                if (isTotal) {
                    // 合计
                    ((DecimalReportColumn) column).setSummary(1);
                }
                break;
            case Int:
                column.setFieldType("integer");
                break;
            default:
                column.setFieldType("text");
        }
        return column;
    }

    public String getVlaCKTableName() {
        return this.filterDTO.getVlaCKTableName();
    }

    /**
     * 组装结果中合并的字段
     * 返回模型ID
     *
     * @param dimColumn_mianKey 主键字段返回列
     * @param dimColumn_asst    辅助字段返回列
     * @param dimColumn_calField
     * @param builder           分段组装对象
     * @return 模型ID
     */
    public Long genVlaQueryFieldAndSegment(List<ReportColumn> dimColumn_mianKey, List<ReportColumn> dimColumn_asst, List<ReportColumn> dimColumn_calField, FahDynQueryExecutionPlanBuilder builder) {
        // Key dimensions are queried first, then every dimension named in the dimension filters.
        // After these, the method always adds an upper bound on fbookeddate from the end date and
        // the filter fdeleted_flag_ck = '0'; no start-date bound is pushed here.
        Map<Long, FahVlaStrucFieldModel> fieldModelMap = FahVlaDataDao.queryVlaStrucDimInfo(this.filterDTO.getVlaModelId());
        Set<String> reportColumnNumber = new HashSet<>(fieldModelMap.size());
        // For each key dimension: add a query field, add a column to dimColumn_mianKey, record the
        // output DataType for genCalcField, and add an equality filter if a key filter exists for
        // it.
        for (Long mainKeyId : FahVlaDataDao.queryVlaMainDimInfo(this.filterDTO.getVlaModelId())) {
            FahVlaStrucFieldModel fahVlaStrucFieldModel = fieldModelMap.get(mainKeyId);
            builder.addQueryField("vlatable", fahVlaStrucFieldModel.getFnumber(), fahVlaStrucFieldModel.getFdatatype(), true);
            ReportColumn reportColumn = genReportColumn(fahVlaStrucFieldModel.getFnumber(), fahVlaStrucFieldModel.getFname(), fahVlaStrucFieldModel.getFdatatype(), fahVlaStrucFieldModel.getFrefbaseprop(), "2", null, false);
            outputFieldMap.put(fahVlaStrucFieldModel.getFnumber(), getDataType(fahVlaStrucFieldModel.getFdatatype()));
            dimColumn_mianKey.add(reportColumn);
            reportColumnNumber.add(fahVlaStrucFieldModel.getFnumber());
            if (this.filterDTO.getVlaPkFieldFilterData().containsKey(mainKeyId)) {
                builder.addFilter("vlatable", fahVlaStrucFieldModel.getFnumber(), "=", this.filterDTO.getVlaPkFieldFilterData().get(mainKeyId), ObjectConverterFactory.CommonDataTypeEnums.Long, Boolean.TRUE);
            }
        }
        // Filtered dimensions are queried and recorded in outputFieldMap even when one of them is
        // also a key dimension; the put then just overwrites the same entry.
        for (Map.Entry<Object, String> dimEntryData : this.filterDTO.getVlaDimFilterData().entrySet()) {
            FahVlaStrucFieldModel fahVlaStrucFieldModel = fieldModelMap.get(ObjectConverterFactory.getLong(dimEntryData.getKey()));
            builder.addQueryField("vlatable", fahVlaStrucFieldModel.getFnumber(), fahVlaStrucFieldModel.getFdatatype(), true);
            outputFieldMap.put(fahVlaStrucFieldModel.getFnumber(), getDataType(fahVlaStrucFieldModel.getFdatatype()));
            ReportColumn reportColumn = genReportColumn(fahVlaStrucFieldModel.getFnumber(), fahVlaStrucFieldModel.getFname(), fahVlaStrucFieldModel.getFdatatype(), fahVlaStrucFieldModel.getFrefbaseprop(), "2", null, false);
            // The column goes to dimColumn_asst only if no key column or earlier filtered column
            // already has this field number.
            if (reportColumnNumber.add(fahVlaStrucFieldModel.getFnumber())) {
                dimColumn_asst.add(reportColumn);
            }
            String value = dimEntryData.getValue();
            if (StringUtils.isNotBlank(value)) {
                // The parsed id array is passed to the builder as an in-filter with Long as the
                // target type.
                List<Long> valueCol = SerializationUtils.fromJsonString(value, List.class);
                builder.addFilter("vlatable", fahVlaStrucFieldModel.getFnumber(), "in", valueCol, ObjectConverterFactory.CommonDataTypeEnums.Long, Boolean.TRUE);
            }
        }
        // 截止日期下推

        builder.addFilter("vlatable", "fbookeddate", "<=", this.filterDTO.getEndDate(), ObjectConverterFactory.CommonDataTypeEnums.Date, Boolean.TRUE);
        // 删除标识，只取未删除数据
        builder.addFilter("vlatable", "fdeleted_flag_ck", "=", '0', ObjectConverterFactory.CommonDataTypeEnums.Character, Boolean.TRUE);
        // The model id is returned so the caller can tie the plan to the model whose structure was
        // used.
        return this.filterDTO.getVlaModelId();
    }

    /**
     * Applies the same key, dimension, end-date and deletion filters, but selects only fid and
     * builds no columns or outputFieldMap entries.
     */
    public Long genVlaQueryFieldAndSegment(FahDynQueryExecutionPlanBuilder builder) {
        Map<Long, FahVlaStrucFieldModel> fieldModelMap = FahVlaDataDao.queryVlaStrucDimInfo(this.filterDTO.getVlaModelId());

        // 明细数据ID
        builder.addQueryField("vlatable", "fid", DataValueTypeEnum.BaseProp, false);

        // Only key dimensions that have a key filter in the DTO add anything here.
        for (Long mainKeyId : FahVlaDataDao.queryVlaMainDimInfo(this.filterDTO.getVlaModelId())) {
            FahVlaStrucFieldModel fahVlaStrucFieldModel = fieldModelMap.get(mainKeyId);
            if (this.filterDTO.getVlaPkFieldFilterData().containsKey(mainKeyId)) {
                builder.addFilter("vlatable", fahVlaStrucFieldModel.getFnumber(), "=", this.filterDTO.getVlaPkFieldFilterData().get(mainKeyId), ObjectConverterFactory.CommonDataTypeEnums.Long, true);
            }
        }
        // Dimensions with blank filter values are left out completely, because nothing is selected
        // for them here.
        for (Map.Entry<Object, String> dimEntryData : this.filterDTO.getVlaDimFilterData().entrySet()) {
            FahVlaStrucFieldModel fahVlaStrucFieldModel = fieldModelMap.get(ObjectConverterFactory.getLong(dimEntryData.getKey()));
            String value = dimEntryData.getValue();
            if (StringUtils.isNotBlank(value)) {
                List<Long> valueCol = SerializationUtils.fromJsonString(value, List.class);
                builder.addFilter("vlatable", fahVlaStrucFieldModel.getFnumber(), "in", valueCol, ObjectConverterFactory.CommonDataTypeEnums.Long, true);
            }
        }
        // 截止日期下推

        builder.addFilter("vlatable", "fbookeddate", "<=", this.filterDTO.getEndDate(), ObjectConverterFactory.CommonDataTypeEnums.Date, true);
        // 删除标识，只取未删除数据
        builder.addFilter("vlatable", "fdeleted_flag_ck", "=", '0', ObjectConverterFactory.CommonDataTypeEnums.Character, true);
        // Same return value as the column-building overload.
        return this.filterDTO.getVlaModelId();
    }

    /**
     * Maps a value type to the algo DataType used for dataset output fields; String and every
     * unlisted type map to StringType.
     */
    public static DataType getDataType(DataValueTypeEnum dataValueTypeEnum) {
        switch (dataValueTypeEnum) {
            case BaseProp:
            case AssistProp:
                return DataType.LongType;
            case Decimal:
            case Amount:
                return DataType.BigDecimalType;
            case Int:
                return DataType.IntegerType;
            case Bool:
                return DataType.BooleanType;
            case Date:
                return DataType.DateType;
            default:
                return DataType.StringType;
        }
    }

    /**
     * Declares the recorded output fields and then one calculated field for each calc dimension of
     * the model. outputFieldMap must already be filled, otherwise no output fields are declared.
     */
    public void genCalcField(FahCalcDataSetWrapperBuilder fahCalcDataSetWrapperBuilder, List<ReportColumn> dimColumn_calField) {
        // With no dataset builder, no calculated columns are added to dimColumn_calField either.
        if (fahCalcDataSetWrapperBuilder == null) {
            return;
        }
        // dataset 添加输出字段
        outputFieldMap.forEach(fahCalcDataSetWrapperBuilder::addOutputField);
        // Calculated fields are named calc1000, calc1001 and so on, in query order. The counter
        // moves before parsing, so a name always matches its position.
        int numIndex = 1000;
        for (Tuple<String, String> data : FahVlaDataDao.queryCalcDimInfo(this.filterDTO.getVlaModelId())) {
            String fieldName = data.item1;
            String express = data.item2;
            String fieleNumber = "calc" + numIndex++;
            VchTplExpression expression = SerializationUtils.fromJsonString(express, VchTplExpression.class);
            // A null expression skips only this calc dimension; later calc dimensions are still
            // processed.
            if (expression == null) {
                continue;
            }
            // Every calculated field is compiled with the Fah_Script engine and typed as a string,
            // whatever the expression yields.
            try {
                FahMiniScriptCompiledASTTree compiledScript = FahScriptHelper.compileScript(FahScriptHelper.ScriptEngineType.Fah_Script, expression.getExpression());
                fahCalcDataSetWrapperBuilder.addCalcField(fieleNumber, DataType.StringType, compiledScript);
            } catch (ScriptException e) {
                // A compile failure is only logged at info level; the dataset gets no field, but
                // the column below is still added.
                logger.info("ScriptException:" + e.getMessage() + ";errorExpress:" + expression.getExpression());
            }
            // Shown as a text column captioned with the calc dimension's name taken from item1.
            ReportColumn reportColumn = genReportColumn(fieleNumber, fieldName, DataValueTypeEnum.String, null, "2", null, false);
            dimColumn_calField.add(reportColumn);
        }
    }

    /**
     * Returns the live map that genVlaQueryFieldAndSegment fills and genCalcField reads.
     */
    public Map<String, DataType> getOutputFieldMap() {
        return outputFieldMap;
    }
}
