/*
 * Exports event dispatch schemes as JSON zip entries and imports them into another environment,
 * where every cross-reference is resolved by business number. On export, getMigrationData lazily
 * loads one scheme per primary key and pairs it with zip parameters that name the entry. On
 * import, parseFromMigrateFile deserializes an entry. processMigrationData then checks the source
 * bill registration, users, orgs, usable orgs and referenced event generation rules, and gathers
 * the resolved local ids in one string-keyed map. Only when no error was recorded does it remap
 * condition settings and assign ids, then call saveImportEvtDisScheRule, which writes the scheme
 * and its child rows in a single new transaction, deleting the old rows first when a scheme with
 * the same number exists.
 */
package kd.fi.v2.fah.migration.evtrule;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.zip.ZipFile;
import kd.bos.zip.model.FileHeader;
import kd.bos.zip.model.ZipParameters;
import kd.fi.ai.util.IOUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.event.DispatchZoneFieldSettingInfo;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.IMigrationDataProcessor;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;
import kd.fi.v2.fah.migration.zip.AbstractZipMigrationHandler;
import kd.fi.v2.fah.models.MappingValueTypeOrg;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchRuleData;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchScheme;
import kd.fi.v2.fah.models.event.dispatch.EventGenRuleGrp;
import kd.fi.v2.fah.models.modeling.base.AbstractBasePropModelCfg;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;
import kd.fi.v2.fah.util.FahQueryEvtDisScheModelUtil;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * One instance serves both directions: export through the iterator from getMigrationData, and
 * import through parseFromMigrateFile followed by processMigrationData for each parsed scheme.
 */
