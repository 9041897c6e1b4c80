/*
 * Resolves one mapping row for a single set of search parameters and reads a typed result from it:
 * an account number, an auxiliary-dimension value, a cash flow item id or a common assistant id.
 * Each public search first calls isMetaInValid. That call attaches the cached mapping structure to
 * the search parameters and checks that the parameters' org is enabled, and searchMatchMapping
 * later relies on the attached structure. The lookup has two stages. Input rows are matched to get
 * a serial number and an org group, and then the output row with that serial is fetched, either
 * from the full cache or from the database. Cash flow item ids are also memoised per thread.
 */
package kd.fi.v2.fah.services;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.ai.util.DateUtil;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.DebugTrace;
import kd.fi.v2.fah.dao.FahCheckXLADataDao;
import kd.fi.v2.fah.dao.sys.SysBasePropDataDaoImpl;
import kd.fi.v2.fah.dto.FahMappingAccountResult;
import kd.fi.v2.fah.models.mapping.ISearchParamValueSet;
import kd.fi.v2.fah.models.mapping.MappingDataCache;
import kd.fi.v2.fah.models.mapping.MappingMetaCache;
import kd.fi.v2.fah.models.mapping.MappingOutputValueSet;
import kd.fi.v2.fah.models.mapping.MappingSearchParam;
import kd.fi.v2.fah.models.mapping.impl.ArrayDataValueSetImpl;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;
import kd.fi.v2.fah.models.mapping.impl.SearchParamValueSetCollection;
import kd.fi.v2.fah.models.valueset.IBaseValueSet;
import kd.fi.v2.fah.models.valueset.IValueSetMeta;
import kd.fi.v2.fah.util.ValueSetAndMappingutil;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 单条业财映射数据的映射实现类
 */
public class SingleValueDataMappingServiceImpl implements IDataMappingService  {

	private static final Log logger = LogFactory.getLog(SingleValueDataMappingServiceImpl.class);

	/**
	 * Eager singleton; instances hold no mutable state of their own, and the per-thread memo maps
	 * live in ThreadCache.
	 */
	private static final SingleValueDataMappingServiceImpl instance = new SingleValueDataMappingServiceImpl();

	public static SingleValueDataMappingServiceImpl getInstance() {
		return instance;
	}

	@Override
	public MappingOutputValueSet searchMatchMapping(ISearchParamValueSet searchParamValueSet) {
		// The flag is passed to both the input and the output stage, so both sides come from the
		// same source: the full per-type cache or a targeted database load.
		boolean inCache = ValueSetAndMappingutil.checkMapCountCacheConfig(searchParamValueSet.getMeta().getTypeId());

		PairTuple<Integer, Long> outValueSetSNAndOrg = this.searchMappingSingleValue(searchParamValueSet, inCache);
		if (null == outValueSetSNAndOrg) {
			if (DebugTrace.enable()) {
				logger.info("searchMatchMapping not found, inCache: {}, searchParamValueSet: {}", inCache,
						searchParamValueSet);
			}
			return null;
		}
		// The output row is keyed by the matched input row's org group and serial number; the
		// structure's own org id is passed along for the database path.
		MappingOutputValueSet result = this.querySingleMappingOutValueSet(outValueSetSNAndOrg.getKey(),
				outValueSetSNAndOrg.getValue(), searchParamValueSet.getMeta().getTypeId(),
				((MappingStructureMeta) searchParamValueSet.getMeta()).getOrgId(), inCache);
		// A matched input row with no output row for its org group and serial is reported the same
		// way as no match.
		if (null == result) {
			return null;
		}
		return result.setOutputParamFetchPos(searchParamValueSet.getRequiredOutputParamColIndex());
	}

