/*
 * Reads and writes rows of t_fah_ck_reg_dim, the per-scheme dimension registry, through one lazily
 * created shared instance. Every query runs on the AI route with ALGO_KEY as the algo key and
 * closes its DataSet with try-with-resources. The sequence queries let a caller find the next
 * global and per-category sequence numbers. The model queries turn each row into a
 * FahCkRegDimModel through one shared mapper. writeRegDimData batch-inserts parameter rows that
 * the caller has already prepared.
 */
package kd.fi.vla.fah.dao.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dto.FahCkRegDimModel;

@SuppressWarnings("all")
public class FahBaseRegDimDaoService {
    private final static Log logger = LogFactory.getLog(FahBaseRegDimDaoService.class);

    private static final String ALGO_KEY = "kd.fi.vla.fah.dao.FahInitBalanceDao";

    private static final String QUERY_REG_DIM_SRCDIMID_SQL = "select fsrcdimid from t_fah_ck_reg_dim where fdimcategory = ? and fschemeid = ?";

    private static final String QUERY_REG_DIM_MAXSEQ_SQL = "select max(fregseq) as maxseq,count(1) as count from t_fah_ck_reg_dim where fschemeid = -1 or fschemeid = ?";

    private static final String QUERY_REG_DIM_GROUPMAXSEQ_SQL = "select fdimcategory, max(fGrpRegSeq) as maxseq from t_fah_Ck_Reg_Dim where fschemeid = ? group by fdimcategory order by fdimcategory";

    private static final String INSERT_REG_DIM_SQL = "insert into t_fah_ck_reg_dim(fid,fdimcategory,fcreatetime,fsrcdimid,fsrcdimalias,fsrcdimnumber,fsrcdimname,fdimdatatype,ffieldlength,fregseq,fgrpregseq,fisenabled,frefbaseprop,frefassitprop,fschemeid) " +
            "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String QUERYALL_REG_DIM_SQL = "select fid,fdimcategory,fsrcdimid,fsrcdimalias,fdimdatatype,fregseq,fisenabled,fgrpregseq,fsrcdimname,fcreatetime,frefbaseprop,frefassitprop,fsrcdimnumber,ffieldlength,fschemeid from t_fah_ck_reg_dim where fschemeid = -1 or fschemeid = ?";
    private static final String QUERY_REG_DIM_FROMID_SQL = "select fid,fdimcategory,fsrcdimid,fsrcdimalias,fdimdatatype,fregseq,fisenabled,fgrpregseq,fsrcdimname,fcreatetime,frefbaseprop,frefassitprop,fsrcdimnumber,ffieldlength,fschemeid from t_fah_ck_reg_dim where fid in (%s) and fschemeid = ?";
    private static final String QUERY_REG_DIM_FROMCATEGORYTYPE_SQL = "select fid,fdimcategory,fsrcdimid,fsrcdimalias,fdimdatatype,fregseq,fisenabled,fgrpregseq,fsrcdimname,fcreatetime,frefbaseprop,frefassitprop,fsrcdimnumber,ffieldlength,fschemeid from t_fah_ck_reg_dim where fdimcategory = ? and fschemeid = ?";

    private FahBaseRegDimDaoService() {

    }

    /**
     * Marked volatile so that a thread which sees a non-null instance in the unlocked first check
     * also sees a fully constructed object.
     */
    private volatile static FahBaseRegDimDaoService instance = null;

    /**
     * Uses double-checked locking: the outer check skips the lock once the instance exists, and
     * the inner check stops two threads that both passed the outer check from each creating one.
     */
    public static FahBaseRegDimDaoService getInstance() {
        if (instance == null) {
            synchronized (FahBaseRegDimDaoService.class) {
                if (instance == null)
                    instance = new FahBaseRegDimDaoService();
            }
        }

        return instance;
    }

    /**
     * Returns the distinct source dimension ids registered for one category and scheme. A blank
     * type returns an empty set without querying, and the HashSet drops any duplicate ids.
     */
    public Set<Long> queryRegDimSrcDimId(String type, Long schemeId) {
        Set<Long> result = new HashSet<>();
        if (StringUtils.isBlank(type))
            return result;

        try (DataSet queryDataSet = DB.queryDataSet(ALGO_KEY, FAHCommonConstant.AI, QUERY_REG_DIM_SRCDIMID_SQL, new Object[] {ObjectConverterFactory.getCharacter(type), schemeId})) {
            for (Row row : queryDataSet) {
                result.add(row.getLong("fsrcdimid"));
            }
        }

        return result;
    }

