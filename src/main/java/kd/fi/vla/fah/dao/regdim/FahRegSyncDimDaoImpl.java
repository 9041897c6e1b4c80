/*
 * Reads the dimensions registered for general journal sync, for a scheme and the common scheme. It
 * adds them as extension columns to DTOs, builds the filter field converter for journal tables, and
 * loads flex and event business dimension group values from the source into dimension group rows.
 */
package kd.fi.vla.fah.dao.regdim;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.sqlbuilder.qfilters.IFilterSegmentConvertor;
import kd.fi.vla.fah.constant.UJCDCCommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskStatisticEnum;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dao.cdc.FahCDCTaskDaoImpl;
import kd.fi.vla.fah.dao.service.FahBaseRegDimDaoService;
import kd.fi.vla.fah.dto.FahCkRegDimModel;
import kd.fi.vla.fah.dto.bizdim.FahCKDimGrpValueDTOs;
import kd.fi.vla.fah.models.regdim.FahBizDimGrpTypeToCKDimGrpMapCache;
import kd.fi.vla.fah.services.regdim.VLAFilterSegmentConvertor;

/**
 * 通用序时账注册同步维度(t_fah_ck_reg_dim)的读取
 */
public class FahRegSyncDimDaoImpl extends FahBaseDaoImpl {

    /**
     * Eagerly created shared instance, handed out by getInstance.
     */
    private static final FahRegSyncDimDaoImpl instance = new FahRegSyncDimDaoImpl();

    public static FahRegSyncDimDaoImpl getInstance() {
        return instance;
    }

    /**
     * 方案自身及公共方案(-1)的注册维度, 公共方案在前
     */
    static final String Query_Scheme_RegDims = "select fdimcategory, fsrcdimnumber, fregseq, fdimdatatype, frefbaseprop, frefassitprop\n" +
            "from t_fah_ck_reg_dim where fschemeid = ? or fschemeid = -1\n" +
            "order by fschemeid, fdimcategory, fregseq";

    /**
     * 方案自身及公共方案(-1)中某一分类的注册维度: 注册序号及数据类型, 按注册序号排列
     */
    static final String Query_Category_RegDims = "select fregseq, fdimdatatype from t_fah_ck_reg_dim\n" +
            "where (fschemeid = ? or fschemeid = -1) and fdimcategory = ? order by fregseq";