	/***
	 * 根据查询条件查单条映射结构的映射输入数据行序号
	 * 
	 * @param searchParamValueSet: 查询参数值集
	 * @param inCache:             映射数据是否在缓存中
	 */
	private PairTuple<Integer, Long> searchMappingSingleValue(ISearchParamValueSet searchParamValueSet,
			boolean inCache) {
		// Meta must already be set on the parameters, as isMetaInValid does from every public
		// entry point; the casts to MappingStructureMeta below assume that concrete type.
		IValueSetMeta meta = searchParamValueSet.getMeta();
		Long mapTypeId = meta.getTypeId();

		Map<Long, List<ArrayDataValueSetImpl<Object>>> mappingInMap;

		// Both branches yield a map from hash code to candidate rows; the database branch is
		// queried with this hash code, so the get below works the same way either way.
		if (inCache) {
			// 获取全量映射数据
			mappingInMap = MappingDataCache.getMappingInCache(mapTypeId);
		} else {
			// 按 hashcode 查找DB
			mappingInMap = MappingDataCache.getMappingInByDB(mapTypeId, searchParamValueSet.getHashCode());
		}

		if (mappingInMap.size() == 0) {
			return null;
		}

		// 获取相同hashcode的数据
		List<ArrayDataValueSetImpl<Object>> dataValueSetList = mappingInMap.get(searchParamValueSet.getHashCode());

		if (CollectionUtils.isEmpty(dataValueSetList)) {
			return null;
		}

		ArrayDataValueSetImpl<Object> customData = null;
		ArrayDataValueSetImpl<Object> defaultData = null;

		// Rows sharing a hash code are not necessarily equal, so each candidate is rechecked with
		// isSameData and must be effective on the query date. A surviving row whose org group
		// equals the search org becomes the custom match; one whose org group equals the
		// structure's org becomes the default. If several rows qualify, the last one in the list
		// wins for each role. Example: search org 100, structure org 1, and valid rows with org
		// groups 1 and 100 give custom=100 and default=1, so the org-100 row is returned.
		for (ArrayDataValueSetImpl<Object> dataValueSet : dataValueSetList) {
			// 判断查询值集和具体某个值集是否一致
			// 当前查询是否在生效和失效日期的中间
			if (!dataValueSet.isSameData(searchParamValueSet)
					|| !DateUtil.isAffective(searchParamValueSet.getQueryDate(), dataValueSet.getEffectDate(),
							dataValueSet.getExpireDate())) {
				continue;
			}

			if (Objects.equals(searchParamValueSet.getOrgId(), dataValueSet.getOrgGroupId())) {
				customData = dataValueSet;
			}

			if (Objects.equals(((MappingStructureMeta) searchParamValueSet.getMeta()).getOrgId(),
					dataValueSet.getOrgGroupId())) {
				defaultData = dataValueSet;
			}
		}

		// The org-specific row takes priority over the structure-level default.
		if (null != customData) {
			return new PairTuple<>(customData.getSerialNumber(), customData.getOrgGroupId());
		}

		if (null != defaultData) {
			return new PairTuple<>(defaultData.getSerialNumber(), defaultData.getOrgGroupId());
		}

		return null;
	}

	/*
	 * @outValueSetSN 映射输出行的序号 @mapTypeId 映射ID
	 */
	private MappingOutputValueSet querySingleMappingOutValueSet(Integer outValueSetSN, Long outValueSetOrg,
			Long mapTypeId, Long mapTypeOrgId, boolean inCache) {
		// The outer key is the org group of the input row, and the inner key is the output row
		// serial number.
		Map<Long, Map<Integer, MappingOutputValueSet>> mappingOutMap;
		if (inCache) {
			mappingOutMap = MappingDataCache.getMappingOutCache(mapTypeId);
		} else {
			mappingOutMap = MappingDataCache.getMappingOutByDB(outValueSetSN, outValueSetOrg, mapTypeId, mapTypeOrgId);
		}

		// For an org group with no entry, computeIfAbsent stores an empty map under that key, so
		// the lookup yields null instead of throwing; searchMatchMapping then returns null.
		return mappingOutMap.computeIfAbsent(outValueSetOrg, k -> Collections.emptyMap()).get(outValueSetSN);
	}

