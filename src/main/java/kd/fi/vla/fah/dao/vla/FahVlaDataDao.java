/*
 * Reads the model, structure-entry and scheme tables through static queries. Each query opens a
 * DataSet on the FI route, walks its rows into a plain Java collection and closes it with
 * try-with-resources before returning. The methods share no state and need no call order: callers
 * pass a model or structure id and get back id lists, field maps, tuples or names. Most methods
 * append the id straight into the SQL text, while queryRegionDimInfo passes its ids through
 * SqlBuilder.appendIn. Empty results come back as empty lists, maps or "", except
 * queryBaseDataSystemId, which falls back to 0.
 */
package kd.fi.vla.fah.dao.vla;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.ext.fi.ai.bos.db.FahDB;
import kd.bos.orm.util.CollectionUtils;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dto.vla.FahVlaStrucMergeField;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.dto.FahVlaStrucFieldModel;

public class FahVlaDataDao {

    /**
     * Collects fbasedataid for every t_fah_vla_model_pkfield row whose fpkid is in ids. A null or
     * empty ids list returns an empty mutable list without touching the database.
     */
    public static List<Long> queryRegionDimInfo(List<Long> ids) {
        List<Long> result = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        SqlBuilder sbd = new SqlBuilder();
        sbd.append(
                "select fbasedataid from t_fah_vla_model_pkfield where ");
        sbd.appendIn("fpkid", ids.toArray());
        try (DataSet queryDataSet = DB.queryDataSet(FahVlaDataDao.class.getName(), FAHCommonConstant.FI, sbd)) {
            for (Row row : queryDataSet) {
                result.add(row.getLong("fbasedataid"));
            }
        }
        return result;
    }

    /**
     * Reads the same column as queryRegionDimInfo but filters on the model header fid instead of
     * fpkid, so it returns every base-data id attached to one model in database order; no rows
     * gives an empty list.
     */
    public static List<Long> queryVlaMainDimInfo(long vlaModelId) {
        List<Long> result = new ArrayList<>();
        String sql = "select fbasedataid from t_fah_vla_model_pkfield where fid = " + vlaModelId;
        try (DataSet queryDataSet = DB.queryDataSet(FahVlaDataDao.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : queryDataSet) {
                result.add(row.getLong("fbasedataid"));
            }
        }
        return result;
    }

    /**
     * Pairs each model rule's fbanlancename with the fexpression of the calc rule it references,
     * reading only rows with fruletype '2' for this model. Because of the left join, a rule with
     * no matching calc row still yields a tuple whose second element is null.
     */
    public static List<Tuple<String, String>> queryCalcDimInfo(long vlaModelId) {
        List<Tuple<String, String>> result = new ArrayList<>();
        String sql = "select model.fbanlancename as calcname, calc.fexpression as express from t_fah_VLA_Model_Rule model "
                +
                "left join t_fah_VLA_Calc_Rule calc on model.frefcalcruleid = calc.fid " +
                "where model.fruletype = '2' and model.fid = " + vlaModelId;
        try (DataSet queryDataSet = DB.queryDataSet(FahVlaDataDao.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : queryDataSet) {
                result.add(Tuple.create(row.getString("calcname"), row.getString("express")));
            }
        }
        return result;
    }

    /**
     * Maps frefsrcfieldid to fnumber for the entries of the structure the model points to through
     * frefstructureid. If two entries share a source field id, the later row overwrites the
     * earlier one in the map.
     */
    public static Map<Long, String> queryVlaStrucDimAndAlias(Long vlaModelId) {
        String sql = "select fnumber,frefsrcfieldid from t_fah_vla_struc_en where fid in (select frefstructureid from t_fah_vla_model where fid = " + vlaModelId + ");";
        Map<Long, String> result = new HashMap<>(16);
        try (DataSet queryDataSet = DB.queryDataSet(FahVlaDataDao.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : queryDataSet) {
                result.put(row.getLong("frefsrcfieldid"), row.getString("fnumber"));
            }
        }
        return result;
    }

    /**
     * Returns fvlaoutputdbid of the scheme that owns the model. The loop keeps the value from the
     * last row read, and when no row matches the result stays 0L.
     */
    public static Long queryBaseDataSystemId(Long vlaModelId) {
        String sql = "select fvlaoutputdbid as basedatasystemid from t_fah_vla_scheme scheme left join t_fah_vla_model model on model.fschemeid = scheme.fid where model.fid =  " + vlaModelId;
        Long result = 0L;
        try (DataSet queryDataSet = DB.queryDataSet(FahVlaDataDao.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : queryDataSet) {
                result = row.getLong("basedatasystemid");
            }
        }
        return result;
    }

