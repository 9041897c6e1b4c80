/*
 * Exports and imports value-mapping structures as one JSON file per structure inside a migration
 * zip. On export, getMigrationData walks the requested ids lazily. For each one it loads the
 * structure, fills in multi-language attribute names, and records the business number of every
 * base-data record its entries reference. On import, parseFromMigrateFile deserializes a file.
 * processMigrationData then checks the structure and swaps the old base-data ids for ids that
 * exist on this system. Only if no error was collected does it delete any structure with the same
 * number and save the new header and entries in one transaction.
 */
package kd.fi.v2.fah.migration.mapping;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.zip.ZipFile;
import kd.bos.zip.model.FileHeader;
import kd.bos.zip.model.ZipParameters;
import kd.fi.ai.util.IOUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.dao.flex.MappingFlexFieldSearchDao;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcComType;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.IMigrationDataProcessor;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;
import kd.fi.v2.fah.migration.zip.AbstractZipMigrationHandler;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;
import kd.fi.v2.fah.utils.DynamicExtractFieldValueSetDataHelper;
import kd.fi.v2.fah.utils.FahMigrateUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;
import kd.fi.v2.fah.utils.trans.FahTransUtils;

public class MapStructZipMigrationHandler extends AbstractZipMigrationHandler<MappingStructureMeta> implements
        IMigrationDataProcessor<ZipFile, MappingStructureMeta> {

	/**
	 * Shared by the static check helpers, which log caught exceptions here before turning them
	 * into error messages.
	 */
	private static final Log logger = LogbackFactory.getLog(MapStructZipMigrationHandler.class);
	private static final Iterator<PairTuple<MappingStructureMeta, ZipParameters>> emptyIterator = Collections.EMPTY_LIST
			.iterator();

	/**
	 * The category is the simple class name of the migrated model, and getMigrateDataCategory
	 * returns it.
	 */
	public MapStructZipMigrationHandler() {
		this.migrateDataCategory = MappingStructureMeta.class.getSimpleName();
	}

	/**
	 * Tags exported data with the code of the latest application version, rendered as a string.
	 */
	public String getDataVersion() {
		return String.valueOf(AppVersionEnum.getCurrentLastVersion().getCode());
	}

	/**
	 * Null or empty input yields the shared empty iterator, so callers never receive null from
	 * this method.
	 */
	protected <LONG> Iterator<PairTuple<MappingStructureMeta, ZipParameters>> getMigrationData(Collection<LONG> pks) {

		if (pks == null || pks.isEmpty()) {
			return emptyIterator;
		}

		return new Iterator<PairTuple<MappingStructureMeta, ZipParameters>>() {

			// Copies the ids up front, so later changes to the caller's collection do not affect
			// the iteration.
			final Iterator<LONG> pkIds = new ArrayList<>(pks).iterator();
			private final ZipParameters zipParameter = new ZipParameters();
			// One pair and one ZipParameters are reused for every element, so a caller must write
			// each returned entry before calling next again.
			private final PairTuple<MappingStructureMeta, ZipParameters> buffer = new PairTuple<>(null, zipParameter);

			@Override
			public boolean hasNext() {
				return pkIds.hasNext();
			}

			@Override
			public PairTuple<MappingStructureMeta, ZipParameters> next() {
				// Null ids and ids whose structure cannot be loaded are skipped. If every
				// remaining id is skipped, next returns null even though hasNext reported true.
				while (pkIds.hasNext()) {
					LONG pk;
					MappingStructureMeta mapStruct;
					if ((pk = pkIds.next()) == null) {
						continue;
					}
					if ((mapStruct = MappingFlexFieldSearchDao.queryValueMapStructure(Long.parseLong(pk.toString()),
							false)) == null) {
						continue;
					}
					queryAndSetMultiLangAttName(mapStruct);
					collectAndAddBaseDataNumForMigrationData(mapStruct);

					// For example, id 100 with number M01 becomes "100-M01.json", placed under the
					// Migrate_Data path, and the number is also used as the zip comment.
					String fileName = mapStruct.getId() + "-" + mapStruct.getNumber() + ".json";
					zipParameter.setFileNameInZip(MigrateDataTypeEnum.Migrate_Data.buildFilePath(fileName));
					zipParameter.setFileComment(mapStruct.getNumber());
					buffer.setKey(mapStruct);
					return buffer;
				}
				return null;
			}
		};
	}

	/**
	 * Fetches the names for all entries of the structure in one query keyed by the structure id,
	 * then assigns them by entry id. Entries with no stored name get null.
	 */
	protected void queryAndSetMultiLangAttName(MappingStructureMeta mapStruct) {
		MappingFlexFieldSearchDao dao = new MappingFlexFieldSearchDao();
		Map<Long, String> multiLangAttNameMap = dao.queryMultiLangAttNames(Collections.singletonList(mapStruct.getId()));
		for(FlexFieldCfg flexFieldCfg: mapStruct.getInputParamMeta()){
			Long entryId = flexFieldCfg.getId();
			String multiLangAttName = multiLangAttNameMap.get(entryId);
			flexFieldCfg.setMultiLangAttName(multiLangAttName);
		}
		for(FlexFieldCfg flexFieldCfg: mapStruct.getOutputParamMeta()){
			Long entryId = flexFieldCfg.getId();
			String multiLangAttName = multiLangAttNameMap.get(entryId);
			flexFieldCfg.setMultiLangAttName(multiLangAttName);
		}
	}

	/**
	 * Groups the referenced ids of base-data-typed entries by their entity. It then looks up their
	 * numbers in one batch per entity and stores the map in the structure. The import side relies
	 * on these numbers to find matching records on the target system.
	 */
	protected static void collectAndAddBaseDataNumForMigrationData(MappingStructureMeta mapStruct) {
		Map<String, Map<Long, String>> idAndNumMap = new HashMap<>(16);
		Map<String, Set<Long>> baseDataIdSets = new HashMap<>(16);
		FlexFieldGrpCfg inputParamMeta = mapStruct.getInputParamMeta();
		FlexFieldGrpCfg outputParamMeta = mapStruct.getOutputParamMeta();
		for (FlexFieldCfg flexFieldCfg : inputParamMeta) {
			String baseDataType = findBaseDataType(flexFieldCfg);
			if ( null != baseDataType) {
				// A set is used so that the same referenced id used by several entries is queried
				// only once.
				baseDataIdSets.computeIfAbsent(baseDataType, t -> new HashSet<>()).add(flexFieldCfg.getRefTypeId());
			}
		}
		for (FlexFieldCfg flexFieldCfg : outputParamMeta) {
			String baseDataType = findBaseDataType(flexFieldCfg);
			if ( null != baseDataType) {
				baseDataIdSets.computeIfAbsent(baseDataType, t -> new HashSet<>()).add(flexFieldCfg.getRefTypeId());
			}
		}
		for(Map.Entry<String, Set<Long>> baseDataIdSet : baseDataIdSets.entrySet()){
			Map<Long, String> numberMap = DynamicExtractFieldValueSetDataHelper.batchQueryBaseDataNum(baseDataIdSet.getKey(),
					baseDataIdSet.getValue());
			idAndNumMap.computeIfAbsent(baseDataIdSet.getKey(), k -> new HashMap<>()).putAll(numberMap);
		}
		mapStruct.setBasePropNumberMap(idAndNumMap);
	}

	/**
	 * Only four data types refer to base data. Every other type returns null, and callers treat
	 * null as "nothing to resolve".
	 */
	protected static String findBaseDataType(FlexFieldCfg flexFieldCfg) {
		String baseDataType;
		switch (flexFieldCfg.getDataType()) {
			case Kingdee_AccountTable:
				baseDataType = "bd_accounttable";
				break;
			case AssistProp:
				baseDataType = "bos_assistantdatagroup";
				break;
			case Kingdee_AcctAssistDim:
				baseDataType = "bd_asstacttype";
				break;
			case FahValueSet:
				baseDataType = "fah_valueset_type";
				break;
			default:
				baseDataType = null;
				break;
		}
		return baseDataType;
	}

	@Override
	public Collection<String> initFromMigrationFile(ZipFile srcMigrationFile) {

		return null;
	}

	@Override
	public MappingStructureMeta parseFromMigrateFile(Integer dataVersion, FileHeader fileHeader,
			InputStream inputStream) {
		// A missing stream or blank content gives null, and processMigrationData returns null for
		// a null structure.
		if (inputStream == null) {
			return null;
		}
		String fileBuffer = IOUtils.readFully(inputStream);
		if (StringUtils.isEmptyEx(fileBuffer)) {
			return null;
		}

		return FahSerializeHelper.getInstance().parse(fileBuffer, MappingStructureMeta.class);
	}

	@Override
	public PairTuple<LogLevelEnum, List<String>> processMigrationData(MappingStructureMeta srcData,
			BaseBackgroundTaskContext<Object> taskContext, Object... params) {
		if (srcData == null) {
			return null;
		}
		boolean existError = false;
		// The lookup is by number, so a structure exported from another system replaces the local
		// one with the same number, whatever its id.
		Long existsStructId = checkDataExists(srcData);
		// This call also rewrites referenced ids in srcData, so it must run before transToDyn4
		// converts the structure into records.
		PairTuple<LogLevelEnum, List<String>> result = checkMapStructAndReplaceBaseDataId(srcData);
		// Nothing is written when any validation message was collected. The messages are returned
		// with Error level instead.
		if (LogLevelEnum.Info == result.getKey()) {
			try (TXHandle h = TX.required()) {
				try {
					PairTuple<DynamicObject, List<DynamicObject>> mapStructHeadAndEntries = FahTransUtils
							.transToDyn4(srcData, existsStructId);

					// remove the existing structure and its entries before saving the imported one
					logger.info("before_delete_FAH_VALMAP_STRUC existsStructId: {}", existsStructId);
					if (null != existsStructId) {
						// Entry rows are deleted by parent id before their header. Both go before
						// the save, so no rows of the old structure remain alongside the new ones.
						DeleteServiceHelper.delete("fah_flex_struc",
								new QFilter("parentid", "=", existsStructId).toArray());
						DeleteServiceHelper.delete("fah_valmap_struc",
								new QFilter("id", "=", existsStructId).toArray());
					}
					// The header is saved before its entries.
					SaveServiceHelper.save(new DynamicObject[] { mapStructHeadAndEntries.getKey() });
					SaveServiceHelper.save(mapStructHeadAndEntries.getValue().toArray(new DynamicObject[0]));
				} catch (Exception e) {
					result.getValue().add(e.getMessage());
					existError = true;
					h.markRollback();
				}
			}
		}
		if (existError) {
			result.setKey(LogLevelEnum.Error);
		}
		return result;
	}

	/**
	 * Collects every problem across input and output entries rather than stopping at the first
	 * one. The level is Info only when the list ends up empty. A thrown exception, such as a
	 * missing number map, is recorded as a message too.
	 */
	protected static PairTuple<LogLevelEnum, List<String>> checkMapStructAndReplaceBaseDataId(
			MappingStructureMeta srcData) {
		List<String> errorList = new ArrayList<>();
		PairTuple<LogLevelEnum, List<String>> result = new PairTuple<>(LogLevelEnum.Info, errorList);
		try {
			checkBasePropNumberMap(srcData);
			Map<String, Map<Long,String>> basePropNumberMap = srcData.getBasePropNumberMap();
			Map<String, Map<Long,Long>> basePropNewIdMap = collectOldAndNewIdMap(basePropNumberMap);
			// 将参数中的老id替换为现有系统里的新id，以支持对账号、辅助数据、核算项目更新后仍然可以使用
			for (FlexFieldCfg flexFieldCfg : srcData.getInputParamMeta()) {
				List<String> entryErrorList = checkEntryAndReplaceBaseDataId(flexFieldCfg,
						srcData.isNeedReprocessMapResult(), basePropNewIdMap, basePropNumberMap);
				if (CollectionUtils.isNotEmpty(entryErrorList)) {
					errorList.addAll(entryErrorList);
				}
			}

			for (FlexFieldCfg flexFieldCfg : srcData.getOutputParamMeta()) {
				List<String> entryErrorList = checkEntryAndReplaceBaseDataId(flexFieldCfg,
						srcData.isNeedReprocessMapResult(), basePropNewIdMap, basePropNumberMap);
				if (CollectionUtils.isNotEmpty(entryErrorList)) {
					errorList.addAll(entryErrorList);
				}
			}
		} catch (Exception e) {
			logger.error(e);
			errorList.add(e.getMessage());
		}
		result.setKey(errorList.isEmpty() ? LogLevelEnum.Info : LogLevelEnum.Error);
		return result;
	}

	/**
	 * Returns this entry's messages and mutates the entry in place. For example, with entity
	 * bd_accounttable and old-to-new map {101→205}, a reference to 101 becomes 205. If 101 is
	 * missing or maps to 0, a message names the entry's seq and the number exported for 101, and
	 * the reference is set to 0.
	 */
	protected static List<String> checkEntryAndReplaceBaseDataId(FlexFieldCfg flexFieldCfg,
			boolean needReprocessMapResult, Map<String, Map<Long, Long>> basePropNewIdMap, Map<String, Map<Long, String>> basePropNumberMap) {
		List<String> errorList = new ArrayList<>();
		// A usage type of 0 labels the entry as a mapping target definition, and any other value
		// labels it as a source definition. The label prefixes every message for this entry.
		String fieldType = 0 == flexFieldCfg.getFieldUsageType() ? ResManager.loadKDString("映射目标定义", "MapStructZipMigrationHandler_1", "fi-ai-business", new Object[0])
				: ResManager.loadKDString("映射源定义", "MapStructZipMigrationHandler_2", "fi-ai-business", new Object[0]);
		String baseDataType = findBaseDataType(flexFieldCfg);
		if ( null != baseDataType) {
			Map<Long, Long> oldNewIdMap = basePropNewIdMap.getOrDefault(baseDataType, Collections.emptyMap());
			Long newId = oldNewIdMap.get(flexFieldCfg.getRefTypeId());
			if (null != newId && newId != 0L) {
				flexFieldCfg.setRefTypeId(newId);
			} else {
				String baseDataTypeName = FahQueryEntitySrcComType.getMainEntityType(baseDataType).getDisplayName().toString();
				String baseDataNum = basePropNumberMap.getOrDefault(baseDataType,
						Collections.emptyMap()).get(flexFieldCfg.getRefTypeId());
				String errMsg = String.format(ResManager.loadKDString("%1$s第“%2$d”行引用的%3$s“%4$s”不存在。", "MapStructZipMigrationHandler_3", "fi-ai-business", new Object[0]), fieldType,
						flexFieldCfg.getSeq(), baseDataTypeName, baseDataNum);
				errorList.add(errMsg);
				flexFieldCfg.setRefTypeId(0L);
			}
		}
		// Drop-down entries are checked in order: bill set, bill exists, field set, field exists
		// on the bill. Only the first failing check adds a message.
		if (flexFieldCfg.getDataType() == DataValueTypeEnum.Kingdee_BillDropDownList) {
			if (StringUtils.isEmpty(flexFieldCfg.getRefBaseProp())) {
				errorList.add(String.format(ResManager.loadKDString("%1$s第“%2$d”行下拉列表引用的单据为空。", "MapStructZipMigrationHandler_4", "fi-ai-business", new Object[0]), fieldType,
						flexFieldCfg.getSeq()));
			} else if (!checkEntityTypeExists(flexFieldCfg.getRefBaseProp())) {
				errorList.add(String.format(ResManager.loadKDString("%1$s第“%2$d”行下拉列表引用的单据“%3$s”不存在。", "MapStructZipMigrationHandler_5", "fi-ai-business", new Object[0]), fieldType,
						flexFieldCfg.getSeq(), flexFieldCfg.getRefBaseProp()));
			} else if (StringUtils.isEmpty(flexFieldCfg.getRefFieldNum())) {
				errorList.add(String.format(ResManager.loadKDString("%1$s第“%2$d”行下拉列表引用的字段为空。", "MapStructZipMigrationHandler_6", "fi-ai-business", new Object[0]), fieldType,
						flexFieldCfg.getSeq()));
			} else {
				MainEntityType dataEntityType = FahQueryEntitySrcComType
						.getMainEntityType(flexFieldCfg.getRefBaseProp());
				IDataEntityProperty property = dataEntityType.findProperty(flexFieldCfg.getRefFieldNum());
				if (null == property) {
					errorList.add(String.format(ResManager.loadKDString("%1$s第“%2$d”行下拉列表引用的单据“%3$s”上不存在字段“%4$s”。", "MapStructZipMigrationHandler_7", "fi-ai-business", new Object[0]), fieldType,
							flexFieldCfg.getSeq(), flexFieldCfg.getRefBaseProp(), flexFieldCfg.getRefFieldNum()));
				}
			}
		}
		// A target bill is only validated when result reprocessing is on. An empty bill type
		// passes without a message.
		if (needReprocessMapResult) {
			if (StringUtils.isNotEmpty(flexFieldCfg.getRequeryBillType()) && !checkEntityTypeExists(flexFieldCfg.getRequeryBillType())) {
				errorList.add(String.format(ResManager.loadKDString("%1$s第“%2$d”行目标单据“%3$s”不存在。", "MapStructZipMigrationHandler_8", "fi-ai-business", new Object[0]), fieldType,
						flexFieldCfg.getSeq(), flexFieldCfg.getRequeryBillType()));
			}
		} else {
			// 不勾选重新映射选择后，清空目标单据
			flexFieldCfg.setRequeryBillType("");
		}
		return errorList;
	}

	/**
	 * Any exception during lookup counts as "does not exist" and is logged rather than propagated.
	 */
	protected static boolean checkEntityTypeExists(String entityNum) {
		try {
			MainEntityType dataEntityType = FahQueryEntitySrcComType.getMainEntityType(entityNum);
			return null != dataEntityType;
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
	}

	protected static Map<String, Map<Long, Long>> collectOldAndNewIdMap(Map<String, Map<Long, String>> basePropNumberMap) {
		return DynamicExtractFieldValueSetDataHelper.collectOldAndNewIdMap(basePropNumberMap);
	}

	/**
	 * A missing number map means the file was not produced by this exporter's collection step, so
	 * the whole structure is rejected.
	 */
	protected static void checkBasePropNumberMap(MappingStructureMeta srcData) {
		Map<String, Map<Long, String>> basePropNumberMap = srcData.getBasePropNumberMap();
		if (null == basePropNumberMap) {
			throw new KDBizException(FahMigrateUtils.getImportErrorMsg("fah_valmap_struc"));
		}
	}

	/**
	 * When several records share the number, the first returned id is used.
	 */
	protected static Long checkDataExists(MappingStructureMeta srcData) {
		DynamicObjectCollection dynamicObjects = BaseDataServiceHelper.queryBaseData("fah_valmap_struc", null,
				new QFilter("number", "=", srcData.getNumber()), "id");
		if (!dynamicObjects.isEmpty()) {
			return dynamicObjects.get(0).getLong("id");
		}
		return null;
	}

	@Override
	public Collection<String> completeMigrationProcess(ZipFile srcMigrationFile) {
		return Collections.emptyList();
	}

	protected Class<MappingStructureMeta> getSerializeClass() {
		return MappingStructureMeta.class;
	}

	public String getMigrateDataCategory() {
		return this.migrateDataCategory;
	}

}