	/**
	 * Unlike the other searches, every failure here returns an error result carrying a localized
	 * message that names the mapping and the account table. Success carries the account number
	 * string from the output cell.
	 */
	@Override
	public FahMappingAccountResult searchAcctMapping(Date bookDate, long mappingType, long acctTableId,
			ISearchParamValueSet searchParams) {
		if (DebugTrace.enable()) {
			logger.info("searchAcctMapping params, bookDate: {}, mappingType: {}, acctTableId: {}, searchParams: {}",
					bookDate, mappingType, acctTableId, searchParams);
		}

		// 1. 构造映射结构
		MappingStructureMeta mappingMeta = MappingMetaCache.getMappingMetaCached(mappingType);
		String mappingName = mappingMeta.getName();

		// 2. 校验元数据是否有效
		if (isMetaInValid(mappingType, searchParams)) {
			String orgName = FahCheckXLADataDao.queryOrgNameFromThreadCache(searchParams.getOrgId());
			String errInfo = String.format(
					ResManager.loadKDString(
							"业财数据映射：“%1$s”在当前组织“%2$s”没有可用的映射表，请检查业财数据映射的适用组织配置。",
							"SingleValueDataMappingServiceImpl_1", "fi-ai-business"),
					mappingName, orgName);
			return FahMappingAccountResult.error(errInfo);
		}
		// 3. 查询出科目表名称
		String accountTableName = FahCheckXLADataDao.queryAccountTableNameFromThreadCache(acctTableId);

		// 4.查询出科目所在的输出列
		Integer outPutColumnIndex = mappingMeta.searchOutputColumnIndexByRefType("bd_accountview",
				acctTableId);
		if (outPutColumnIndex == null || outPutColumnIndex < 0) {
			logger.info("searchAcctMapping map data not found bd_accountview, mappingType:{}, acctTableId:{}",
					mappingType, acctTableId);
			// 没查询到科目所在的列，没有配置科目字段的映射目标
			String errInfo = String.format(
					ResManager.loadKDString("业财数据映射：“%1$s”查询不到当前科目表：“%2$s”的映射目标，请检查业财数据映射的映射结构配置。",
							"SingleValueDataMappingServiceImpl_2", "fi-ai-business"),
					mappingName, accountTableName);
			return FahMappingAccountResult.error(errInfo);
		}

		// 5.查询映射数据
		MappingOutputValueSet iBaseValueSet = this.searchMatchMapping(searchParams);
		if (DebugTrace.enable()) {
			logger.info("searchAcctMapping res1: {}", iBaseValueSet);
		}
		if (iBaseValueSet == null) {
			String errInfo = String.format(
					ResManager.loadKDString("业财数据映射：“%1$s”查询不到当前科目表：“%2$s”的科目，请检查业财数据映射配置。",
							"SingleValueDataMappingServiceImpl_3", "fi-ai-business"),
					mappingName, accountTableName);
			return FahMappingAccountResult.error(errInfo);
		}

		// A matched row can still have a blank account cell; the error then reports the row's
		// serial number so the row can be found in the configuration.
		Object accountNumValue = iBaseValueSet.get(outPutColumnIndex);
		if (StringUtils.isEmpty(accountNumValue)) {
			String errInfo = String.format(
					ResManager.loadKDString("业财数据映射：“%1$s”查询不到当前科目表：“%2$s”的科目，请检查业财数据映射第“%3$d”行的科目配置。",
							"SingleValueDataMappingServiceImpl_4", "fi-ai-business"),
					mappingName, accountTableName, iBaseValueSet.getSn());
			return FahMappingAccountResult.error(errInfo);
		}
		// The account column is expected to hold the account number as a String; another type
		// would fail this cast.
		String accountNum = (String) accountNumValue;
		return FahMappingAccountResult.success(accountNum);
	}
	private Long getAccountIdFromThreadCache(String accountNum, long acctTableId, Date bookDate, Long orgId) {
		Map<AccountCacheKey, Long> accountCache = (Map<AccountCacheKey, Long>) ThreadCache.get(
				"SingleValueDataMappingServiceImpl.getAccountIdFromThreadCache", HashMap::new);

		AccountCacheKey accountCacheKey = new AccountCacheKey(accountNum, acctTableId, bookDate, orgId);

		return accountCache.computeIfAbsent(accountCacheKey, k -> {
			// 构造查询条件
			List<QFilter> qFilters = new LinkedList<>();
			qFilters.add(new QFilter("accounttable", "=", acctTableId));
			qFilters.add(new QFilter("number", "=", accountNum));
			qFilters.add(new QFilter("startdate", "<=", bookDate));
			qFilters.add(new QFilter("enddate", ">", bookDate));
			QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("bd_accountview",
					orgId);
			qFilters.add(baseDataFilter);

			// 查询科目id
			DynamicObject account = QueryServiceHelper.queryOne("bd_accountview",
					"id", qFilters.toArray(new QFilter[0]));

			if (null == account) {
				return null;
			}
			return account.getLong("id");
		});
	}

