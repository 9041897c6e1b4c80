package kd.fi.vla.fah.dao.regdim;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.sqlbuilder.qfilters.IFilterSegmentConvertor;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dao.service.FahBaseRegDimDaoService;
import kd.fi.vla.fah.dto.FahCkRegDimModel;
import kd.fi.vla.fah.models.regdim.FahBizDimGrpTypeToCKDimGrpMapCache;
import kd.fi.vla.fah.services.regdim.VLAFilterSegmentConvertor;

/**
 * 通用序时账注册同步维度(t_fah_ck_reg_dim)的读取
 */
public class FahRegSyncDimDaoImpl extends FahBaseDaoImpl {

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
        try (DataSet dataSet = DB.queryDataSet("Fah|FahRegSyncDimDaoImpl|appendRegDimFields", FAHCommonConstant.FAH,
                Query_Category_RegDims, new Object[]{schemeId, dimCategory.getCode()})) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                DataValueTypeEnum dataType = DataValueTypeEnum.getEnum(row.getString(1));
                dto.addExtendColumn_InLoop("fdim" + row.getInteger(0), dataType,
                        dataType == null ? null : dataType.getSQLDefaultValue(Boolean.FALSE));
            }
        }
        dto.rebuildSqlBuilderFields();
        return dto;
    }

    /**
     * 方案中某一分类的注册维度缓存(按注册序号, 排列位置即维度值的写入位置)
     */
    public FahBizDimGrpTypeToCKDimGrpMapCache loadUJRegDimInfoCache(long schemeId, DimCategoryEnum dimCategory) {
        List<FahCkRegDimModel> regDims = FahBaseRegDimDaoService.getInstance()
                .getFahRegDimModelFromCategoryType(dimCategory.getCode(), schemeId);
        return new FahBizDimGrpTypeToCKDimGrpMapCache(schemeId, dimCategory, regDims);
    }

    /**
     * 通用序时账表的过滤字段转换器: 过滤字段为序时账(及维度组表)中的字段名, 序时账字段(分类8、9)为注册的字段编码,
     * 其他维度为 fdim+注册序号; 转换后带上维度所在查询分组的表别名, 如 fdim12 转为 flex.fdim12
     */
    public IFilterSegmentConvertor getUJTable_FieldNameConvertor(long schemeId) {
        Map<String, FahCkRegDimModel> fieldMap = new LinkedHashMap<>(128);
        try (DataSet dataSet = DB.queryDataSet("Fah|FahRegSyncDimDaoImpl|getUJTable_FieldNameConvertor", FAHCommonConstant.FAH,
                Query_Scheme_RegDims, new Object[]{schemeId})) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                DimCategoryEnum dimCategory = DimCategoryEnum.parse(row.getString(0));
                if (dimCategory == null) {
                    continue;
                }
                String fieldName;
                switch (dimCategory) {
                    case UJ_SELECT_FIELD:
                    case UJ_CONSTANT_FIELD:
                        fieldName = row.getString(1);
                        break;
                    default:
                        fieldName = "fdim" + row.getInteger(2);
                        break;
                }
                if (fieldName == null || fieldName.trim().isEmpty()) {
                    continue;
                }
                fieldName = fieldName.trim().toLowerCase(Locale.ROOT);
                fieldMap.put(fieldName, new FahCkRegDimModel(fieldName, dimCategory,
                        DataValueTypeEnum.getEnum(row.getString(3)), row.getString(4), row.getLong(5)));
            }
        }
        return new VLAFilterSegmentConvertor(fieldMap);
    }
}