    /**
     * 把方案中某一分类的注册维度作为扩展列(fdim+注册序号, 默认值为数据类型的默认值)追加到DTO, 返回该DTO
     */
    public <T extends AbstractBaseDTOCollection> T appendRegDimFields(long schemeId, DimCategoryEnum dimCategory, T dto) {
        // The query also returns rows of the common scheme (-1) and orders them by fregseq, so the
        // extension columns are appended in registration order. The category code is bound as the
        // second parameter.
        try (DataSet dataSet = DB.queryDataSet("Fah|FahRegSyncDimDaoImpl|appendRegDimFields", FAHCommonConstant.FAH,
                Query_Category_RegDims, new Object[]{schemeId, dimCategory.getCode()})) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // An unknown data type code gives null here, and the column is then still added,
                // with a null default instead of being skipped.
                DataValueTypeEnum dataType = DataValueTypeEnum.getEnum(row.getString(1));
                // The column name is fdim followed by the registration number; for example,
                // registration number 12 gives fdim12.
                dto.addExtendColumn_InLoop("fdim" + row.getInteger(0), dataType,
                        dataType == null ? null : dataType.getSQLDefaultValue(Boolean.FALSE));
            }
        }
        // The field list is rebuilt once, after the loop. loadPG_DimGrpValues_EvtBizDim reads the
        // fields from the inner SQL builder afterwards, so it sees the complete list.
        dto.rebuildSqlBuilderFields();
        return dto;
    }

    /**
     * 方案中某一分类的注册维度缓存(按注册序号, 排列位置即维度值的写入位置)
     */
    public FahBizDimGrpTypeToCKDimGrpMapCache loadUJRegDimInfoCache(long schemeId, DimCategoryEnum dimCategory) {
        // The registered dimensions come from the service, not from the queries in this class. The
        // cache constructor sorts them by registration number, so the order of this list does not
        // matter.
        List<FahCkRegDimModel> regDims = FahBaseRegDimDaoService.getInstance()
                .getFahRegDimModelFromCategoryType(dimCategory.getCode(), schemeId);
        return new FahBizDimGrpTypeToCKDimGrpMapCache(schemeId, dimCategory, regDims);
    }

    /**
     * 通用序时账表的过滤字段转换器: 过滤字段为序时账(及维度组表)中的字段名, 序时账字段(分类8、9)为注册的字段编码,
     * 其他维度为 fdim+注册序号; 转换后带上维度所在查询分组的表别名, 如 fdim12 转为 flex.fdim12
     */
    public IFilterSegmentConvertor getUJTable_FieldNameConvertor(long schemeId) {
        // The map is keyed by the lower-cased field name. Rows arrive with the common scheme (-1)
        // first. If a schemeId above -1 registers the same field name, its later put replaces the
        // value but keeps the key's original position in the LinkedHashMap.
        Map<String, FahCkRegDimModel> fieldMap = new LinkedHashMap<>(128);
        try (DataSet dataSet = DB.queryDataSet("Fah|FahRegSyncDimDaoImpl|getUJTable_FieldNameConvertor", FAHCommonConstant.FAH,
                Query_Scheme_RegDims, new Object[]{schemeId})) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Rows whose category code DimCategoryEnum cannot parse are skipped.
                DimCategoryEnum dimCategory = DimCategoryEnum.parse(row.getString(0));
                if (dimCategory == null) {
                    continue;
                }
                String fieldName;
                switch (dimCategory) {
                    // For the two general journal field categories, the registered source field
                    // number (column 1) is itself the column name. Every other category uses fdim
                    // plus fregseq; for example, fregseq 5 gives fdim5.
                    case UJ_SELECT_FIELD:
                    case UJ_CONSTANT_FIELD:
                        fieldName = row.getString(1);
                        break;
                    default:
                        fieldName = "fdim" + row.getInteger(2);
                        break;
                }
                // A journal field row with a null or blank source field number has no column to
                // match, so it is dropped.
                if (fieldName == null || fieldName.trim().isEmpty()) {
                    continue;
                }
                // Lower-casing with Locale.ROOT makes the key independent of the server locale. A
                // lookup with a name in any other case would miss the key.
                fieldName = fieldName.trim().toLowerCase(Locale.ROOT);
                // The remaining columns give the data type (null if the code is unknown),
                // frefbaseprop as a string and frefassitprop as a long.
                fieldMap.put(fieldName, new FahCkRegDimModel(fieldName, dimCategory,
                        DataValueTypeEnum.getEnum(row.getString(3)), row.getString(4), row.getLong(5)));
            }
        }
        return new VLAFilterSegmentConvertor(fieldMap);
    }

    /**
     * 源库弹性维度组合(如 t_gl_assist: fid, fvalue), fvalue 为 {维度编码: 值} 的JSON
     */
    static final String Query_PG_FlexDimGrp_Values = "select fid, fvalue from %s where fid >= ? and fid <= ? order by fid";

    /**
     * 读取源库一个ID范围[startId, endId]内的弹性维度组合, 每个组合追加为 resultDTO 的一行: fid, 有值的维度数,
     * 各维度值写入 dimPosLookupMap 给出的扩展列位置; 含未注册维度的组合记为错误(其余维度照常写入)
     *
     * @return 统计行(CKCDCTaskStatisticEnum): TotalRecCnt 读取的组合数, MaxRecId 最大组合ID, ErrorCnt 含未注册维度的组合数
     */
    public long[] loadPG_DimGrpValue_FlexDim(DimCategoryEnum dimCategory, Map<String, List<Integer>> dimPosLookupMap,
                                             long cdcGrpId, long startId, long endId, FahCKDimGrpValueDTOs resultDTO) {
        // Starts from the default statistics row. The counters below are summed or set into it at
        // the positions CKCDCTaskStatisticEnum defines.
        long[] result = CKCDCTaskStatisticEnum.createDefaultRow();
        // The source table name is formatted into the SQL by category. Only the two fid bounds are
        // bound as parameters.
        String sql = String.format(Query_PG_FlexDimGrp_Values, UJCDCCommonConstant.getFlexTableName(dimCategory));
        // Reads through the FI route, not FAH. Here cdcGrpId is used only to make the algo key
        // distinct per group.
        try (DataSet dataSet = DB.queryDataSet("Fah|FahRegSyncDimDaoImpl|loadPG_DimGrpValue_FlexDim|" + cdcGrpId,
                FAHCommonConstant.FI, sql, new Object[]{startId, endId})) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                long dimGrpId = row.getLong(0);
                String flexValue = row.getString(1);
                // A null or blank fvalue becomes an empty object. The group still gets a row with
                // used count 0 and still counts toward TotalRecCnt.
                JSONObject values = flexValue == null || flexValue.trim().isEmpty() ? new JSONObject() : JSON.parseObject(flexValue);
                // A new row is opened for each group before its id and values are set.
                resultDTO.moveToNextParamRow();
                resultDTO.setId(dimGrpId);
                int usedDimCnt = 0;
                boolean hasUnRegDim = false;
                for (Map.Entry<String, Object> value : values.entrySet()) {
                    // The exact key is tried first and then its lower-cased form, so the lookup
                    // map may be keyed in either case. For example, "Customer" falls back to
                    // "customer".
                    List<Integer> writePos = dimPosLookupMap.get(value.getKey());
                    if (writePos == null) {
                        writePos = dimPosLookupMap.get(value.getKey().toLowerCase(Locale.ROOT));
                    }
                    // A key found in neither form, or mapped to an empty list, marks the whole
                    // group as an error. The loop continues, so the group's other dimensions are
                    // still written.
                    if (writePos == null || writePos.isEmpty()) {
                        hasUnRegDim = true;
                        continue;
                    }
                    // A dimension registered more than once has several positions, and the same
                    // value is written to each of them.
                    for (int pos : writePos) {
                        resultDTO.setExtendColumnValue(pos, value.getValue(), true);
                    }
                    // A null value is still written to its positions but is not counted. For
                    // example, {"a":1,"b":null} with both keys registered gives a used count of 1.
                    if (value.getValue() != null) {
                        usedDimCnt++;
                    }
                }
                resultDTO.setUsedDimCnt(usedDimCnt);
                // Every group read counts once, error groups included.
                CKCDCTaskStatisticEnum.TotalRecCnt.sumStatistic(result, 1L);
                // Rows arrive in ascending fid order, so the last id set is the largest in the
                // range.
                CKCDCTaskStatisticEnum.MaxRecId.settStatistic(result, dimGrpId);
                // Counted once per group, however many unregistered keys it has.
                if (hasUnRegDim) {
                    CKCDCTaskStatisticEnum.ErrorCnt.sumStatistic(result, 1L);
                }
            }
        }
        return result;
    }

    /**
     * 事件业务维度组合值(t_fah_dimgrp_values: fid, fdimgrptypeid, 每个维度一列, 列名为维度的弹性字段)
     */
    static final String Query_PG_EvtBizDimGrp_Values = "select * from t_fah_dimgrp_values where fid >= ? and fid <= ? order by fid";

    /**
     * 读取CDC分组任务源记录ID范围内的事件业务维度组合, 转为业务维度组合记录(fid, fdimgrptypeid, 有值的维度数,
     * 方案注册的各业务维度 fdim+注册序号); 写入的目标表为业务维度正式表或初始化表
     *
     * @return 没有任何分组任务时为null
     */
    public FahCKDimGrpValueDTOs loadPG_DimGrpValues_EvtBizDim(long schemeId, Collection<Long> cdcGrpIds, Boolean isInitTable) {
        // Both null and empty input return null rather than an empty DTO, so callers must check
        // for null.
        if (cdcGrpIds == null || cdcGrpIds.isEmpty()) {
            return null;
        }
        FahCKDimGrpValueDTOs resultDTO = new FahCKDimGrpValueDTOs();
        // fdimgrptypeid is added before the registered dimension columns, so it comes first among
        // the extension columns. Its default is 0.
        resultDTO.addExtendColumn_InLoop("fdimgrptypeid", DataValueTypeEnum.BaseProp, 0L);
        appendRegDimFields(schemeId, DimCategoryEnum.Biz_Dim, resultDTO);
        // Automatic keys are turned off, so the fid copied from each source row is the id that
        // gets written.
        resultDTO.setAutoPKFunction(Boolean.FALSE);
        // Boolean.TRUE.equals lets a null isInitTable select the formal table. The builder is
        // rebuilt here, after all extension columns have been added, so its field list includes
        // them.
        resultDTO.setTargetTableName(DimCategoryEnum.Biz_Dim.getTargetCKTableName(Boolean.TRUE.equals(isInitTable)));

        // 源列(注册维度的别名, 即弹性字段) -> 目标列序号
        String[] targetFields = resultDTO.getInnerSqlBuilder().getFields();
        // Maps each lower-cased target field name to its position in the builder's field array.
        // These positions are passed directly to setExtendColumnValue below.
        Map<String, Integer> targetFieldIdx = new HashMap<>(targetFields.length);
        for (int i = 0; i < targetFields.length; i++) {
            targetFieldIdx.put(targetFields[i].toLowerCase(Locale.ROOT), i);
        }
        Map<String, Integer> srcToTargetIdx = new HashMap<>(targetFields.length);
        for (FahCkRegDimModel regDim : FahBaseRegDimDaoService.getInstance()
                .getFahRegDimModelFromCategoryType(DimCategoryEnum.Biz_Dim.getCode(), schemeId)) {
            // A registered dimension with number n maps to column fdimn. Dimensions whose column
            // is not among the target fields, or that have no source alias, are left out, so their
            // source columns are ignored.
            Integer idx = targetFieldIdx.get("fdim" + regDim.getRegSeq());
            if (idx != null && regDim.getSrcDimAlias() != null) {
                srcToTargetIdx.put(regDim.getSrcDimAlias().trim().toLowerCase(Locale.ROOT), idx);
            }
        }
        // The value is unboxed to int, so the fdimgrptypeid column added at the start must appear
        // in the builder's field list.
        int dimGrpTypeIdx = targetFieldIdx.get("fdimgrptypeid");

        // Each entry holds a group id, a start id and an end id. Each range is queried separately,
        // and all rows go into this one DTO.
        for (Long[] cdcGrp : FahCDCTaskDaoImpl.getInstance().getCDCTaskGrp_SrcRecRange(cdcGrpIds)) {
            // Reads through the AI route, while the flex loader uses FI.
            try (DataSet dataSet = DB.queryDataSet("Fah|FahRegSyncDimDaoImpl|loadPG_DimGrpValues_EvtBizDim|" + cdcGrp[0],
                    FAHCommonConstant.AI, Query_PG_EvtBizDimGrp_Values, new Object[]{cdcGrp[1], cdcGrp[2]})) {
                // Column names are read once per range. Because the query selects all columns, any
                // column whose lower-cased name matches a registered alias is picked up, and other
                // columns are skipped.
                String[] srcFields = dataSet.fieldNames();
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    resultDTO.moveToNextParamRow();
                    resultDTO.setId(row.getLong("fid"));
                    resultDTO.setExtendColumnValue(dimGrpTypeIdx, row.getLong("fdimgrptypeid"), false);
                    int usedDimCnt = 0;
                    for (int i = 0; i < srcFields.length; i++) {
                        Integer idx = srcToTargetIdx.get(srcFields[i].toLowerCase(Locale.ROOT));
                        // Unlike the flex loader, a null value here is neither written nor
                        // counted, so the column keeps its default.
                        Object value = row.get(i);
                        if (idx == null || value == null) {
                            continue;
                        }
                        resultDTO.setExtendColumnValue(idx, value, false);
                        usedDimCnt++;
                    }
                    resultDTO.setUsedDimCnt(usedDimCnt);
                }
            }
        }
        // Packing happens once, after all ranges have been loaded into the DTO.
        resultDTO.completeAndPack();
        return resultDTO;
    }
}