	/**
	 * Returns the raw output cell for the auxiliary dimension, or null on any failure without a
	 * message. Here the row is matched before the column is located, which is the reverse of the
	 * account path.
	 */
	@Override
	public Object searchAsstDimMapping(Date bookDate, long mappingType, Long asstDimId,
			ISearchParamValueSet searchParams) {

		if (DebugTrace.enable()) {
			logger.info("searchAsstDimMapping params, bookDate: {}, mappingType: {}, asstDimId: {}, searchParams: {}",
					bookDate, mappingType, asstDimId, searchParams);
		}

		// 1. 校验元数据是否有效
		if (isMetaInValid(mappingType, searchParams)) {
			return null;
		}

		// 2. 构造映射结构
		MappingStructureMeta mappingMeta = MappingMetaCache.getMappingMetaCached(mappingType);

		// 3.查询映射数据
		MappingOutputValueSet result = this.searchMatchMapping(searchParams);
		if (null == result) {
			return null;
		}

		// 4.查询出核算维度所在的输出列
		Integer outPutColumnIndex = mappingMeta.searchOutputColumnIndexByRefType("bd_asstacttype",
				asstDimId);
		if (outPutColumnIndex == null || outPutColumnIndex < 0) {
			if (DebugTrace.enable()) {
				logger.info("searchAsstDimMapping map data not found bd_asstacttype, mappingType:{}, asstDimId:{}", mappingType,
						asstDimId);
			}
			return null;
		}

		if (DebugTrace.enable()) {
			logger.info("searchAsstDimMapping res, outPutColumnIndex:{}, result:{}", outPutColumnIndex, result);
		}
		return result.get(outPutColumnIndex);
	}

	/**
	 * The output column is found by reference entity only. The cell holds a cash flow item number,
	 * which is then resolved to an id for the search org.
	 */
	@Override
	public Long searchCashFlowItemMapping(Date bookDate, long mappingType, ISearchParamValueSet searchParams) {
		if (DebugTrace.enable()) {
			logger.info("searchCashFlowItemMapping params, bookDate: {}, mappingType: {}, searchParams: {}", bookDate,
					mappingType, searchParams);
		}

		// 1. 校验元数据是否有效
		if (isMetaInValid(mappingType, searchParams)) {
			return null;
		}

		// 2. 构造映射结构
		MappingStructureMeta mappingMeta = MappingMetaCache.getMappingMetaCached(mappingType);

		// 3.查询映射数据
		MappingOutputValueSet set = this.searchMatchMapping(searchParams);
		if (null == set) {
			return null;
		}

		// 4.查询出现金流量项目所在的输出列
		Integer outPutColumnIndex = mappingMeta
				.searchOutputColumnIndexByRefEntity("gl_cashflowitem");
		if (outPutColumnIndex == null || outPutColumnIndex < 0) {
			if (DebugTrace.enable()) {
				logger.info("searchCashFlowItemMapping map data not found gl_cashflowitem, mappingType:{}",
						mappingType);
			}
			return null;
		}
		// The cell is expected to be a String number; an empty value ends the search with null.
		String cashFlowItemNum = (String) set.get(outPutColumnIndex);
		if (DebugTrace.enable()) {
			logger.info("searchCashFlowItemMapping res, outPutColumnIndex:{}, result:{}, cashItem:{}",
					outPutColumnIndex, set, cashFlowItemNum);
		}
		if (StringUtils.isEmpty(cashFlowItemNum)) {
			return null;
		}

		// Repeated numbers for the same org within one thread reuse the id already looked up.
		return getCashFlowItemFromThreadCache(cashFlowItemNum, searchParams.getOrgId());
	}

	/**
	 * Memo map per thread, keyed by item number and org. HashMap.computeIfAbsent does not store a
	 * null result, so an item that is not found is queried again on every call.
	 */
	private Long getCashFlowItemFromThreadCache(String cashFlowItemNum, Long orgId) {
		Map<CashFlowItemCacheKey, Long> cashFlowItemCache = (Map<CashFlowItemCacheKey, Long>) ThreadCache.get(
				"SingleValueDataMappingServiceImpl.getCashFlowItemFromThreadCache", HashMap::new);

		CashFlowItemCacheKey cashFlowItemCacheKey = new CashFlowItemCacheKey(cashFlowItemNum, orgId);

		return cashFlowItemCache.computeIfAbsent(cashFlowItemCacheKey, k -> {
			QFilter qFilter = new QFilter("number", "=", cashFlowItemNum);
			// Limits the query to cash flow items that the base-data control makes visible to the
			// given org.
			QFilter baseDataFilter = SysBasePropDataDaoImpl.getBaseDataFilter("gl_cashflowitem",
					orgId);

			DynamicObject cashItem = QueryServiceHelper.queryOne("gl_cashflowitem",
					"id", new QFilter[] { qFilter, baseDataFilter });

			return null == cashItem ? null : cashItem.getLong("id");
		});
	}

