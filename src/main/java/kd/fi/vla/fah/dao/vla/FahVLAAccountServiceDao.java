/*
 * Creates, queries, changes and removes the records behind a VLA setup: database-system rows, VLA
 * schemes, structures with their dimension entries, VLA models with their filter rules, plus the
 * physical table a model points to. Most writes go straight to the FAHCommonConstant.AI route with
 * positional SQL inside TX.required(); any exception is logged, the transaction is marked for
 * rollback, and the caller gets false or 0 instead of an exception. Enable, disable and delete go
 * through OperationServiceHelper operations and return null on success or an "error:" message. The
 * usual order is scheme, then structure (createStrucModelConfig), then model (createVlaModel),
 * then filter rules and dimension updates, then enable or publish.
 */
package kd.fi.vla.fah.dao.vla;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.ai.v2.fah.service.enums.FahServiceResultStatusEnum;
import kd.bos.ext.fi.ai.v2.fah.vla.services.models.FahVLASyncStatistic;
import kd.bos.ext.fi.ai.v2.fah.vla.services.models.FahVlaBaseInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.sqlbuilder.qfilters.FahFilterConditionBuilder;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.vla.services.models.FahDataBaseSystemModel;
import kd.fi.v2.fah.vla.services.models.FahVLASchemaModel;
import kd.fi.vla.fah.FahVlaStrucUtils;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dao.service.FahBaseRegDimDaoService;
import kd.fi.vla.fah.dao.service.FahDimVlaDataQueryDaoServiceFactory;
import kd.fi.vla.fah.dto.FahCkRegDimModel;
import kd.fi.vla.fah.services.regdim.FahCheckAndRegCKTabDimColumnService;

/**
 * Only static members, so it holds no state between calls; each method opens its own data set or
 * transaction.
 */
public class FahVLAAccountServiceDao {

	private static final Log logger = LogFactory.getLog(FahVLAAccountServiceDao.class);

	/**
	 * Placeholder order must match the arrays callers pass to insertBaseDataSysService; element 0
	 * is fid, which is also used to register dimension columns.
	 */
	private static final String insertBAsedataSystemSql = "INSERT INTO t_fah_databasesystem (fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fdbip,fdbport,fdbroutekey,fdbtype,fisexternalsystem,fregseq,fenableujsync) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
	/**
	 * Thirteen placeholders, in the order of the param_vlaSys array given to
	 * insertBaseDataSysService.
	 */
	private static final String insertVlaSchemaSql = "INSERT INTO t_fah_vla_scheme (fid,fnumber,fname,fstatus,fenable,fcreatetime,fmodifytime,fsrcujdbid,fvlaoutputdbid,fisexternalsystem,ftabsupportoper,fcreatesrcsys,fvlasupportemptyfilter) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);";
	/**
	 * Column list matches the row fields read by queryDataBaseSysService.
	 */
	private static final String queryBaseDataSysSql = "SELECT fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fdbip,fdbport,fdbroutekey,fdbtype,fisexternalsystem,fregseq,fenableujsync from t_fah_databasesystem where fid = ?";
	/**
	 * Looks a scheme up by its number; queryVlaSchemaSql_pk below is the same query keyed by fid.
	 */
	private static final String queryVlaSchemaSql = "SELECT fid,fnumber,fname,fstatus,fenable,fcreatetime,fmodifytime,fsrcujdbid,fvlaoutputdbid,fisexternalsystem,ftabsupportoper,fcreatesrcsys,fvlasupportemptyfilter from t_fah_vla_scheme where fnumber = ?";
	private static final String queryVlaSchemaSql_pk = "SELECT fid,fnumber,fname,fstatus,fenable,fcreatetime,fmodifytime,fsrcujdbid,fvlaoutputdbid,fisexternalsystem,ftabsupportoper,fcreatesrcsys,fvlasupportemptyfilter from t_fah_vla_scheme where fid = ?";