    /**
     * Computes the next free global sequence over rows of the given scheme plus rows with scheme
     * id -1. Example: max fregseq 7 and count 5 give max(8, 6) = 8, while max 7 and count 9 give
     * 10, so either value can decide the result.
     */
    public int queryRegDimMaxSeq(Long schemeId) {
        int result = 0;
        try (DataSet queryDataSet = DB.queryDataSet(ALGO_KEY, FAHCommonConstant.AI, QUERY_REG_DIM_MAXSEQ_SQL, new Object[] {schemeId})) {
            for (Row row : queryDataSet) {
                Integer maxseq = row.getInteger("maxseq");
                Integer count = row.getInteger("count");

                // With no matching rows the max comes back null, so the row is skipped and the
                // method returns 0.
                if (maxseq == null || count == null)
                    continue;

                // next sequence: one past the larger of the current max sequence and the row count
                maxseq++;
                count++;

                result = Math.max(maxseq, count);
            }
        }

        return result;
    }

    /**
     * Returns the maximum group sequence for each category. Unlike the global query, this one
     * reads only the given scheme and excludes scheme -1 rows. The array is indexed by the numeric
     * category value, categories without rows stay 0, and category values must fall within 0 to 9.
     */
    public int[] queryRegDimGroupMaxSeq(Long schemeId) {
        int[] result = new int[10];
        try (DataSet queryDataSet = DB.queryDataSet(ALGO_KEY, FAHCommonConstant.AI, QUERY_REG_DIM_GROUPMAXSEQ_SQL, new Object[] {schemeId})) {
            for (Row row : queryDataSet) {
                Object fdimcategory = row.get("fdimcategory");
                Integer maxseq = row.getInteger("maxseq");

                if (fdimcategory == null)
                    continue;

                // Example: a row with category 3 and maxseq 4 sets result[3] to 4.
                result[ObjectConverterFactory.getInteger(fdimcategory)] = maxseq;
            }
        }

        return result;
    }

    /**
     * Includes rows for both scheme -1 and the given scheme, each mapped through genFahRegDimModel
     * in the order the query returns them.
     */
    public List<FahCkRegDimModel> getAllRegDimModel(Long schemeId) {
        List<FahCkRegDimModel> result = new ArrayList<>();
        try (DataSet queryDataSet = DB.queryDataSet(ALGO_KEY, FAHCommonConstant.AI, QUERYALL_REG_DIM_SQL, new Object[] {schemeId})) {
            for (Row row : queryDataSet) {
                result.add(genFahRegDimModel(row));
            }
        }

        return result;
    }

    public List<FahCkRegDimModel> getFahRegDimModelFromIds(List<Long> ids, Long schemeId) {
        List<FahCkRegDimModel> result = new ArrayList<>();
        // Joins the ids with commas and places them in the IN clause through String.format, while
        // the scheme id stays a bind parameter. For example, ids 5 and 8 give "fid in (5,8)".
        if (ids.isEmpty())
            return result;
        String idsStr = StringUtils.join(ids.toArray(), ",");
        try (DataSet queryDataSet = DB.queryDataSet(ALGO_KEY, FAHCommonConstant.AI, String.format(QUERY_REG_DIM_FROMID_SQL, idsStr), new Object[] {schemeId})) {
            for (Row row : queryDataSet) {
                result.add(genFahRegDimModel(row));
            }
        }
        return result;
    }

    /**
     * Unlike queryRegDimSrcDimId, a blank type is not caught early here; it is converted to a
     * character and passed to the query.
     */
    public List<FahCkRegDimModel> getFahRegDimModelFromCategoryType(String type, Long schemeId) {
        List<FahCkRegDimModel> result = new ArrayList<>();
        try (DataSet queryDataSet = DB.queryDataSet(ALGO_KEY, FAHCommonConstant.AI, QUERY_REG_DIM_FROMCATEGORYTYPE_SQL, new Object[] {ObjectConverterFactory.getCharacter(type), schemeId})) {
            for (Row row : queryDataSet) {
                result.add(genFahRegDimModel(row));
            }
        }
        return result;
    }

    /**
     * Maps one row to a model by column name, parsing the category with DimCategoryEnum.parse and
     * the data type with DataValueTypeEnum.getEnum. Two constructor arguments get empty strings
     * instead of values read from the row.
     */
    private FahCkRegDimModel genFahRegDimModel(Row row) {
        return new FahCkRegDimModel(row.getLong("fid"), DimCategoryEnum.parse(row.getString("fdimcategory")), row.getDate("fcreatetime"), row.getLong("fsrcdimid"),
                row.getString("fsrcdimalias"), row.getString("fsrcdimnumber"), row.getString("fsrcdimname"), DataValueTypeEnum.getEnum(row.getString("fdimdatatype")), row.getInteger("ffieldlength"),
                row.getInteger("fregseq"), row.getBoolean("fisenabled"), row.getString("frefbaseprop"), row.getLong("frefassitprop"), "", row.getInteger("fgrpregseq"), "", row.getLong("fschemeid"));
    }

    /**
     * Each array must hold fifteen values in the column order of INSERT_REG_DIM_SQL, from fid
     * through fschemeid. An empty list skips the database call entirely.
     */
    public void writeRegDimData(List<Object[]> params) {
        if (!params.isEmpty())
            DB.executeBatch(FAHCommonConstant.AI, INSERT_REG_DIM_SQL, params);
    }
}
