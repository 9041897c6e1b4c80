/*
 * Registers newly found dimensions of one category for an accounting scheme, then widens the
 * dimension tables to hold them. regUniversalJournalDims drives the flow: it reads the highest
 * registered sequence and calls dimDifferenceCompare to build models for source dimensions not yet
 * registered. It turns those models into a DTO batch with convertToFahCkRegDimDTO and asks
 * buildAlterTableMetaInfo for column additions on the init and production tables. Subclasses fix
 * the category, the flex type to match and the two table names, and the insert plus both
 * alterations run in one new transaction.
 */
package kd.fi.vla.fah.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.dtos.clickhouse.FahCkRegDimDTOs;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.drivers.common.AbstractDatabaseDDLHelper;
import kd.fi.v2.fah.drivers.common.DatabaseDDLExecuteResult;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.tools.models.table.DDLTableInfo;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dao.service.FahBaseRegDimDaoService;
import kd.fi.vla.fah.dto.FahCkRegDimModel;
import kd.fi.vla.fah.serviceinterface.IFahDimDynamicRegService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractFahDimDynRegService implements IFahDimDynamicRegService {
	private static final Log logger = LogFactory.getLog(AbstractFahDimDynRegService.class);
	private static final Logger log = LoggerFactory.getLogger(AbstractFahDimDynRegService.class);

	/**
	 * Shared DAO that reads registered source ids and the global and per-group sequence maxima
	 * that new registrations continue from.
	 */
	protected  FahBaseRegDimDaoService regDimDaoService = FahBaseRegDimDaoService.getInstance();

	@Override
	public abstract DimCategoryEnum getRegDimCategoryType();

	/**
	 * 辅助类型
	 */
	protected abstract String getAsstFlexType();

	@Override
	public List<FahCkRegDimModel> dimDifferenceCompare(long schemeId, int globalSeq) {
		String code = getRegDimCategoryType().getCode();
		@SuppressWarnings("unchecked")
		Set<Long> dimIds = regDimDaoService.queryRegDimSrcDimId(code, schemeId);
		List<FahCkRegDimModel> result = new ArrayList<>();
		DynamicObjectCollection queryAsst = QueryServiceHelper.query(
				getRegDimCategoryType().getBasedataName(),
				"id,valuetype,flexid,flexfield,number,name,valuesource,assistanttype,datamaxlen", new QFilter("id", "not in", dimIds).toArray());

		FahCkRegDimModel model;
		if (!queryAsst.isEmpty()) {
			int i = 0;
			// One id is drawn per queried row, even for rows the filter later skips; i advances
			// only on kept rows, so the ids used are always a prefix of this array.
			long[] ids = DB.genLongIds("t_fah_ck_reg_dim", queryAsst.size());
			// The group maximum array is indexed by the category code read as an integer; for
			// example, code 3 with entry 4 makes the first new group sequence 5.
			int grpRegSeq = regDimDaoService.queryRegDimGroupMaxSeq(schemeId)[ObjectConverterFactory.getInteger(code).intValue()] + 1;

			for (DynamicObject data : queryAsst) {
				String valuetype = data.getString("valuetype");
				String flexid = data.getString("flexid");
				String flexfield = data.getString("flexfield");

				// Only rows with a value type, a flex id equal to the subclass flex type and a
				// non-blank flex field become models; when getAsstFlexType returns null the equals
				// test fails for every row.
				if (valuetype != null && flexid != null && StringUtils.isNotBlank(flexfield)
						&& flexid.equals(getAsstFlexType())) {
					// Value type 1 keeps the value source and type 2 keeps the assistant type; any
					// other type stores an empty string and 0. The global sequence starts at the
					// passed value, so globalSeq 10 with two kept rows gives 10 and 11.
					model = new FahCkRegDimModel(
							Long.valueOf(ids[i++]),
							getRegDimCategoryType(),
							new Date(),
							Long.valueOf(data.getLong("id")),
							flexfield, data.getString("number"),
							data.getString("name"),
							DataValueTypeEnum.getEnumByFlexFieldDataType(valuetype),
							data.getInt("datamaxlen"),
							globalSeq++, Boolean.TRUE,
							"1".equalsIgnoreCase(valuetype) ? data.getString("valuesource") : "",
							Long.valueOf("2".equalsIgnoreCase(valuetype) ? data.getLong("assistanttype") : 0L),
							data.getString("name"),
							grpRegSeq++,
							valuetype, Long.valueOf(schemeId));
					result.add(model);
				}
			}
		}
		return result;
	}

	/**
	 * Returns null for a null or empty collection; regUniversalJournalDims returns before this
	 * point when there are no models.
	 */
	protected FahCkRegDimDTOs convertToFahCkRegDimDTO(long schemeId, Collection<FahCkRegDimModel> models) {
		if (models == null || models.isEmpty()) {
			return null;
		}
		FahCkRegDimDTOs fahCkRegDimDTOs = new FahCkRegDimDTOs();
		// Automatic keys are off because each row already carries the id drawn in
		// dimDifferenceCompare.
		fahCkRegDimDTOs.setAutoPKFunction(Boolean.FALSE);
		// One timestamp is taken for the whole batch, so every row gets the same create time
		// rather than the model's own date.
		Date curDate = new Date(System.currentTimeMillis());
		for (FahCkRegDimModel model : models) {
			// Each model opens a new parameter row before its fields are set, giving one row per
			// model.
			fahCkRegDimDTOs.moveToNextParamRow();
			fahCkRegDimDTOs.setId(model.getId());
			fahCkRegDimDTOs.setDimCategory(model.getDimCategory().getCode());
			fahCkRegDimDTOs.setCreateTime(curDate);
			fahCkRegDimDTOs.setSrcDimId(model.getSrcDimId());
			fahCkRegDimDTOs.setSrcDimAlias(model.getSrcDimAlias());
			fahCkRegDimDTOs.setSrcDimNumber(model.getSrcDimNumber());
			fahCkRegDimDTOs.setSrcDimName(model.getSrcDimName());
			fahCkRegDimDTOs.setDimDataType(model.getDimDataType().getCodeString());
			fahCkRegDimDTOs.setFieldLength(model.getFieldLength());
			fahCkRegDimDTOs.setRegSeq(model.getRegSeq());
			fahCkRegDimDTOs.setGrpRegSeq(model.getGrpRegSeq());
			fahCkRegDimDTOs.setIsEnabled(model.getEnable() ? "1" : "0");
			fahCkRegDimDTOs.setRefBaseProp(model.getRefBaseProp());
			fahCkRegDimDTOs.setRefAssitProp(model.getRefAssistProp());
			fahCkRegDimDTOs.setSchemeId(schemeId);
		}
		return fahCkRegDimDTOs;
	}


	@Override
	public List<PairTuple<String, Object>> regUniversalJournalDims(long schemeId) {
		FahSingleStepTimeCostMeter stepMeter = new FahSingleStepTimeCostMeter(Long.valueOf(schemeId), "checkAndRegCKDims", logger);
		List<FahCkRegDimModel> fahCkRegDimModels = null;
		try{
			stepMeter.startStep("Query And Found new Dimensions");
			// The stored maximum sequence seeds the global sequence of the new models.
			int maxSeq = regDimDaoService.queryRegDimMaxSeq(schemeId);
			fahCkRegDimModels = dimDifferenceCompare(schemeId, maxSeq);

			//无新增维度
			if (fahCkRegDimModels == null || fahCkRegDimModels.isEmpty()) {
				// With no new dimensions, nothing is inserted or altered and an empty list is
				// returned.
				return Collections.emptyList();
			}
		}catch(Exception ex){
			// Query failures are logged, recorded on the meter and rethrown unchanged.
			logger.error(ex.getLocalizedMessage(), ex);
			stepMeter.stepFailed(ex);
			throw ex;
		}
		stepMeter.stepCompleted();

		FahCkRegDimDTOs fahCkRegDimDTOs = convertToFahCkRegDimDTO(schemeId, fahCkRegDimModels);
		DatabaseDDLHelperFactory.DatabaseHelperPackage ddlHelper =
				DatabaseDDLHelperFactory.getDatabaseHelperPackage(schemeId);
		// DDL templates are read from the VLA script path when the helper supports template paths.
		if(ddlHelper.dbHelper instanceof AbstractDatabaseDDLHelper)
		{
			((AbstractDatabaseDDLHelper) ddlHelper.dbHelper).setDDLTemplatePath("scripts/sqls/vla"); //VLA环境下，把DDL放到VLA环境里
		}
		// Both metas are built before the transaction, and building one may already create a
		// missing table from its template. A blank table name yields null, and that alteration is
		// then skipped.
		DDLTableInfo tempTableAlterMeta = this.buildAlterTableMetaInfo(ddlHelper, fahCkRegDimModels, getInitTableName());
		DDLTableInfo mainTableAlterMeta = this.buildAlterTableMetaInfo(ddlHelper, fahCkRegDimModels, getProductionTableName());

		List<PairTuple<String, Object>> result = new LinkedList<>();

		/**
		 * Update reg_dim table; Alter table
		 */
		try (TXHandle txHandle = TX.requiresNew()) {
			// The registration insert and both alterations share one new transaction; any
			// exception marks it for rollback, is logged and is rethrown.
			try {
				stepMeter.stopAndStartNewStep("insert record into t_fah_ck_reg_dim");
				FahBaseDaoImpl.doInsertEx(fahCkRegDimDTOs);

				stepMeter.stopAndStartNewStep("Alter Temp Table Dimension Columns");
				if(tempTableAlterMeta != null && tempTableAlterMeta.getTotalFieldCnt() > 0) {
					// The filter accepts every field of the meta. DDL errors do not abort the run;
					// they are collected as pairs into the returned list.
					DatabaseDDLExecuteResult ddlExecuteResult = ddlHelper.createOrUpdateTable(tempTableAlterMeta, (field)-> Boolean.TRUE, null, Boolean.FALSE);
					if(ddlExecuteResult != null && !ddlExecuteResult.isEmpty()) {
						result.addAll(ddlExecuteResult.getErrors());
					}
				}

				stepMeter.stopAndStartNewStep("Alter Main Table Dimension Columns");
				if(mainTableAlterMeta != null && mainTableAlterMeta.getTotalFieldCnt() > 0) {
					DatabaseDDLExecuteResult ddlExecuteResult = ddlHelper.createOrUpdateTable(mainTableAlterMeta, (field)-> Boolean.TRUE, null, Boolean.FALSE);
					if(ddlExecuteResult != null && !ddlExecuteResult.isEmpty()) {
						result.addAll(ddlExecuteResult.getErrors());
					}
				}
				stepMeter.stepCompleted();
			} catch (Exception ex) {
				txHandle.markRollback();
				logger.error(ExceptionUtils.getExceptionStackTraceMessage(ex));
				stepMeter.stepFailed(ex);
				throw ex;
			}
		}

		// An empty result means the dimensions were registered and the columns altered with no
		// reported DDL errors.
		return result;
	}

	@Override
	public DDLTableInfo buildAlterTableMetaInfo(DatabaseDDLHelperFactory.DatabaseHelperPackage databaseHelperPackage,
												List<FahCkRegDimModel> newDimsFields, String tableName){
		// Returns null when there is no helper, no new dimension or no table name.
		if(databaseHelperPackage == null || newDimsFields == null || newDimsFields.isEmpty() ||
				StringUtils.isBlank(tableName)) {
			return null;
		}
		// A missing table is created first from its DDL template; a missing template or a failed
		// statement throws RuntimeException.
		if(!databaseHelperPackage.dbHelper.isTableExist(databaseHelperPackage.dbRoute, tableName)) {
			String ddlTemplate = databaseHelperPackage.dbHelper.tryGetTableDDLTemplate(tableName);
			if(StringUtils.isEmpty(ddlTemplate)) {
				throw new RuntimeException(String.format("Not found Table:%s Template DDL on DB:%s", tableName, databaseHelperPackage.dbRoute));
			}else
			if(!FahDB.executeDialectStatement(databaseHelperPackage.dbRoute, ddlTemplate))
			{
				throw new RuntimeException(String.format("Execute DDL on %s failed！ DDL=%s", databaseHelperPackage.dbRoute, ddlTemplate));
			}
		}
		DDLTableInfo tableMetaInfo = databaseHelperPackage.getTableMetaInfo(databaseHelperPackage.dbRoute, tableName, true);
		if(tableMetaInfo == null)
		{
			return null;
		}
		// Each dimension adds one column named from its register sequence (regSeq 12 gives
		// fdim12), typed through the helper's mapping. The flag argument is TRUE only for Date
		// dimensions.
		for(FahCkRegDimModel model: newDimsFields) {
			tableMetaInfo.addTableField("fdim" + model.getRegSeq(), model.getDimDataType(),
					databaseHelperPackage.convertFromDataValueType(model.getDimDataType()),
					DataValueTypeEnum.Date == model.getDimDataType() ? Boolean.TRUE : Boolean.FALSE,
					model.getFieldDesc());
		}
		// The meta returned holds the existing table info plus the new fields, and
		// regUniversalJournalDims passes it to createOrUpdateTable.
		return tableMetaInfo;
	}

	/**
	 * 获取 临时表 名称
	 */
	public abstract String getInitTableName();

	/**
	 * 获取 正式表 名称
	 */
	public abstract String getProductionTableName();

}