	/**
	 * Eighteen placeholders filled positionally by createStrucModelConfig.
	 */
	private static final String insertStrucModelSql = "INSERT INTO t_fah_vla_struc (fid,fnumber,fname,fdescription,fcreatorid,fcreatetime,fmodifierid,fmodifytime,fenable,factiveversion,flastreleasestatus,fcreatescripts,fschemeid,fisexternaltable,ftabdbroutekey,ftabdbtype,ftabsupportoper,fcreatesrcsys) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Shared by createStrucModelConfig and updateStrucDimEntryData, which build the same 16-value
	 * entry rows.
	 */
	private static final String insertStrucEntrySql = "INSERT INTO t_fah_vla_struc_en (fentryid,fid,fnumber,fname,fdescription,fseq,frefsrcfieldid,fdimcategory,ffieldsrctype,ffielddimtype,fdatatype,ffieldlength,fprecision,frefbaseprop,frefassitprop,ffieldvaluestoremode) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Twenty-four placeholders filled positionally by createVlaModel.
	 */
	private static final String insertVlaModelSql = "INSERT INTO t_fah_vla_model (fid,fnumber,fname,fdescription,fenable,frefstructureid,frefstructurevernum,fregcktable,factiveversion,fcreatorid,fcreatetime,fmodifierid,fmodifytime,flastcdcgrptaskid,fstatus,fmasterid,flastreleasestatus,flastdatasyncstatus,flasterrormsg,fdatasyncscripts,fdatasumscripts,fschemeid,fcreatesrcsys,frequiredbizpk) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Written by createVlaModelFilterEntryData, which stores filter rules with fruletype '0'.
	 */
	private static final String insertVlaModelEntrySql = "INSERT INTO t_fah_vla_model_rule (fentryid,fid,fruletype,fseqno,frefsrcfieldnum,frefsrcfieldid,ftransdirection,fexpression,fexpressiondesc,frefcalcruleid,fbanlancename) VALUES (?,?,?,?,?,?,?,?,?,?,?)";