	/**
	 * Returns true when the configuration is unusable. As a side effect it always sets the cached
	 * structure as the meta of the search parameters, which must therefore be a
	 * MappingSearchParam, or the cast throws.
	 */
	private boolean isMetaInValid(long mappingType, ISearchParamValueSet searchParams) {

		// 1. 构造映射结构
		MappingStructureMeta mappingMetaCached = MappingMetaCache.getMappingMetaCached(mappingType);

		// 2. 设置配置元数据
		((MappingSearchParam) searchParams).setMeta(mappingMetaCached);

		// The result is invalid when the parameters' org is absent from the structure's enabled
		// org list.
		return !mappingMetaCached.getEnabledOrgIdList().contains(searchParams.getOrgId());
	}

	@Override
	public Map<ISearchParamValueSet, MappingOutputValueSet> searchMatchMapping(Long mappingType,
			SearchParamValueSetCollection source) {
		return null;
	}

	public void batchSearchMapping(Long mappingType, SearchParamValueSetCollection source,
			BiConsumer<ISearchParamValueSet, IBaseValueSet> consumerFunc) {
	}

	/**
	 * Every failure yields 0L rather than null: invalid config, no matching row, no column for the
	 * base data type and group, or a non-Long cell.
	 */
	@Override
	public Long searchComAssistMapping(Date bookDate, Long mappingType, ISearchParamValueSet searchParams,
			String baseDataType, Long assGrpId) {

		if (DebugTrace.enable()) {
			logger.info(
					"searchComAssistMapping params, bookDate: {}, mappingType: {}, baseDataType: {}, assGrpId: {}, searchParams: {}",
					bookDate, mappingType, baseDataType, assGrpId, searchParams);
		}

		// 1. 校验元数据是否有效
		if (isMetaInValid(mappingType, searchParams)) {
			return 0L;
		}

		// 2. 构造映射结构
		MappingStructureMeta mappingMeta = MappingMetaCache.getMappingMetaCached(mappingType);

		// 3.查询映射数据
		MappingOutputValueSet set = this.searchMatchMapping(searchParams);
		if (null == set) {
			return 0L;
		}

		// 根据基础资料类型和辅助资料基础类型查出输出辅助资料
		Integer outPutColumnIndex = mappingMeta.searchOutputColumnIndexByRefType(baseDataType, assGrpId);

		if (outPutColumnIndex == null || outPutColumnIndex < 0) {
			if (DebugTrace.enable()) {
				logger.info(
						"searchComAssistMapping map data not found ComAssist, mappingType:{}, baseDataType:{}, assGrpId:{}",
						mappingType, baseDataType, assGrpId);
			}
			return 0L;
		}

		Object resultValue = set.get(outPutColumnIndex);
		if (DebugTrace.enable()) {
			logger.info(
					"searchComAssistMapping res, outPutColumnIndex:{}, result:{}, baseDataType:{}, assGrpId:{}, isLongType:{}",
					outPutColumnIndex, set, baseDataType, assGrpId, resultValue instanceof Long);
		}

		// Only a Long cell value counts as a result; a value of any other type, including null,
		// becomes 0L.
		return resultValue instanceof Long ? (Long) resultValue : 0L;
	}

	private static class AccountCacheKey {
		private final String accountNum;
		private final long acctTableId;
		private final Date bookDate;
		private final Long orgId;

		public AccountCacheKey(String accountNum, long acctTableId, Date bookDate, Long orgId) {
			this.accountNum = accountNum;
			this.acctTableId = acctTableId;
			this.bookDate = bookDate;
			this.orgId = orgId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			AccountCacheKey that = (AccountCacheKey) o;
			return acctTableId == that.acctTableId && Objects.equals(accountNum, that.accountNum)
					&& Objects.equals(bookDate, that.bookDate) && Objects.equals(orgId, that.orgId);
		}

		@Override
		public int hashCode() {
			return Objects.hash(accountNum, acctTableId, bookDate, orgId);
		}
	}

	/**
	 * Value key for the cash flow memo map. equals and hashCode cover both fields and use
	 * Objects.equals, so a null number or org is still a usable key component.
	 */
	private static class CashFlowItemCacheKey {
		private final String cashFlowItemNum;
		private final Long orgId;

		public CashFlowItemCacheKey(String cashFlowItemNum, Long orgId) {
			this.cashFlowItemNum = cashFlowItemNum;
			this.orgId = orgId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			CashFlowItemCacheKey that = (CashFlowItemCacheKey) o;
			return Objects.equals(cashFlowItemNum, that.cashFlowItemNum) && Objects.equals(orgId, that.orgId);
		}

		@Override
		public int hashCode() {
			return Objects.hash(cashFlowItemNum, orgId);
		}
	}
}