    /**
     * Builds one FahVlaStrucFieldModel per structure entry, keyed by frefsrcfieldid as in
     * queryVlaStrucDimAndAlias, and adds type, base and assist property, length, precision and
     * name. Duplicate keys keep the last row.
     */
    public static Map<Long, FahVlaStrucFieldModel> queryVlaStrucDimInfo(Long vlaModelId) {
        String sql = "select fnumber,frefsrcfieldid,ffieldsrctype,fdatatype,frefbaseprop,frefassitprop," +
                "ffieldlength,fprecision,fname from t_fah_vla_struc_en where fid in (select frefstructureid from t_fah_vla_model where fid = " + vlaModelId + ");";
        Map<Long, FahVlaStrucFieldModel> result = new HashMap<>(16);
        try (DataSet queryDataSet = DB.queryDataSet(FahVlaDataDao.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : queryDataSet) {
                // If getInteger returns null for ffieldlength or fprecision, the intValue unboxing
                // throws NullPointerException; fdatatype is mapped through
                // DataValueTypeEnum.getEnum.
                FahVlaStrucFieldModel model = new FahVlaStrucFieldModel(row.getString("fnumber"), row.getString("fname"), row.getLong("frefsrcfieldid"),
                        row.getString("ffieldsrctype"), DataValueTypeEnum.getEnum(row.getString("fdatatype")), row.getString("frefbaseprop"),
                        row.getLong("frefassitprop"), row.getInteger("ffieldlength").intValue(), row.getInteger("fprecision").intValue());
                result.put(row.getLong("frefsrcfieldid"), model);
            }
        }
        return result;
    }

    /**
     * Lists the entries of one structure whose fdatatype is '3', '4' or '7', reading through FahDB
     * rather than DB.
     */
    public static List<FahVlaStrucMergeField> queryVlaStrucMergeField(long strucId) {
        List<FahVlaStrucMergeField> result = new ArrayList<>(16);
        String querySql = "select fentryid,fnumber,fname,ffieldsrctype,fdatatype from t_fah_vla_struc_en "
                + "where fdatatype in ('3','4','7') and fid = " + strucId;
        try (DataSet dataSet = FahDB.queryDataSet(FahVlaDataDao.class.getName(), FAHCommonConstant.FI, querySql)) {
            for (Row row : dataSet) {
                // The fourth argument is 1 only when ffieldsrctype equals "2" ignoring case, and 0
                // otherwise. A null column also gives 0, because the literal is the receiver. For
                // example, "2" gives 1 and "1" gives 0.
                FahVlaStrucMergeField mergeField = new FahVlaStrucMergeField(
                        row.getString("fnumber"), row.getString("fname"), row.getString("fdatatype"),
                        "2".equalsIgnoreCase(row.getString("ffieldsrctype")) ? 1 : 0, row.getLong("fentryid"));
                result.add(mergeField);
            }
        }
        return result;
    }

    /**
     * The id is matched against t_fah_vla_model.fid, and the last row's fmergefield wins. A null
     * or empty value returns an immutable empty list. Otherwise the JSON is parsed into a raw
     * List, so its elements are not checked against the declared Long type.
     */
    public static List<Long> queryVlaModelMergeFieldIds(long strucId) {
        String querySql = "select fmergefield from t_fah_vla_model where fid = " + strucId;
        String mergeFldArr = null;
        try (DataSet dataSet = FahDB.queryDataSet("kd.fi.vla.fah.dao.vla.FahVlaDataDao.queryVlaModelMergeFieldIds", FAHCommonConstant.FI, querySql)) {
            for (Row row : dataSet) {
                mergeFldArr = row.getString("fmergefield");
            }
        }
        if (StringUtils.isEmpty(mergeFldArr)) {
            return Collections.emptyList();
        }
        return SerializationUtils.fromJsonString(mergeFldArr, List.class);
    }

    /**
     * Converts each id with ObjectConverterFactory.getLong and joins them with commas into an IN
     * list on fentryid; for example, ids 5 and 7 give "in (5,7)". A null or empty collection
     * returns an immutable empty list. Results follow database order rather than input order, and
     * ids with no entry are simply absent.
     */
    public static <T> List<String> queryVlaStrucFldNumber(Collection<T> fieldIds) {
        if (CollectionUtils.isEmpty(fieldIds)) {
            return Collections.emptyList();
        }
        String join = StringUtils.arrayToString(fieldIds.stream().map(ObjectConverterFactory::getLong).toArray(), ",");
        String querySql = "select fnumber from t_fah_vla_struc_en where fentryid in (" + join + ")";
        List<String> numbers = new ArrayList<>(fieldIds.size());
        try (DataSet dataSet = FahDB.queryDataSet("kd.fi.vla.fah.dao.vla.FahVlaDataDao.queryVlaStrucFldNumber", FAHCommonConstant.FI, querySql)) {
            for (Row row : dataSet) {
                numbers.add(row.getString("fnumber"));
            }
        }
        return numbers;
    }

    /**
     * Joins the fname of every matching entry into one ", "-separated string. For example, names A
     * and B build "A, B, " and are returned as "A, B". An empty id list, or no matching rows,
     * returns "".
     */
    public static String queryVlaStrucName(List<Object> fieldIds) {
        StringBuilder sb = new StringBuilder();
        if(fieldIds.isEmpty()){
            return "";
        }
        String join = StringUtils.join(fieldIds.stream().map(ObjectConverterFactory::getLong).toArray(), ",");
        String querySql = "select fnumber,fname from t_fah_vla_struc_en where fentryid in (" + join + ")";
        try (DataSet dataSet = FahDB.queryDataSet(FahVlaDataDao.class.getName(), FAHCommonConstant.FI, querySql)) {
            for (Row row : dataSet) {
                sb.append(row.getString("fname"));
                sb.append(", ");
            }
        }
        if (sb.length() == 0) {
            return "";
        }
        // drop the trailing ", "
        return sb.substring(0, sb.length() - 2);
    }

}