public class EvtDisScheRuleZipMigrationHandler extends AbstractZipMigrationHandler<EventDispatchScheme>
		implements IMigrationDataProcessor<ZipFile, EventDispatchScheme> {
	private static final Log logger = LogFactory.getLog(EvtDisScheRuleZipMigrationHandler.class);

	/**
	 * Shared iterator returned when no keys are given, so callers can always loop without checking
	 * for null.
	 */
	private static final Iterator<PairTuple<EventDispatchScheme, ZipParameters>> emptyIterator = Collections.EMPTY_LIST
			.iterator();

	public EvtDisScheRuleZipMigrationHandler() {
		// Sets the inherited category to the simple name of the model class;
		// getMigrateDataCategory returns this same value.
		this.migrateDataCategory = EventDispatchScheme.class.getSimpleName();
	}

	public String getDataVersion() {
		// The version stamped on exported data is the code of the latest constant of the app
		// version enum, turned into a string.
		return String.valueOf(AppVersionEnum.getCurrentLastVersion().getCode());
	}

	/**
	 * LONG is a method type parameter, not java.lang.Long, so any key type works whose toString
	 * parses as a long. The keys are copied into a new list first, so later changes to the
	 * caller's collection do not affect iteration.
	 */
	protected <LONG> Iterator<PairTuple<EventDispatchScheme, ZipParameters>> getMigrationData(Collection<LONG> pks) {
		if (pks == null || pks.isEmpty()) {
			return emptyIterator;
		}
		return new Iterator<PairTuple<EventDispatchScheme, ZipParameters>>() {
			final Iterator<LONG> pkIds = new ArrayList<LONG>(pks).iterator();

			// One ZipParameters and one PairTuple are reused for every element. Each next()
			// overwrites both, so a caller must finish writing an entry before asking for the next
			// one.
			private final ZipParameters zipParameter = new ZipParameters();
			private final PairTuple<EventDispatchScheme, ZipParameters> buffer = new PairTuple<EventDispatchScheme, ZipParameters>(
					null, zipParameter);

			@Override
			public boolean hasNext() {
				// Reports only whether keys remain. Because next() skips null keys and keys with
				// no stored scheme, it can still return null after hasNext() returned true.
				return pkIds.hasNext();
			}

			@Override
			public PairTuple<EventDispatchScheme,ZipParameters> next() {
				// Keeps consuming keys until one resolves to a scheme, so a single call may use up
				// several keys.
				while (pkIds.hasNext()) {
					LONG billPk = pkIds.next();
					if(billPk != null) {
						// Parsing through toString lets Integer, Long or String keys all work; a
						// non-numeric key throws NumberFormatException.
						Long billId = Long.parseLong(billPk.toString());
						List<Long> billIds = Collections.singletonList(billId);
						// Schemes are queried one id at a time, so only one model is built per
						// step.
						Map<Long, EventDispatchScheme> evtDisSchemeModels = FahQueryEvtDisScheModelUtil.getEvtDisScheModelInfo(billIds);
						EventDispatchScheme evtDispatchScheme = evtDisSchemeModels.get(billId);
						if(evtDispatchScheme != null) {
							// Entry name example: id 1001 with number DS01 gives 1001-DS01.json,
							// placed under the path the migrate-data enum constant builds; the
							// scheme name becomes the entry comment.
							String fileName = evtDispatchScheme.getId() + "-" + evtDispatchScheme.getNumber() + ".json";
							zipParameter.setFileNameInZip(MigrateDataTypeEnum.Migrate_Data.buildFilePath(fileName));
							zipParameter.setFileComment(evtDispatchScheme.getName());
							buffer.setKey(evtDispatchScheme);
							return buffer;
						}
					}
				}
				// Reached only when every remaining key was null or had no stored scheme.
				return null;
			}
		};
	}

	@Override
	public EventDispatchScheme parseFromMigrateFile(Integer dataVersion, FileHeader fileHeader, InputStream inputStream) {
		// A missing stream or empty content yields null rather than an exception, so such entries
		// produce no scheme.
		if (inputStream == null) {
			return null;
		}
		String fileBuffer = IOUtils.readFully(inputStream);
		if (StringUtils.isEmpty(fileBuffer)) {
			return null;
		}
		// Deserializes the whole JSON text into the scheme model. The log call below prints each
		// child collection's size, or the word null when the collection is absent, which shows
		// what the file carried.
		EventDispatchScheme scheme = FahSerializeHelper.getInstance().parse(fileBuffer, EventDispatchScheme.class);
		// 调试日志：检查反序列化后的数据
		if (scheme != null) {
			logger.info("parseFromMigrateFile: number={}, eventDisRuleDetails={}, usableOrgs={}, valueSettings={}, condValueIdToNumberMap={}",
					scheme.getNumber(),
					scheme.getEventDisRuleDetails() != null ? scheme.getEventDisRuleDetails().size() : "null",
					scheme.getUsableOrgs() != null ? scheme.getUsableOrgs().size() : "null",
					scheme.getValueSettings() != null ? scheme.getValueSettings().size() : "null",
					scheme.getCondValueIdToNumberMap() != null ? scheme.getCondValueIdToNumberMap().size() : "null");
		}
		return scheme;
	}

	/**
	 * Imports one scheme. Two checks return at once with a one-message Error tuple: an
	 * unregistered source bill, and another enabled scheme with the same org and source bill. A
	 * missing user, org or event rule, or no usable org left, goes into errorMsg and blocks the
	 * save. Unknown usable or detail orgs and org conflicts only drop those entries and become
	 * warnings. The returned value list is errorMsg itself, so everything appended to it is
	 * reported.
	 */
	@Override
	public PairTuple<LogLevelEnum, List<String>> processMigrationData(EventDispatchScheme evtDispatchSchemeData,
			BaseBackgroundTaskContext<Object> baseBackgroundTaskContext, Object... objects) {
		if (evtDispatchSchemeData == null) {
			return null;
		}

		String dispatchNumber = evtDispatchSchemeData.getNumber();

		// The result starts at Info with the error list as its value; warnings are kept apart
		// until the end.
		PairTuple<LogLevelEnum, List<String>> result = new PairTuple<>(LogLevelEnum.Info, new LinkedList<>());
		List<String> errorMsg = result.getValue();
		List<String> warnMessages = new LinkedList<>();

		// 校验 number 是否重复,重复则更新
		DynamicObject existingScheme = QueryServiceHelper.queryOne("fah_evt_dispatch_scheme", "id",
				new QFilter("number", "=", dispatchNumber).toArray());
		// A scheme with the same number in the target turns the import into an update: its id is
		// excluded from the uniqueness checks below and reused when saving.
		Long existingSchemeId = existingScheme != null ? existingScheme.getLong("id") : null;

		DynamicObjectCollection regBillCollection = QueryServiceHelper.query("fah_regbill",
				"srcbilltype,keyfieldentry.srcbilldatefieldnum",
				new QFilter("srcbilltype", "=", evtDispatchSchemeData.getSrcBillType()).toArray());
		// The source bill type needs at least one registration row; without one nothing else is
		// checked and only this error is returned.
		if (null == regBillCollection || regBillCollection.isEmpty()) {
			return new PairTuple<>(LogLevelEnum.Error, Collections.singletonList(ResManager.loadKDString(
					"事件分流规则（编码：%1$s）的来源单据（编码：%2$s）未注册，请检查单据接入注册。",
					"EvtDisScheRuleZipMigrationHandler_1", "fi-ai-business",
					new Object[] { dispatchNumber, evtDispatchSchemeData.getSrcBillType() })));
		}

		// Holds local ids resolved by number under the keys creator, modifier, org, billUseOrg_
		// plus org number, detailUseOrg_ plus org number, detailEvtRule_ plus rule number, and
		// exportOrg_ plus source org id. The
		// save step and the org-id mapping read it by the same keys.
		Map<String, Long> basePropNumberMap = new HashMap<String, Long>(16);
		String creatorNumber = evtDispatchSchemeData.getCreator();
		// An empty creator number is skipped. A number with no matching user records an error, but
		// checking goes on so that all problems are reported together.
		if (StringUtils.isNotEmpty(creatorNumber)) {
			DynamicObject creator = QueryServiceHelper.queryOne("bos_user", "id",
					new QFilter("number", "=", creatorNumber).toArray());
			if (creator == null) {
				String msg = ResManager.loadKDString(
						"事件分流规则（编码：%1$s）的创建人员（工号：%2$s）在系统中不存在，请检查人员信息与迁出环境是否一致。",
						"EvtDisScheRuleZipMigrationHandler_2", "fi-ai-business", new Object[] { dispatchNumber, creatorNumber });
				errorMsg.add(msg);
			} else {
				basePropNumberMap.put("creator", creator.getLong("id"));
			}
		}

		String modifierNumber = evtDispatchSchemeData.getModifier();
		// Same handling as the creator, stored under the modifier key.
		if (StringUtils.isNotEmpty(modifierNumber)) {
			DynamicObject modifier = QueryServiceHelper.queryOne("bos_user", "id",
					new QFilter("number", "=", modifierNumber).toArray());
			if (modifier == null) {
				String msg = ResManager.loadKDString(
						"事件分流规则（编码：%1$s）的修改人员（工号：%2$s）在系统中不存在，请检查人员信息与迁出环境是否一致。",
						"EvtDisScheRuleZipMigrationHandler_3", "fi-ai-business", new Object[] { dispatchNumber, modifierNumber });
				errorMsg.add(msg);
			} else {
				basePropNumberMap.put("modifier", modifier.getLong("id"));
			}
		}

		String orgNumber = evtDispatchSchemeData.getOrgNumber();
		// The owning org is resolved the same way; its id, when found, drives the uniqueness check
		// that follows.
		if (StringUtils.isNotEmpty(orgNumber)) {
			DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id",
					new QFilter("number", "=", orgNumber).toArray());
			if (org == null) {
				String msg = ResManager.loadKDString(
						"事件分流规则（编码：%1$s）的创建组织（编码：%2$s）在系统中不存在，请检查组织信息与迁出环境是否一致。",
						"EvtDisScheRuleZipMigrationHandler_4", "fi-ai-business", new Object[] { dispatchNumber, orgNumber });
				errorMsg.add(msg);
			} else {
				basePropNumberMap.put("org", org.getLong("id"));
			}
		}

		// 创建组织 + 来源单据唯一校验：同组织下同来源单据只能有一条已启用的分流规则
		Long orgId = basePropNumberMap.get("org");
		// Runs only when the owning org resolved. The import is rejected if another enabled scheme
		// has the same org and the same group (the source bill type). In update mode the scheme
		// being replaced is excluded, so re-importing it does not clash with itself.
		if (orgId != null) {
			QFilter qFilter = new QFilter("org", "=", orgId);
			qFilter.and("group", "=", evtDispatchSchemeData.getSrcBillType());
			qFilter.and("enable", "=", "1");
			// 更新场景：排除自身
			if (existingSchemeId != null) {
				qFilter.and("id", "!=", existingSchemeId);
			}
			boolean exists = QueryServiceHelper.exists("fah_evt_dispatch_scheme",
					new QFilter[] { qFilter });
			if (exists) {
				return new PairTuple<>(LogLevelEnum.Error, Collections.singletonList(
						ResManager.loadKDString(
								"组织（编码：%1$s）,已存在来源单据（编码：%2$s）的事件分流规则。",
								"EvtDisScheRuleZipMigrationHandler_5", "fi-ai-business",
								new Object[] { orgNumber, evtDispatchSchemeData.getSrcBillType() })));
			}
		}

		// 1- 适用组织
		List<MappingValueTypeOrg> usableOrgs = evtDispatchSchemeData.getUsableOrgs();
		// Numbers of usable orgs that are missing locally. Those entries are later removed from
		// the model's own list, so later steps never see them.
		Set<String> skipOrgNumbers = new HashSet<>();
		if(usableOrgs != null && !usableOrgs.isEmpty()) {
			// Deduplicated by number, so repeated entries cost one query term and one lookup. An
			// empty number is skipped in the loop without a warning.
			Set<String> usableOrgNumbers = usableOrgs.stream().map(AbstractBasePropModelCfg::getNumber).collect(Collectors.toSet());
			DynamicObjectCollection usableOrgObjs = QueryServiceHelper.query("bos_org", "id,number", new QFilter("number", "in", usableOrgNumbers).toArray());
			if(usableOrgObjs != null && !usableOrgObjs.isEmpty()) {
				for (String number : usableOrgNumbers) {
					if (StringUtils.isEmpty(number)) {
						continue;
					}
					// Linear scan of the query result for each number, so the cost grows with the
					// product of both sizes.
					Optional<DynamicObject> first = usableOrgObjs.stream().filter(obj -> number.equals(obj.getString("number"))).findFirst();
					if(!first.isPresent()) {
						String msg = ResManager.loadKDString("事件分流规则（编码：%1$s）的适用组织（编码：%2$s）在系统中不存在，导入时将跳过。","EvtDisScheRuleZipMigrationHandler_6",
								"fi-ai-business",new Object[] {dispatchNumber, number});
						warnMessages.add(msg);
						skipOrgNumbers.add(number);
						continue;
					}
					DynamicObject userOrg = first.get();
					basePropNumberMap.put("billUseOrg_"+number,userOrg.getLong("id"));
				}
			}else {
				// When the query returns nothing, every listed number goes into one warning joined
				// with commas, for example A,B, and all of them are skipped.
				Object[] NumberArray = usableOrgNumbers.toArray();
				String numberStr = StringUtils.join(NumberArray,",");
				String msg = ResManager.loadKDString("事件分流规则（编码：%1$s）的适用组织（编码：%2$s）在系统中不存在，导入时将跳过。","EvtDisScheRuleZipMigrationHandler_6",
						"fi-ai-business",new Object[] {dispatchNumber, numberStr});
				warnMessages.add(msg);
				skipOrgNumbers.addAll(usableOrgNumbers);
			}
			if (!skipOrgNumbers.isEmpty()) {
				// removeIf changes the imported model's list in place; null entries and entries
				// without a number are dropped here as well.
				usableOrgs.removeIf(org ->
						org == null
								|| StringUtils.isEmpty(org.getNumber())
								|| skipOrgNumbers.contains(org.getNumber()));
			}
		}

		// 2- 唯一性校验：同一组织不能出现在多条启用的分流规则中
		if(usableOrgs != null && !usableOrgs.isEmpty()){
			// Maps the remaining usable orgs back to local ids through the billUseOrg_ keys; an
			// entry whose number never resolved adds nothing.
			List<Long> usableOrgIds = usableOrgs.stream()
					.map(AbstractBasePropModelCfg::getNumber)
					.map(n -> basePropNumberMap.get("billUseOrg_" + n))
					.filter(Objects::nonNull)
					.collect(Collectors.toList());
			if (!usableOrgIds.isEmpty()) {
				// 查询相同单据类型下的其他已启用分流规则
				QFilter schemeFilter = new QFilter("group", "=", evtDispatchSchemeData.getSrcBillType());
				schemeFilter.and("enable", "=", "1");
				if (existingSchemeId != null) {
					schemeFilter.and("id", "!=", existingSchemeId);
				}
				DynamicObjectCollection otherSchemes =
						QueryServiceHelper.query("fah_evt_dispatch_scheme", "id,number", new QFilter[]{schemeFilter});
				if (otherSchemes != null && !otherSchemes.isEmpty()) {
					List<Long> otherSchemeIds = otherSchemes.stream()
							.map(o -> o.getLong("id")).collect(Collectors.toList());
					// 查询这些规则的适用组织明细
					DynamicObjectCollection dupOrgs = QueryServiceHelper.query("fah_valmap_type_org",
							"maptype,ownorg.number",
							new QFilter("maptype", "in", otherSchemeIds)
									.and("ownorg", "in", usableOrgIds).toArray());
					if (dupOrgs != null && !dupOrgs.isEmpty()) {
						// Any overlap removes the clashing orgs from this import and records a
						// warning naming them and the schemes that already use them. For example,
						// if org O1 is already used by scheme DS02, O1 is dropped and the other
						// orgs stay.
						Set<String> dupOrgNumbers = dupOrgs.stream()
								.map(o -> o.getString("ownorg.number"))
								.collect(Collectors.toSet());
						Set<Long> conflictSchemeIds = dupOrgs.stream()
								.map(o -> o.getLong("maptype"))
								.collect(Collectors.toSet());
						Set<String> conflictSchemeNumbers = otherSchemes.stream()
								.filter(o -> conflictSchemeIds.contains(o.getLong("id")))
								.map(o -> o.getString("number"))
								.collect(Collectors.toSet());
						String dupOrgStr = String.join(",", dupOrgNumbers);
						String conflictSchemeStr = String.join(",", conflictSchemeNumbers);
						String msg = ResManager.loadKDString(
								"事件分流规则（编码：%1$s）的适用组织（编码：%2$s）已适用于分流规则（编码：%3$s）中，不能再设为适用组织。",
								"EvtDisScheRuleZipMigrationHandler_9", "fi-ai-business",
								new Object[]{dispatchNumber, dupOrgStr, conflictSchemeStr});
						usableOrgs.removeIf(org ->
								org == null
										|| StringUtils.isEmpty(org.getNumber())
										|| dupOrgNumbers.contains(org.getNumber()));
						warnMessages.add(msg);
					}
				}
			}
		}
		// Covers a null list, an empty list, and a list emptied by the two filters above. Unlike
		// the skips, this is an error and blocks saving.
		if(CollectionUtils.isEmpty(usableOrgs)){
			String msg = ResManager.loadKDString("事件分流规则（编码：%1$s）的没有一条符合条件的适用组织。",
					"EvtDisScheRuleZipMigrationHandler_10","fi-ai-business",new Object[]{dispatchNumber});
			errorMsg.add(msg);
		}
		List<EventDispatchRuleData> eventDisRuleDetails = evtDispatchSchemeData.getEventDisRuleDetails();
		if (eventDisRuleDetails != null && !eventDisRuleDetails.isEmpty()) {
			// Detail rows carry their own org number. A missing org drops only that row with a
			// warning, whereas the event rules below must all exist.
			Set<String> useOrgNumbers = eventDisRuleDetails.stream().map(EventDispatchRuleData::getOrgNumber)
					.collect(Collectors.toSet());
			DynamicObjectCollection usableOrgObjs = QueryServiceHelper.query("bos_org", "id,number",
					new QFilter("number", "in", useOrgNumbers).toArray());
			// 分流规则明细的适用组织不存在时只跳过该明细行，不报错退出（提示+跳过模式）
			Set<String> notExistingDetailOrgNumbers = new HashSet<>();
			if(usableOrgObjs != null && !usableOrgObjs.isEmpty()) {
				for (String useOrgNumber : useOrgNumbers) {
					Optional<DynamicObject> first = usableOrgObjs.stream().filter(obj -> StringUtils.equals(useOrgNumber, obj.getString("number"))).findFirst();
					if(!first.isPresent()) {
						String msg = ResManager.loadKDString("事件分流规则（编码：%1$s）,分流规则明细的适用组织（编码：%2$s）在系统中不存在，导入时将跳过。",
								"EvtDisScheRuleZipMigrationHandler_7","fi-ai-business",new Object[] {dispatchNumber, useOrgNumber});
						warnMessages.add(msg);
						notExistingDetailOrgNumbers.add(useOrgNumber);
						continue;
					}
					DynamicObject userOrg = first.get();
					basePropNumberMap.put("detailUseOrg_"+useOrgNumber,userOrg.getLong("id"));
				}
			}else {
				Object[] NumberArray = useOrgNumbers.toArray();
				String numberStr = StringUtils.join(NumberArray,",");
				String msg = ResManager.loadKDString("事件分流规则（编码：%1$s）,分流规则明细的适用组织（编码：%2$s）在系统中不存在，导入时将跳过。",
						"EvtDisScheRuleZipMigrationHandler_7","fi-ai-business",new Object[] {dispatchNumber, numberStr});
				warnMessages.add(msg);
				notExistingDetailOrgNumbers.addAll(useOrgNumbers);
			}
			// 移除不存在于当前环境的适用组织对应的分流规则明细行
			if (!notExistingDetailOrgNumbers.isEmpty()) {
				eventDisRuleDetails.removeIf(detail ->
						detail == null
								|| StringUtils.isEmpty(detail.getOrgNumber())
								|| notExistingDetailOrgNumbers.contains(detail.getOrgNumber()));
			}
			// Collects every target event generation rule number from the groups of the remaining
			// rows; a row without a group is allowed and adds nothing.
			Set<String> targetEvtGenRuleNumbers = new HashSet<>();
			for (EventDispatchRuleData eventDisRuleDetail : eventDisRuleDetails) {
				// 事件规则是可为null
				EventGenRuleGrp evtGenRuleGrp = eventDisRuleDetail.getEventGenRuleGrp();
				if (evtGenRuleGrp != null) {
					List<String> targetEvtGenRuleNumbers1 = evtGenRuleGrp.getTargetEvtGenRuleNumbers();
					if (targetEvtGenRuleNumbers1 != null &&  !targetEvtGenRuleNumbers1.isEmpty()) {
						targetEvtGenRuleNumbers.addAll(evtGenRuleGrp.getTargetEvtGenRuleNumbers());
					}
				}
			}
			if(targetEvtGenRuleNumbers.size() > 0) {
				// Every number must exist locally. Found ids are stored as detailEvtRule_ plus the
				// number for the group entries, and each missing number becomes an error.
				DynamicObjectCollection evtRules = QueryServiceHelper.query("fah_evt_gen_rule", "id,number", new QFilter("number", "in", targetEvtGenRuleNumbers).toArray());
				if(evtRules != null && !evtRules.isEmpty()) {
					for (String targetEvtGenRuleNumber : targetEvtGenRuleNumbers) {
						Optional<DynamicObject> first = evtRules.stream().filter(obj -> StringUtils.equals(targetEvtGenRuleNumber, obj.getString("number"))).findFirst();
						if(!first.isPresent()) {
							String msg = ResManager.loadKDString("事件分流规则（编码：%1$s）,分流规则明细的事件规则（编码：%2$s）在系统中不存在，请检查事件规则信息与迁出环境是否一致。",
									"EvtDisScheRuleZipMigrationHandler_8",
									"fi-ai-business", new Object[] { dispatchNumber, targetEvtGenRuleNumber });
							errorMsg.add(msg);
							continue;
						}
						DynamicObject targetEvtGenRule = first.get();
						basePropNumberMap.put("detailEvtRule_"+targetEvtGenRuleNumber,targetEvtGenRule.getLong("id"));
					}
				}else {
					// An empty query result means none of the numbers exist, so all of them go
					// into one error.
					Object[] NumberArray = targetEvtGenRuleNumbers.toArray();
					String numberStr = StringUtils.join(NumberArray,",");
					String msg = ResManager.loadKDString("事件分流规则（编码：%1$s）,分流规则明细的事件规则（编码：%2$s）在系统中不存在，请检查事件规则信息与迁出环境是否一致。",
							"EvtDisScheRuleZipMigrationHandler_8",
							"fi-ai-business", new Object[] { dispatchNumber, numberStr });
					errorMsg.add(msg);
				}
			}
		}
		// The save path runs only when there are no errors, and the order matters. Condition value
		// ids are remapped first, then ids are assigned, then the objects are saved, because the
		// save reads the ids set by the replace step.
		if (errorMsg.isEmpty()) {
			// 条件取值配置：按编码将迁出环境的条件取值ID映射为本地ID
			processConditionValueSettings(evtDispatchSchemeData);
			// Source org ids are mapped while the model still carries them.
			buildExportOrgIdToLocalOrgIdMap(evtDispatchSchemeData, basePropNumberMap)
					.forEach((exportId, localId) -> basePropNumberMap.put("exportOrg_" + exportId, localId));
			// 更新场景：重写所有ID为复用原有ID
			if (existingSchemeId != null) {
				replaceNewIdWithExisting(evtDispatchSchemeData, existingSchemeId);
			} else {
				replaceNewId(evtDispatchSchemeData);
			}
			saveImportEvtDisScheRule(evtDispatchSchemeData, basePropNumberMap, existingSchemeId);
			// 存在被跳过的数据时，将提示信息一并返回给用户
			if(!warnMessages.isEmpty()){
				// After a successful save, skipped data still sets the level to Error and appends
				// the warnings, so the user sees what was left out.
				result.setKey(LogLevelEnum.Error);
				errorMsg.addAll(warnMessages);
			}
		} else {
			// Nothing has been written in this branch; the collected messages are returned as
			// errors.
			result.setKey(LogLevelEnum.Error);
		}
		return result;
	}

	/**
	 * Gives the scheme a fresh id, also used as master id, and passes it on to detail rows,
	 * generation rule groups and usable-org rows. Every group object is rewritten; the first one
	 * seen for an old group id gets a new id, and later rows with that old id reuse it. For example, rows R1
	 * and R2 with group id 7: R1 creates new id N, and R2 finds 7 mapped to N. A row without a
	 * group still gets its own dispGrp id.
	 */
	protected void replaceNewId(EventDispatchScheme evtDispatchSchemeData) {
		Long newId = DB.genLongId("fah_evt_dispatch_scheme");
		evtDispatchSchemeData.setId(newId);
		evtDispatchSchemeData.setMasterId(newId);
		if (evtDispatchSchemeData.getEventDisRuleDetails() != null) {
			Map<Long, Long> oldGrpIdToNewGrpIdMap = new HashMap<>(16);
			for (EventDispatchRuleData eventDisRuleDetail : evtDispatchSchemeData.getEventDisRuleDetails()) {
				Long newRuleId = DB.genLongId("fah_evt_dispatch_scheme");
				eventDisRuleDetail.setDispatchId(newId);
				eventDisRuleDetail.setId(newRuleId);
				EventGenRuleGrp eventGenRuleGrp = eventDisRuleDetail.getEventGenRuleGrp();
				if (eventGenRuleGrp != null) {
					Long oldGrpId = eventGenRuleGrp.getId();
					Long newGenRuleGrpId = oldGrpIdToNewGrpIdMap.get(oldGrpId);
					if (newGenRuleGrpId == null) {
						newGenRuleGrpId = DB.genLongId("fah_evt_dispatch_scheme");
						oldGrpIdToNewGrpIdMap.put(oldGrpId, newGenRuleGrpId);
					}
					eventGenRuleGrp.setDispatchId(newId);
					eventGenRuleGrp.setId(newGenRuleGrpId);
					eventDisRuleDetail.setDispGrp(newGenRuleGrpId);
				} else {
					Long newGenRuleGrpId = DB.genLongId("fah_evt_dispatch_scheme");
					eventDisRuleDetail.setDispGrp(newGenRuleGrpId);
				}

			}
		}
		// 适用组织id
		if (evtDispatchSchemeData.getUsableOrgs() != null) {
			for (MappingValueTypeOrg usableOrg : evtDispatchSchemeData.getUsableOrgs()) {
				Long newUsableOrgId = DB.genLongId("fah_evt_dispatch_scheme");
				usableOrg.setId(newUsableOrgId);
				usableOrg.setMaptype(newId);
			}
		}
	}

	// 更新场景：将导入数据的所有ID替换为已有记录的ID
	protected void replaceNewIdWithExisting(EventDispatchScheme evtDispatchSchemeData, Long existingId) {
		// Same remapping as replaceNewId, except the scheme keeps the existing target id. Child
		// rows still get fresh ids, because deleteExistingScheme removes the old child rows before
		// the save.
		evtDispatchSchemeData.setId(existingId);
		evtDispatchSchemeData.setMasterId(existingId);
		if (evtDispatchSchemeData.getEventDisRuleDetails() != null) {
			Map<Long, Long> oldGrpIdToNewGrpIdMap = new HashMap<>(16);
			for (EventDispatchRuleData eventDisRuleDetail : evtDispatchSchemeData.getEventDisRuleDetails()) {
				Long newRuleId = DB.genLongId("fah_evt_dispatch_scheme");
				eventDisRuleDetail.setDispatchId(existingId);
				eventDisRuleDetail.setId(newRuleId);
				EventGenRuleGrp eventGenRuleGrp = eventDisRuleDetail.getEventGenRuleGrp();
				if (eventGenRuleGrp != null) {
					Long oldGrpId = eventGenRuleGrp.getId();
					Long newGenRuleGrpId = oldGrpIdToNewGrpIdMap.get(oldGrpId);
					if (newGenRuleGrpId == null) {
						newGenRuleGrpId = DB.genLongId("fah_evt_dispatch_scheme");
						oldGrpIdToNewGrpIdMap.put(oldGrpId, newGenRuleGrpId);
					}
					eventGenRuleGrp.setDispatchId(existingId);
					eventGenRuleGrp.setId(newGenRuleGrpId);
					eventDisRuleDetail.setDispGrp(newGenRuleGrpId);
				} else {
					Long newGenRuleGrpId = DB.genLongId("fah_evt_dispatch_scheme");
					eventDisRuleDetail.setDispGrp(newGenRuleGrpId);
				}

			}
		}
		// 适用组织id
		if (evtDispatchSchemeData.getUsableOrgs() != null) {
			for (MappingValueTypeOrg usableOrg : evtDispatchSchemeData.getUsableOrgs()) {
				Long newUsableOrgId = DB.genLongId("fah_evt_dispatch_scheme");
				usableOrg.setId(newUsableOrgId);
				usableOrg.setMaptype(existingId);
			}
		}
	}

	// 更新场景：删除已有分流规则及其关联数据
	private void deleteExistingScheme(Long existingSchemeId) {
		// Removes child rows before the scheme itself: usable-org rows by maptype, then condition
		// rows, generation rule groups and detail rows by dispatchid. It is called only inside the
		// save transaction, so a later save failure rolls these deletes back too.
		DeleteServiceHelper.delete("fah_valmap_type_org",
				new QFilter("maptype", "=", existingSchemeId).toArray());
		DeleteServiceHelper.delete("fah_evt_disp_rule_cond",
				new QFilter("dispatchid", "=", existingSchemeId).toArray());
		DeleteServiceHelper.delete("fah_evt_disp_en",
				new QFilter("dispatchid", "=", existingSchemeId).toArray());
		DeleteServiceHelper.delete("fah_evt_disp_rule",
				new QFilter("dispatchid", "=", existingSchemeId).toArray());
		DeleteServiceHelper.delete("fah_evt_dispatch_scheme",
				new QFilter("id", "=", existingSchemeId).toArray());
	}

	/**
	 * 处理条件取值配置数据匹配。valueSettings中存储的是迁出环境的条件取值ID，
	 * 导入时通过condValueIdToNumberMap找到编码，在本地环境按编码查找ID，
	 * 将valueSettings中的条件取值ID替换为本地对应的ID。
	 */
	private void processConditionValueSettings(EventDispatchScheme evtDispatchSchemeData) {
		// valueSettings maps value zone to a map of org id to condition setting id, all from the
		// source environment. Condition ids are translated by number: source id to number through
		// condValueIdToNumberMap, then number to local id through a query. Example: source id 55
		// with number C01, local C01 has id 88, so 55 becomes 88. An id with no local match is
		// kept unchanged. Org keys are not touched here; they are mapped during the save.
		Map<Long, String> condValueIdToNumberMap = evtDispatchSchemeData.getCondValueIdToNumberMap();
		if (condValueIdToNumberMap == null || condValueIdToNumberMap.isEmpty()) {
			return;
		}

		// 收集所有需要查找的条件取值编码
		Set<String> exportCondValueNumbers = new HashSet<>(condValueIdToNumberMap.values());
		if (exportCondValueNumbers.isEmpty()) {
			return;
		}

		// 批量查询本地环境中对应编码的条件取值配置
		DynamicObjectCollection localCondValues = QueryServiceHelper.query("fah_condition_setting", "id,number",
				new QFilter("number", "in", exportCondValueNumbers).toArray());

		// 建立编码 -> 本地ID的映射
		Map<String, Long> localNumberToIdMap = new HashMap<>(16);
		if (localCondValues != null) {
			for (DynamicObject condValue : localCondValues) {
				// If a number appears on several local rows, the last row read wins.
				localNumberToIdMap.put(condValue.getString("number"), condValue.getLong("id"));
			}
		}

		// 建立导出环境ID -> 本地ID的映射
		Map<Long, Long> exportIdToLocalIdMap = new HashMap<>(condValueIdToNumberMap.size());
		for (Map.Entry<Long, String> entry : condValueIdToNumberMap.entrySet()) {
			Long exportId = entry.getKey();
			String number = entry.getValue();
			Long localId = localNumberToIdMap.get(number);
			if (localId != null) {
				exportIdToLocalIdMap.put(exportId, localId);
			}
		}

		// When no number matched locally there is nothing to replace, and the settings stay as
		// exported.
		if (exportIdToLocalIdMap.isEmpty()) {
			return;
		}

		Map<String, Map<Long, Long>> valueSettings = evtDispatchSchemeData.getValueSettings();
		if (valueSettings == null || valueSettings.isEmpty()) {
			return;
		}

		// 替换valueSettings中的条件取值ID为本地ID
		Map<String, Map<Long, Long>> newValueSettings = new HashMap<>(valueSettings.size());
		for (Map.Entry<String, Map<Long, Long>> vsEntry : valueSettings.entrySet()) {
			String valueZone = vsEntry.getKey();
			Map<Long, Long> orgToCondIdMap = vsEntry.getValue();
			if (orgToCondIdMap == null) {
				newValueSettings.put(valueZone, orgToCondIdMap);
				continue;
			}
			Map<Long, Long> newOrgToCondIdMap = new HashMap<>(orgToCondIdMap.size());
			for (Map.Entry<Long, Long> orgEntry : orgToCondIdMap.entrySet()) {
				Long orgId = orgEntry.getKey();
				Long exportCondId = orgEntry.getValue();
				Long localCondId = exportIdToLocalIdMap.get(exportCondId);
				// 如果本地找到对应条件取值，使用本地ID；否则保持原ID
				newOrgToCondIdMap.put(orgId, localCondId != null ? localCondId : exportCondId);
			}
			newValueSettings.put(valueZone, newOrgToCondIdMap);
		}

		evtDispatchSchemeData.setValueSettings(newValueSettings);
	}

	/**
	 * 构建导出环境组织ID -> 本地组织ID的映射，用于条件取值数据匹配。
	 * 从basePropNumberMap中取映射关系：
	 *   - detailUseOrg_（eventDisRuleDetails的org）
	 *   - billUseOrg_（usableOrgs的id）
	 * 仅记录编码在本地环境存在的组织映射。
	 */
	private Map<Long, Long> buildExportOrgIdToLocalOrgIdMap(EventDispatchScheme evtDispatchSchemeData,
			Map<String, Long> basePropNumberMap) {
		// Keys are the org ids the model entries carry when this runs; values are local ids looked
		// up by number in basePropNumberMap. Detail rows are read first, so when the same id
		// appears in both lists the detail row's mapping is kept. Null or zero ids and empty
		// numbers are skipped.
		Map<Long, Long> exportOrgIdToLocalOrgIdMap = new HashMap<>(16);

		// 从 eventDisRuleDetails 的 org / orgNumber 构建映射
		List<EventDispatchRuleData> eventDisRuleDetails = evtDispatchSchemeData.getEventDisRuleDetails();
		if (eventDisRuleDetails != null) {
			for (EventDispatchRuleData ruleData : eventDisRuleDetails) {
				Long exportOrgId = ruleData.getOrgId();
				String orgNumber = ruleData.getOrgNumber();
				if (exportOrgId == null || exportOrgId == 0L || StringUtils.isEmpty(orgNumber)) {
					continue;
				}
				Long localOrgId = basePropNumberMap.get("detailUseOrg_" + orgNumber);
				if (localOrgId != null) {
					exportOrgIdToLocalOrgIdMap.put(exportOrgId, localOrgId);
				}
			}
		}

		// 从 usableOrgs 的 id 构建映射
		List<MappingValueTypeOrg> usableOrgs = evtDispatchSchemeData.getUsableOrgs();
		if (usableOrgs != null) {
			for (MappingValueTypeOrg usableOrg : usableOrgs) {
				Long exportOrgId = usableOrg.getId();
				String orgNumber = usableOrg.getNumber();
				if (exportOrgId == null || exportOrgId == 0L || StringUtils.isEmpty(orgNumber)) {
					continue;
				}
				// 避免覆盖已有映射
				if (!exportOrgIdToLocalOrgIdMap.containsKey(exportOrgId)) {
					Long localOrgId = basePropNumberMap.get("billUseOrg_" + orgNumber);
					if (localOrgId != null) {
						exportOrgIdToLocalOrgIdMap.put(exportOrgId, localOrgId);
					}
				}
			}
		}

		return exportOrgIdToLocalOrgIdMap;
	}

	/**
	 * Builds all dynamic objects in memory first, then writes them in one new transaction in this
	 * order: delete the old scheme (update mode), then the scheme, usable orgs, generation rule
	 * groups, detail rows and condition rows. Any exception marks the transaction for rollback and
	 * is rethrown, so the caller sees the failure and none of these writes are kept.
	 */
	private void saveImportEvtDisScheRule(EventDispatchScheme evtDispatchSchemeData,
			Map<String, Long> basePropNumberMap, Long existingSchemeId) {
		DynamicObject evtDispatchScheme = BusinessDataServiceHelper.newDynamicObject("fah_evt_dispatch_scheme");
		evtDispatchScheme.set("id", evtDispatchSchemeData.getId());
		evtDispatchScheme.set("number", evtDispatchSchemeData.getNumber());
		// The name is rebuilt from the serialized multi-language text, so every locale it holds is
		// kept.
		OrmLocaleValue multiLangName = FahSerializeHelper.getInstance()
				.parseOrmLocaleValue(evtDispatchSchemeData.getMultiLangName());
		evtDispatchScheme.set("name", multiLangName);
		// Org, creator and modifier are set only when they resolved; timestamps, status, check
		// fields and the enable flag are copied as exported.
		Long orgId = basePropNumberMap.get("org");
		if (orgId != null) {
			evtDispatchScheme.set("org", orgId);
		}
		evtDispatchScheme.set("group", evtDispatchSchemeData.getSrcBillType());
		Long creator = basePropNumberMap.get("creator");
		if (creator != null) {
			evtDispatchScheme.set("creator", creator);
		}
		Long modifier = basePropNumberMap.get("modifier");
		if (modifier != null) {
			evtDispatchScheme.set("modifier", modifier);
		}
		evtDispatchScheme.set("createtime", evtDispatchSchemeData.getCreateTime());
		evtDispatchScheme.set("modifytime", evtDispatchSchemeData.getModifyTime());
		evtDispatchScheme.set("masterid", evtDispatchSchemeData.getMasterId());
		evtDispatchScheme.set("enable", evtDispatchSchemeData.getEnable());
		evtDispatchScheme.set("description", evtDispatchSchemeData.getDescription());
		evtDispatchScheme.set("status", evtDispatchSchemeData.getStatus());
		evtDispatchScheme.set("checkstatus", evtDispatchSchemeData.getCheckStatus());
		evtDispatchScheme.set("lastchecktime", evtDispatchSchemeData.getLastCheckTime());
		evtDispatchScheme.set("issystem", evtDispatchSchemeData.isSystem());
		DispatchZoneFieldSettingInfo zoneFieldSettingInfo = evtDispatchSchemeData.getZoneFieldSettingInfo();
		if (zoneFieldSettingInfo != null) {
			// Zone field settings are stored in one column as a JSON string.
			evtDispatchScheme.set("fieldsetting", FahSerializeHelper.toJsonString(zoneFieldSettingInfo));
		}

		// 适用组织
		List<DynamicObject> billValMapTypeOrgs = new ArrayList<>();
		List<MappingValueTypeOrg> usableOrgs = evtDispatchSchemeData.getUsableOrgs();
		if(usableOrgs != null && !usableOrgs.isEmpty()){
			for (MappingValueTypeOrg usableOrg : usableOrgs) {
				DynamicObject billValMapTypeOrg = BusinessDataServiceHelper.newDynamicObject("fah_valmap_type_org");

				// maptype is the scheme id set by the id replacement step, and ownorg points at
				// the local org resolved by number.
				billValMapTypeOrg.set("maptype", usableOrg.getMaptype());
				billValMapTypeOrg.set("iscustom", usableOrg.isCustom());
				billValMapTypeOrg.set("description", usableOrg.getDescription());
				billValMapTypeOrg.set("targetbaseprop", usableOrg.getTargetBaseProp());
				String orgNumber = usableOrg.getNumber();
				Long userOrgId = basePropNumberMap.get("billUseOrg_" + orgNumber);
				if(userOrgId != null){
					billValMapTypeOrg.set("ownorg",userOrgId);
				}
				billValMapTypeOrg.set("orgtype", usableOrg.getOrgtype());
				billValMapTypeOrgs.add(billValMapTypeOrg);
			}
		}
		List<DynamicObject> eventGenRuleGrps = new ArrayList<>();
		List<DynamicObject> eventDispRuleDetails = new ArrayList<>();

		List<EventDispatchRuleData> eventDisRuleDetails = evtDispatchSchemeData.getEventDisRuleDetails();
		if (eventDisRuleDetails != null && !eventDisRuleDetails.isEmpty()) {
			for (EventDispatchRuleData eventDisRuleDetail : eventDisRuleDetails) {
				// 分流规则明细
				DynamicObject eventDispatchRule = BusinessDataServiceHelper
						.newDynamicObject("fah_evt_disp_rule");
				eventDispatchRule.set("id", eventDisRuleDetail.getId());
				eventDispatchRule.set("dispatchid", eventDisRuleDetail.getDispatchId());
				eventDispatchRule.set("valuezone", eventDisRuleDetail.getValueZone());
				eventDispatchRule.set("dispgrp", eventDisRuleDetail.getDispGrp());
				eventDispatchRule.set("hashcode", eventDisRuleDetail.getHashcode());
				eventDispatchRule.set("need_gen_evt", eventDisRuleDetail.getNeedGenEvt());
				eventDispatchRule.set("enable", eventDisRuleDetail.getEnable());
				eventDispatchRule.set("effectdate", eventDisRuleDetail.getEffectDate());
				eventDispatchRule.set("expiredate", eventDisRuleDetail.getExpireDate());
				eventDispatchRule.set("serialnumber", eventDisRuleDetail.getSerialNumber());
				eventDispatchRule.set("status", eventDisRuleDetail.getStatus());
				String orgNumber = eventDisRuleDetail.getOrgNumber();
				// forgid is set only when the row's org number resolved to a local id.
				Long userOrgId = basePropNumberMap.get("detailUseOrg_" + orgNumber);
				if(userOrgId != null){
					eventDispatchRule.set("forgid",userOrgId);
				}
				eventDispatchRule.set("ftxtattr1", eventDisRuleDetail.getFtxtattr1());
				eventDispatchRule.set("ftxtattr2", eventDisRuleDetail.getFtxtattr2());
				eventDispatchRule.set("ftxtattr3", eventDisRuleDetail.getFtxtattr3());
				eventDispatchRule.set("ftxtattr4", eventDisRuleDetail.getFtxtattr4());
				eventDispatchRule.set("ftxtattr5", eventDisRuleDetail.getFtxtattr5());
				eventDispatchRule.set("ftxtattr6", eventDisRuleDetail.getFtxtattr6());
				eventDispatchRule.set("ftxtattr7", eventDisRuleDetail.getFtxtattr7());
				eventDispatchRule.set("ftxtattr8", eventDisRuleDetail.getFtxtattr8());
				eventDispatchRule.set("ftxtattr9", eventDisRuleDetail.getFtxtattr9());
				eventDispatchRule.set("ftxtattr10", eventDisRuleDetail.getFtxtattr10());
				eventDispatchRule.set("rulenote", eventDisRuleDetail.getRuleNote());
				eventDispRuleDetails.add(eventDispatchRule);
			}
			// 事件生成规则组（按ID去重）
			List<EventGenRuleGrp> ruleGrps = eventDisRuleDetails.stream()
					.map(EventDispatchRuleData::getEventGenRuleGrp)
					.filter(Objects::nonNull)
					.collect(Collectors.toMap(EventGenRuleGrp::getId, g -> g, (a, b) -> a))
					.values().stream().collect(Collectors.toList());
			if(ruleGrps.size() > 0) {
				for (EventGenRuleGrp ruleGrp : ruleGrps) {
					DynamicObject eventGenRuleGrp = BusinessDataServiceHelper.newDynamicObject("fah_evt_disp_en");
					eventGenRuleGrp.set("id", ruleGrp.getId());
					eventGenRuleGrp.set("number", ruleGrp.getNumber());
					eventGenRuleGrp.set("valuezone", ruleGrp.getValueZone());
					eventGenRuleGrp.set("dispatchid", ruleGrp.getDispatchId());
					// 事件分流表
					DynamicObjectCollection entryEntity = eventGenRuleGrp.getDynamicObjectCollection("entryentity");
					List<String> targetEvtGenRuleNumbers = ruleGrp.getTargetEvtGenRuleNumbers();
					// Each target rule number becomes an entry in the group's entryentity. A
					// number without a resolved local id is skipped, although validation already
					// blocks the save when any rule is missing.
					for (String targetEvtGenRuleNumber : targetEvtGenRuleNumbers != null
							? targetEvtGenRuleNumbers : Collections.<String>emptyList()) {
						Long evtRuleId = basePropNumberMap.get("detailEvtRule_" + targetEvtGenRuleNumber);
						if (evtRuleId == null) {
							continue;
						}
						DynamicObject entry = entryEntity.addNew();
						entry.set("evtgenrule", evtRuleId);
					}
					eventGenRuleGrps.add(eventGenRuleGrp);
				}
			}
		}

		// requiresNew opens a transaction separate from any caller transaction, and
		// try-with-resources closes it.
		try (TXHandle txHandle = TX.requiresNew()){
			try {
				// 更新场景：先删除已有分流规则及其关联数据
				if (existingSchemeId != null) {
					// Deleting first, inside the same transaction, lets the new rows reuse the
					// existing scheme id without key clashes.
					deleteExistingScheme(existingSchemeId);
				}
				// The scheme is saved before its child rows, which point at its id.
				SaveServiceHelper.save(new DynamicObject[] { evtDispatchScheme });
				if(billValMapTypeOrgs.size() > 0) {
					SaveServiceHelper.save(billValMapTypeOrgs.toArray(new DynamicObject[0]));
				}
				if(eventGenRuleGrps.size() > 0) {
					SaveServiceHelper.save(eventGenRuleGrps.toArray(new DynamicObject[0]));
				}
				if(eventDispRuleDetails.size() > 0) {
					SaveServiceHelper.save(eventDispRuleDetails.toArray(new DynamicObject[0]));
				}

				// 分流规则条件值设置：按本地组织ID写入 fah_evt_disp_rule_cond
				Map<String, Map<Long, Long>> valueSettings = evtDispatchSchemeData.getValueSettings();
				// Condition rows are built here, after the other rows are saved, and point at the
				// scheme's final id.
				if (valueSettings != null && !valueSettings.isEmpty()) {

					List<DynamicObject> condRuleList = new ArrayList<>();
					for (Map.Entry<String, Map<Long, Long>> vsEntry : valueSettings.entrySet()) {
						String valueZone = vsEntry.getKey();
						Map<Long, Long> orgToCondIdMap = vsEntry.getValue();
						if (orgToCondIdMap == null) {
							continue;
						}
						for (Map.Entry<Long, Long> orgEntry : orgToCondIdMap.entrySet()) {
							Long exportOrgId = orgEntry.getKey();
							Long condSettingId = orgEntry.getValue();
							// Entries with a null or zero org or condition id are skipped. The org
							// id is then translated through the export-to-local map, falling back
							// to the exported id when there is no mapping. For example, source org
							// 300 mapped to local 42 writes orgid 42, while an unmapped 500 writes
							// 500.
							if (exportOrgId == null || exportOrgId == 0L
									|| condSettingId == null || condSettingId == 0L) {
								continue;
							}
							// 映射为本地组织ID
							Long localOrgId = basePropNumberMap
									.getOrDefault("exportOrg_" + exportOrgId, exportOrgId);

							DynamicObject condRule = BusinessDataServiceHelper
									.newDynamicObject("fah_evt_disp_rule_cond");
							// 条件值记录使用新生成的ID
							condRule.set("id", DB.genLongId("fah_evt_disp_rule_cond"));
							// Each condition row gets a new id from its own sequence and links to
							// the scheme id assigned earlier.
							condRule.set("dispatchid", evtDispatchSchemeData.getId());
							condRule.set("orgid", localOrgId);
							condRule.set("valuezone", valueZone);
							condRule.set("valuesettingid", condSettingId);
							condRuleList.add(condRule);
						}
					}
					if (!condRuleList.isEmpty()) {
						SaveServiceHelper.save(condRuleList.toArray(new DynamicObject[0]));
					}
				}
			} catch (Exception e) {
				// Marks the transaction for rollback before rethrowing, so every delete and save
				// made in it is undone.
				txHandle.markRollback();
				throw e;
			}
		}
	}

	protected Class<EventDispatchScheme> getSerializeClass() {
		return EventDispatchScheme.class;
	}

	@Override
	public Collection<String> completeMigrationProcess(ZipFile zipFile) {
		// No follow-up work is done after a zip is processed; an empty immutable list is returned.
		return Collections.emptyList();
	}

	public String getMigrateDataCategory() {
		return migrateDataCategory;
	}

}