	/**
	 * Inserts a database-system row, a VLA scheme row, or both, in one transaction, and can also
	 * register dimension columns for the new system. Either array may be null, but not both.
	 * Returns true only when every step ran without an exception; one failure rolls back both
	 * inserts.
	 */
	public static boolean insertBaseDataSysService(Object[] param_dateBaseSys,Object[] param_vlaSys,boolean isSyncUJData){
		if (param_dateBaseSys == null && param_vlaSys == null) return false;
		boolean result = false;
		try (TXHandle h = TX.required()){
			try {
				if (param_dateBaseSys !=null ) {
					FahDB.execute(FAHCommonConstant.AI,insertBAsedataSystemSql,param_dateBaseSys);
				}
				if (param_vlaSys != null ) {
					FahDB.execute(FAHCommonConstant.AI,insertVlaSchemaSql,param_vlaSys);
				}
				// Registration needs a non-null fid in element 0, converted to a Long; it runs
				// inside the same transaction, so if it throws, the inserts are rolled back too.
				if (isSyncUJData && param_dateBaseSys != null && param_dateBaseSys[0] != null) {
					FahCheckAndRegCKTabDimColumnService.getInstance().batchCheckAndRegCKTabDimColumns(System.currentTimeMillis(), Collections.singletonList(ObjectConverterFactory.getLong(param_dateBaseSys[0])));
				}
				result = true;
			}catch (Exception e) {
				logger.info("--insertBaseDataSysService--Exception:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
				h.markRollback();
			}
		}
		return result;
	}

	/**
	 * Returns null when no row has this fid; if several rows matched, the last one read would win.
	 */
	public static FahDataBaseSystemModel queryDataBaseSysService(long dataBaseSysId){
		FahDataBaseSystemModel result = null;
		try (DataSet dataSet = DB.queryDataSet("kd.fi.vla.fah.dao.vla.FahVLAAccountServiceDao",FAHCommonConstant.AI,queryBaseDataSysSql,new Object[]{dataBaseSysId})){
			for(Row row : dataSet) {
				result = new FahDataBaseSystemModel(row.getLong("fid"), row.getString("fnumber"), row.getString("fname"), row.getBoolean("fenable"), row.getString("fdbroutekey")
						, row.getString("fdbip"), row.getString("fdbport"), row.getInteger("fregseq"), row.getString("fdbtype"), row.getBoolean("fisexternalsystem"),row.getBoolean("fenableujsync"));
			}
		}
		return result;
	}

	/**
	 * Blank keys return null without a query; so does a number with no matching scheme.
	 */
	public static FahVLASchemaModel queryVLASysService(String systemKey){
		if (StringUtils.isNotBlank(systemKey)) {
			FahVLASchemaModel result = null;
			try (DataSet dataSet = DB.queryDataSet("kd.fi.vla.fah.dao.vla.FahVLAAccountServiceDao",FAHCommonConstant.AI,queryVlaSchemaSql,new Object[]{systemKey})){
				for(Row row : dataSet) {
					result = new FahVLASchemaModel();
					result.setId(row.getLong("fid"));
					result.setNumber(row.getString("fnumber"));
					result.setName(row.getString("fname"));
					result.setEnable(row.getBoolean("fenable"));
					// Each scheme row triggers two more queries, one for the source and one for
					// the output database system; either model stays null if its id has no row.
					result.setSrcUJModel(FahVLAAccountServiceDao.queryDataBaseSysService(row.getLong("fsrcujdbid")));
					result.setOutPutUJModel(FahVLAAccountServiceDao.queryDataBaseSysService(row.getLong("fvlaoutputdbid")));
					result.setExtSystem(row.getBoolean("fisexternalsystem"));
					result.setTabSupportOper(row.getInteger("ftabsupportoper"));
					result.setCreateSrcSysKey(row.getString("fcreatesrcsys"));
					result.setVlaSupportEmptyFilter(row.getBoolean("fvlasupportemptyfilter"));
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Only two codes are recognised: 105 gives "clickhouse" and 21 gives "oceanbase_cstore"; any
	 * other value, such as 0, falls back to "ksql".
	 */
	public static String parseDbType(int dbType){
		if (105 == dbType) {
			return "clickhouse";
		}
		if (21 == dbType) {
			return "oceanbase_cstore";
		}
		return "ksql";
	}


	/**
	 * Same mapping as queryVLASysService but keyed by fid. The isExist flag makes a missing id
	 * return null instead of an empty model.
	 */
	public static FahVLASchemaModel queryVlaSysService(long id){
		FahVLASchemaModel result = new FahVLASchemaModel();
		boolean isExist = false;
		try (DataSet dataSet = DB.queryDataSet("kd.fi.vla.fah.dao.vla.FahVLAAccountServiceDao",FAHCommonConstant.AI,queryVlaSchemaSql_pk,new Object[]{id})){
			for(Row row : dataSet) {
				isExist = true;
				result.setId(row.getLong("fid"));
				result.setNumber(row.getString("fnumber"));
				result.setName(row.getString("fname"));
				result.setEnable(row.getBoolean("fenable"));
				result.setSrcUJModel(FahVLAAccountServiceDao.queryDataBaseSysService(row.getLong("fsrcujdbid")));
				result.setOutPutUJModel(FahVLAAccountServiceDao.queryDataBaseSysService(row.getLong("fvlaoutputdbid")));
				result.setExtSystem(row.getBoolean("fisexternalsystem"));
				result.setTabSupportOper(row.getInteger("ftabsupportoper"));
				result.setCreateSrcSysKey(row.getString("fcreatesrcsys"));
				result.setVlaSupportEmptyFilter(row.getBoolean("fvlasupportemptyfilter"));
			}
		}
		return isExist ? result : null;
	}


	/**
	 * Creates a structure header and one entry per table field that matches a registered dimension
	 * of the scheme's source database system, then returns the new structure id, or 0 after a
	 * rollback. Header values: enabled '1', active version 0, release status '0', external table
	 * '1', and the output system's route key and db type.
	 */
	public static long createStrucModelConfig(FahVlaBaseInfo vlaInfo,List<String> tableFields,FahVLASchemaModel systemInfo){
		long id = DB.genLongId("t_fah_vla_struc");
		Object[] param = new Object[]{id,vlaInfo.vlaNumber,vlaInfo.vlaDisplayName,vlaInfo.vlaDescription,RequestContext.get().getCurrUserId(),new Date()
				,RequestContext.get().getCurrUserId(),new Date(),'1',0,'0',"",systemInfo.getId(),'1',systemInfo.getOutPutUJModel().getDbRouteKey(),systemInfo.getOutPutUJModel().getDbType(),systemInfo.getTabSupportOper(),systemInfo.getNumber()};
		List<Object[]> params = new ArrayList<>(tableFields.size() + 1);
		long[] entryIds = DB.genLongIds("t_fah_vla_struc_en", tableFields.size()+1);
		// Dimensions are keyed by their source number when regSeq is 0, otherwise by "fdim" plus
		// regSeq, so regSeq 5 is matched by the field "fdim5". Collectors.toMap throws on
		// duplicate keys, so two dimensions with the same key stop the method before any write.
		Map<String,FahCkRegDimModel> regDimModelMap = FahBaseRegDimDaoService.getInstance().getAllRegDimModel(systemInfo.getSrcUJModel().getId()).stream().collect(Collectors.toMap(k -> k.getRegSeq() == 0 ? k.getSrcDimNumber() : "fdim" + k.getRegSeq(),v -> v));
		int index = 0;
		// Entry sequence numbers start at 3; for fields [a, x, b] where x has no dimension, a gets
		// seq 3 and b gets seq 4, and index advances only for matched fields.
		int seq = 3;
		for (String tableField : tableFields) {
			FahCkRegDimModel dimModel = regDimModelMap.get(tableField);
			if (dimModel == null) {
				logger.info("--createStrucModelConfig--tableField:{} is not exist", tableField);
				continue;
			}
			Object[] entryParam = new Object[]{entryIds[index++],id,tableField,dimModel.getSrcDimName(),dimModel.getSrcDimName(),seq++,dimModel.getId(),dimModel.getDimCategory().getCode()
					,(dimModel.getDimCategory() == DimCategoryEnum.UJ_CONSTANT_FIELD) ? "0" : "1",'0',dimModel.getDimDataType().getCode(),dimModel.getFieldLength(),0,dimModel.getRefBaseProp(),dimModel.getRefAssistProp(),'1'};
			params.add(entryParam);
		}
		try(TXHandle h = TX.required()) {
			try {
				if (!params.isEmpty()) {
					DB.executeBatch(FAHCommonConstant.AI,insertStrucEntrySql, params);
				}
				// The header row is written after the entries; since both are in one transaction,
				// a failure in either leaves neither.
				DB.execute(FAHCommonConstant.AI,insertStrucModelSql,param);
			}catch (Exception e) {
				logger.info("--createStrucModelConfig--Exception:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
				h.markRollback();
				// The id was already drawn from DB.genLongId, so resetting it to 0 is how the
				// caller learns the insert failed.
				id = 0;
			}
		}
		return id;
	}



	/**
	 * Inserts a disabled model ('0') with status 'A', fmasterid equal to its own id, release and
	 * sync status '0' (sync '0' is NotStarted in getEnumByType), and fregcktable set to
	 * vlaInfo.vlaTableName. Returns the id, or 0 if the insert threw.
	 */
	public static long createVlaModel(FahVlaBaseInfo vlaInfo,FahVLASchemaModel systemInfo,long strucModelId){
		long id = DB.genLongId("t_fah_vla_model");
		Object[] param = new Object[]{id,vlaInfo.vlaNumber,vlaInfo.vlaDisplayName,vlaInfo.vlaDescription,'0',strucModelId,0
				,vlaInfo.vlaTableName,0,RequestContext.get().getCurrUserId(),new Date(),RequestContext.get().getCurrUserId(),new Date(),0L,'A',id
				,'0','0',"","","",systemInfo.getSrcUJModel().getId(),systemInfo.getNumber(),'0'};
		try(TXHandle h = TX.required()) {
			try {
				DB.execute(FAHCommonConstant.AI,insertVlaModelSql,param);
			}
			catch (Exception e) {
				logger.info("--createVlaModel--Exception:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
				h.markRollback();
				id = 0;
			}
		}
		return id;
	}


	/**
	 * Rewrites number, name, description, table name and modifier, and sets the release status
	 * back to '0'. Returns true whenever the statement does not throw, without checking how many
	 * rows changed.
	 */
	public static boolean updateVlaModel(FahVlaBaseInfo vlaInfo,long vlaModelId){
		boolean result = false;
		Object[] param = new Object[]{vlaInfo.vlaNumber,vlaInfo.vlaDisplayName,vlaInfo.vlaDescription,vlaInfo.vlaTableName
				,RequestContext.get().getCurrUserId(),new Date(),vlaModelId};
		try (TXHandle h = TX.required()) {
			try {
				DB.execute(FAHCommonConstant.AI,"update t_fah_vla_model set fnumber = ?, fname = ?, fdescription = ?, fregcktable = ?, fmodifierid = ?, fmodifytime = ?, flastreleasestatus = '0' where fid = ?",param);
				result = true;
			}
			catch (Exception e) {
				logger.info("--updateVlaModel--Exception:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
				h.markRollback();
			}
		}
		return result;
	}



	/**
	 * Turns each QFilter into one filter-rule row (fruletype '0', direction 'B') holding the
	 * condition as JSON and a running description. With clearOldData the model's existing filter
	 * rules are deleted and numbering restarts at 1; otherwise new rows continue after the current
	 * highest sequence. The model's release status is reset to '0' in the same transaction.
	 */
	public static boolean createVlaModelFilterEntryData(long vlaModelId,long strucModelId,QFilter[] qfilters,boolean clearOldData){
		boolean result = false;
		// The structure's entity type gives FilterBuilder the field metadata needed to turn a
		// condition into a readable script; the random UUID only makes the generated type name
		// unique.
		MainEntityType mainEntityType = FahVlaStrucUtils.generateMainEntityTypeForStruc(strucModelId,UUID.randomUUID().toString());
		String tranExpr = "";
		List<Object[]> params = new ArrayList<>(qfilters.length);
		long[] ids = DB.genLongIds("t_fah_vla_model_rule", qfilters.length + 1);
		int index = 0;
		// Sequence is read before the transaction opens. For example, if the highest existing seq
		// is 4, rows are numbered 5, 6 and so on.
		int seq = clearOldData ? 1 : currEntryRow_filterEntry(vlaModelId);
		for ( QFilter qfilter : qfilters) {
			FilterCondition filterCondition = new FahFilterConditionBuilder(qfilter).build();
			// Null or empty conditions skip the description step but still produce a row, carrying
			// the previous description unchanged.
			if ( filterCondition != null &&  filterCondition.getFilterRow().size() > 0 ) {
				FilterBuilder filterBuilder = new FilterBuilder(mainEntityType, filterCondition);
				String[] scripts = filterBuilder.buildFilterScript();
				List<String> descs = new ArrayList<>();
				if (!StringUtils.isBlank(scripts[1])){
					descs.add(scripts[1]);
				}
				if (!StringUtils.isBlank(tranExpr)){
					descs.add(tranExpr);
				}
				// The newest description comes first, and earlier ones follow, joined by a
				// localized "and". For filters A then B, row A stores "A" and row B stores "B and
				// A".
				tranExpr = StringUtils.join(descs.toArray(),ResManager.loadKDString("且","AiConditionEdit_3","fi-ai-formplugin"));
			}
			Object[] param = new Object[]{ids[index++],vlaModelId,'0',seq++,"",0L,'B',SerializationUtils.toJsonString(filterCondition),tranExpr,0L,""};
			params.add(param);
		}
		try (TXHandle h = TX.required()) {
			try {
				if (clearOldData){
					// Only filter rows (fruletype '0') are removed; other rule types of the model
					// are left in place.
					DB.execute(FAHCommonConstant.AI,"delete from t_fah_vla_model_rule where fruletype = '0' and fid = " + vlaModelId);
				}
				// An empty qfilters array inserts nothing but still clears old rules when asked
				// and still reports true.
				if (!params.isEmpty()){
					DB.executeBatch(FAHCommonConstant.AI,insertVlaModelEntrySql,params);
				}
				DB.execute(FAHCommonConstant.AI,"update t_fah_vla_model set flastreleasestatus = '0' where fid = " + vlaModelId);
				result = true;
			}
			catch (Exception e) {
				logger.info("--createVlaModelFilterEntryData--Exception:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
				h.markRollback();
			}
		}
		return result;
	}

	/**
	 * Returns the next free sequence for the model's filter rules: 1 when there are none,
	 * otherwise max(fseqno) + 1.
	 */
	protected static int currEntryRow_filterEntry(long vlaModelId) {
		int result = 1;
		String querySql = "select max(fseqno) as maxseq from t_fah_vla_model_rule where fruletype = '0' and fid = " + vlaModelId;
		try (DataSet queryDataSet = DB.queryDataSet("", FAHCommonConstant.AI, querySql)){
			for(Row row : queryDataSet) {
				if (row != null){
					// max() yields null when no rule rows exist yet
					Integer maxSeq = row.getInteger("maxseq");
					if (maxSeq != null) {
						result = maxSeq + 1;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns {model id, structure id, schemeid} for a model number. A blank number yields three
	 * zeros without a query, while an unknown number yields an empty array, so callers must check
	 * both the length and the values.
	 */
	public static long[] queryVlaModelId(String vlaNumber){
		long[] ids = new long[3];
		if (!StringUtils.isBlank(vlaNumber)) {
			DynamicObject vlaModelData = QueryServiceHelper.queryOne("fah_vla_model","id, refstructure.id, schemeid",new QFilter[]{ new QFilter("number","=",vlaNumber)});
			if (vlaModelData == null) return new long[0];
			ids[0] = vlaModelData.getLong("id");
			ids[1] = vlaModelData.getLong("refstructure.id");
			ids[2] = vlaModelData.getLong("schemeid");
		}
		return ids;
	}


	/**
	 * Rewrites a structure's dimension entries for the given table fields, then resets the release
	 * status of both the structure and the model to '0'. Empty tableFields or a zero structure id
	 * returns false with no writes. When onlyAddNew is true, removeAll is ignored and the fields
	 * are only appended.
	 */
	public static boolean updateStrucDimEntryData(long vlaModelId,long strucModelId,long schemeId,List<String> tableFields,boolean onlyAddNew,boolean removeAll){
		boolean result = false;
		if (tableFields.isEmpty() || strucModelId == 0) return result;
		// schemeId is passed straight to the dimension registry lookup, using the same key rules
		// and duplicate-key failure as createStrucModelConfig.
		Map<String,FahCkRegDimModel> regDimModelMap = FahBaseRegDimDaoService.getInstance().getAllRegDimModel(schemeId).stream().collect(Collectors.toMap(k -> k.getRegSeq() == 0 ? k.getSrcDimNumber() : "fdim" + k.getRegSeq(),v -> v));
		int seq = 1;
		List<Object[]> params_deleteIds = new ArrayList<>(36);
		List<Object[]> params_updateSeqs = new ArrayList<>(36);
		List<Object[]> params_insertData = new ArrayList<>(tableFields.size());
		// Merge mode: existing entries whose dimension is requested again are deleted so they can
		// be reinserted, and the rest are kept and renumbered from 1.
		if (!onlyAddNew && !removeAll) {
			Map<Long,Long> dimAndEntryIdMap = new HashMap<>(8);
			String querySql = "select fentryid,frefsrcfieldid from t_fah_vla_struc_en where fid = " + strucModelId;
			try (DataSet queryDataSet = DB.queryDataSet("kd.fi.vla.fah.dao.vla.FahVLAAccountServiceDao",FAHCommonConstant.AI, querySql)) {
				for(Row row : queryDataSet) {
					Long entryId = row.getLong("fentryid");
					Long refSrcFieldId = row.getLong("frefsrcfieldid");
					dimAndEntryIdMap.put(refSrcFieldId,entryId);
				}
			}
			if (!dimAndEntryIdMap.isEmpty()) {
				List<Long> ids = tableFields.stream().filter(regDimModelMap::containsKey).map( m -> regDimModelMap.get(m).getId()).collect(Collectors.toList());
				// Kept entries are renumbered in HashMap iteration order, not in their old fseq
				// order. Example: existing X, Y, Z with requested fields for Y and W keeps X and Z
				// as 1 and 2 and deletes Y; the inserts below then give Y 3 and W 4.
				for ( Map.Entry<Long,Long> data : dimAndEntryIdMap.entrySet()) {
					Long key = data.getKey();
					if (ids.contains(key)) {
						params_deleteIds.add(new Object[]{data.getValue()});
						continue;
					}
					params_updateSeqs.add(new Object[]{seq++,data.getValue()});
				}
			}
		}


		// Inserted entries continue from seq, so they follow the kept ones in merge mode and start
		// at 1 in the other two modes.
		long[] entryIds = DB.genLongIds("t_fah_vla_struc_en", tableFields.size()+1);
		int index = 0;
		for (String tableField : tableFields) {
			FahCkRegDimModel dimModel = regDimModelMap.get(tableField);
			if (dimModel == null) {
				logger.info("--createStrucModelConfig--tableField:{} is not exist", tableField);
				continue;
			}
			Object[] entryParam = new Object[]{entryIds[index++],strucModelId,tableField,dimModel.getSrcDimName(),dimModel.getSrcDimName(),seq++,dimModel.getId(),dimModel.getDimCategory().getCode()
					,(dimModel.getDimCategory() == DimCategoryEnum.UJ_CONSTANT_FIELD) ? "0" : "1",'0',dimModel.getDimDataType().getCode(),dimModel.getFieldLength(),0,dimModel.getRefBaseProp(),dimModel.getRefAssistProp(),'1'};
			params_insertData.add(entryParam);
		}

		try (TXHandle h = TX.required()) {
			try {
				// Deletes and renumbering happen only when not in add-only mode; removeAll clears
				// every entry of the structure before the inserts.
				if (!onlyAddNew) {
					if (removeAll) {
						DB.execute(FAHCommonConstant.AI,"delete from t_fah_vla_struc_en where fid = " + strucModelId);
					} else {
						if (!params_deleteIds.isEmpty()){
							DB.executeBatch(FAHCommonConstant.AI,"delete from t_fah_vla_struc_en where fentryid = ?",params_deleteIds);
						}
					}
					if (!params_updateSeqs.isEmpty()) {
						DB.executeBatch(FAHCommonConstant.AI,"update t_fah_vla_struc_en set fseq = ? where fentryid = ?",params_updateSeqs);
					}
				}
				if (!params_insertData.isEmpty()) {
					DB.executeBatch(FAHCommonConstant.AI,insertStrucEntrySql, params_insertData);
				}
				// Both status resets share the transaction with the entry changes, so a failure
				// undoes all of them.
				DB.execute(FAHCommonConstant.AI,"update t_fah_vla_struc set flastreleasestatus = '0' where fid = " + strucModelId);
				DB.execute(FAHCommonConstant.AI,"update t_fah_vla_model set flastreleasestatus = '0' where fid = " + vlaModelId);
				result = true;
			}catch (Exception e) {
				logger.info("--updateStrucDimEntryData--Exception:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
				h.markRollback();
			}
		}
		return result;
	}

	/**
	 * Enables the model in its own new transaction, which commits before publishing starts. If
	 * publishing the structure or the model throws, a disable operation is run and the stack trace
	 * is returned; null means enabled and published.
	 */
	public static String setVlaModelEnableStatus(long vlaModelId,long vlaStrucId) {
		OperationResult operationResult;
		try (TXHandle h = TX.requiresNew()) {
			operationResult = OperationServiceHelper.executeOperate("enable", "fah_vla_model", new Object[]{vlaModelId}, OperateOption.create());
		}
		if (operationResult.isSuccess()) {
			try {
				FahVlaStrucUtils.publishStructure(Collections.singletonList(vlaStrucId),false);
				FahVlaStrucUtils.publishVlaModel(Collections.singletonList(vlaModelId),false);
			} catch (Exception e) {
				OperationServiceHelper.executeOperate("disable", "fah_vla_model", new Object[]{vlaModelId}, OperateOption.create());
				return ExceptionUtils.getExceptionStackTraceMessage(e);
			}
			return null;
		} else {
			// Operation errors are concatenated behind "error:" with no separator between
			// messages.
			StringBuilder sbd = new StringBuilder("error:");
			List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
			for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
				sbd.append(iOperateInfo.getMessage());
			}
			return sbd.toString();
		}
	}


	/**
	 * Runs the disable operation and returns null on success, otherwise "error:" followed by the
	 * operation's messages.
	 */
	public static String setVlaModelDisableStatus(long vlaModelId,long vlaStrucId) {
		OperationResult operationResult  = OperationServiceHelper.executeOperate("disable", "fah_vla_model", new Object[]{vlaModelId}, OperateOption.create());
		if (operationResult.isSuccess()) {
			return null;
		} else {
			StringBuilder sbd = new StringBuilder("error:");
			List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
			for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
				sbd.append(iOperateInfo.getMessage());
			}
			return sbd.toString();
		}
	}


	/**
	 * Deletes the model first, then its structure, then the model's sync-log rows; each step runs
	 * only if the one before it succeeded. If the structure delete fails, the model is already
	 * gone and its log rows stay.
	 */
	public static String deleteVlaModel(long vlaModelId,long vlaStrucId) {
		OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "fah_vla_model", new Object[]{vlaModelId}, OperateOption.create());
		if (operationResult.isSuccess()) {
			operationResult = OperationServiceHelper.executeOperate("delete", "fah_vla_struc", new Object[]{vlaStrucId}, OperateOption.create());
			if (operationResult.isSuccess()) {
				String deleteSql = "delete from t_fah_vla_model_sync_log where fvlamodelid = " + vlaModelId;
				DB.execute(FAHCommonConstant.AI,deleteSql);
			}else {
				StringBuilder sbd = new StringBuilder("error:");
				List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
				for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
					sbd.append(iOperateInfo.getMessage());
				}
				return sbd.toString();
			}
		} else {
			StringBuilder sbd = new StringBuilder("error:");
			List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
			for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
				sbd.append(iOperateInfo.getMessage());
			}
			return sbd.toString();
		}
		return null;
	}


	/**
	 * Drops the physical table named in the model's regcktable, on the database route that
	 * schemaId selects. Returns null on success, the stack trace on failure, a message for a bad
	 * name, or "vlamodel not exist".
	 */
	public static String dropVlaTable(long vlaModelId,long schemaId){
		DynamicObject data = QueryServiceHelper.queryOne("fah_vla_model", "regcktable", new QFilter[]{new QFilter("id","=",vlaModelId)});
		if (data != null) {
			String tableName = data.getString("regcktable");
			// The name is concatenated into the DDL, so it must pass isTableIdentifier first.
			if (!isTableIdentifier(tableName)) {
				return "invalid table name: " + tableName;
			}
			String sql = "DROP TABLE " + tableName;
			try {
				FahDB.execute(FahDimVlaDataQueryDaoServiceFactory.getDaoService(schemaId).getDBRoute(),sql);
				return null;
			} catch (Exception e) {
				return ExceptionUtils.getExceptionStackTraceMessage(e);
			}
		}
		return "vlamodel not exist";
	}

	/**
	 * Same lookup, name check and routing as dropVlaTable, but TRUNCATE keeps the table and
	 * removes its rows.
	 */
	public static String cleanVlaTable(long vlaModelId,long schemaId){
		DynamicObject data = QueryServiceHelper.queryOne("fah_vla_model", "regcktable", new QFilter[]{new QFilter("id","=",vlaModelId)});
		if (data != null) {
			String tableName = data.getString("regcktable");
			if (!isTableIdentifier(tableName)) {
				return "invalid table name: " + tableName;
			}
			String sql = "TRUNCATE TABLE " + tableName;
			try {
				FahDB.execute(FahDimVlaDataQueryDaoServiceFactory.getDaoService(schemaId).getDBRoute(),sql);
				return null;
			} catch (Exception e) {
				return ExceptionUtils.getExceptionStackTraceMessage(e);
			}
		}
		return "vlamodel not exist";
	}

	/**
	 * Accepts only non-blank names made of letters, digits, '_' and '.', so "db.tab_1" passes and
	 * "tab x" or "tab;x" fail. Character.isLetterOrDigit also accepts non-Latin letters.
	 */
	private static boolean isTableIdentifier(String name) {
		if (StringUtils.isBlank(name)) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns (last sync status code, last error message) for the model, or null if no row exists;
	 * the code can be turned into an enum with getEnumByType.
	 */
	public static Tuple<String,String> queryVlaSyncStatus(long vlaModelId){
		Tuple<String,String> result = null;
		String querySql = "select flastdatasyncstatus,flasterrormsg from t_fah_vla_model where fid = ?";
		try (DataSet queryDataSet = FahDB.queryDataSet("kd.fi.vla.fah.dao.vla.FahVLAAccountServiceDao",FAHCommonConstant.AI,querySql,new Object[]{vlaModelId})) {
			for(Row row : queryDataSet) {
				result = new Tuple<>(row.getString("flastdatasyncstatus"),row.getString("flasterrormsg"));
			}
		}

		return result;
	}

	/**
	 * Maps the stored status codes "0", "2", "4" and "8" to their result enums; any other code
	 * throws KDBizException, and a null argument throws NullPointerException from the string
	 * switch.
	 */
	public static FahServiceResultStatusEnum getEnumByType(String type){
		switch(type){
			case "0":
				return FahServiceResultStatusEnum.NotStarted;
			case "2":
				return FahServiceResultStatusEnum.Running;
			case "4":
				return FahServiceResultStatusEnum.Success;
			case "8":
				return FahServiceResultStatusEnum.Failed;
			default:
				throw new KDBizException("FahServiceResultStatusEnum--type ["+type+"] is not support");
		}
	}

	/**
	 * Counts sync-log rows of source type 'I' for the model, grouped by status. Codes "0" and "2"
	 * (not started and running in getEnumByType) both count as waiting.
	 */
	public static FahVLASyncStatistic queryVlaSyncStatistic(long vlaModelId) {
		FahVLASyncStatistic result = new FahVLASyncStatistic();
		String querySql = "select fsyncstatus,count(fid) as cnt from T_FAH_VLA_MODEL_SYNC_LOG where fsynclogsrctype = 'I' and fvlamodelid = ? group by fsyncstatus";
		try (DataSet queryDataSet = FahDB.queryDataSet("kd.fi.vla.fah.dao.vla.FahVLAAccountServiceDao",FAHCommonConstant.AI,querySql,new Object[]{vlaModelId})) {
			for(Row row : queryDataSet) {
				String fsyncstatus = row.getString("fsyncstatus");
				Long cnt = row.getLong("cnt");
				switch(fsyncstatus){
					case "0":
					case "2":
						// Batch and record counters each receive the same row count, so for 3
						// waiting log rows both waitPush counters go up by 3.
						result.waitPushBatchCount += cnt;
						result.waitPushRecordCount += cnt;
						break;
					case "4":
						result.pushSuccessBatchCount += cnt;
						result.pushSuccessRecordCount += cnt;
						break;
					case "8":
						result.pushFailedBatchCount += cnt;
						result.pushFailedRecordCount += cnt;
						break;
					// Status codes outside the four known ones are ignored, so the totals can be
					// less than the number of log rows.
					default:
						break;
				}
			}
		}
		return result;
	}
}
