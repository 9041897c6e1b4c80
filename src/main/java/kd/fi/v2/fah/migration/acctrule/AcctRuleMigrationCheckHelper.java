/*
 * Checks an accounting rule configuration being migrated between environments and rewrites its
 * references in place, replacing ids from the exporting environment with the ids they map to in
 * the importing one. dataCheck walks each accounting purpose and its AcctInfo entries. Seq 0 is
 * handled as shared header data and every other seq as a line. Each field configuration then goes
 * through dynamicFieldCheck, which applies id checks common to all value sets and then dispatches
 * on the extraction type. Two maps are shared by every step, both keyed by entity number and then
 * old id. oldIdAndNewIdMap gives the new id, and idAndNumMap gives a number used only inside error
 * messages. Failures become AcctRuleCheckError entries; a few kinds also drop the offending value
 * set.
 */
package kd.fi.v2.fah.migration.acctrule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ai.CommonAssistItem;
import kd.fi.ai.util.AiCommonFieldUtils;
import kd.fi.v2.fah.constant.enums.AcctRuleCheckFieldEnum;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcComType;
import kd.fi.v2.fah.dto.AcctRuleCheckError;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.models.event.acctrule.AcctInfo;
import kd.fi.v2.fah.models.event.acctrule.AcctPurposeCollection;
import kd.fi.v2.fah.models.event.acctrule.AcctRuleCfg;
import kd.fi.v2.fah.models.event.eventrule.ConstantValue;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetEntry;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 核算规则迁移数据校验帮助类
 **/
public class AcctRuleMigrationCheckHelper {
	/**
	 * Used only by checkBillFieldIsMissing, to record exceptions raised while reading entity
	 * metadata.
	 */
	private static final Log logger= LogFactory.getLog(AcctRuleMigrationCheckHelper.class);
	/**
	 * Returns the collected errors and mutates acctRuleCfg as a side effect. Every id that maps
	 * successfully is overwritten, so after this call the configuration mixes new ids with the old
	 * ids that failed to map.
	 */
	public static List<AcctRuleCheckError> dataCheck(AcctRuleCfg acctRuleCfg,Map<String, Map<Long, String>> idAndNumMap,Map<String,Map<Long,Long>> oldIdAndNewIdMap){
		// Starts empty, so a rule whose collections are null yields an empty list.
		List<AcctRuleCheckError> result = new ArrayList(8);
		// The collection is cast to a storage keyed by Long, with AcctPurposeCollection values; a
		// null collection skips all checks.
		BaseMutableArrayMapStorage<Long, AcctPurposeCollection> acctPurposes = (BaseMutableArrayMapStorage) acctRuleCfg.getCollections();
		if (null != acctPurposes) {
			for (Iterator iterator = acctPurposes.iterator(); iterator.hasNext(); ) {
				//核算目的集合信息
				AcctPurposeCollection acctPurpose = (AcctPurposeCollection) iterator.next();
				// 核算目的检查
				Long srcId = acctPurpose.getAcctPurposeId();
				// A null result covers several cases: no mapping for this entity, no entry for
				// this id, or an entry mapped to 0.
				Long newId = getBaseIdByOldId("fah_evt_accountpurpose", srcId, oldIdAndNewIdMap);
				// Looked up before the null test so the error message can show the purpose's
				// number; it is null when idAndNumMap has no entry.
				String acctPurposeNum = getNumberById("fah_evt_accountpurpose", srcId, idAndNumMap);
				if (null ==newId){
					//核算目的【%1$s】不存在，请检查核算目的配置是否与迁出环境一致。
					result.add(new AcctRuleCheckError( acctRuleCfg.getName(),ResManager.loadKDString("核算目的“%1$s”不存在，请检查核算目的配置是否与迁出环境一致。",
							"AcctRuleMigrationCheckHelper_0", "fi-ai-business",
							new Object[]{acctPurposeNum}),true));
					// Skipping here leaves every AcctInfo under this purpose unchecked, with its
					// old ids still in place.
					continue;
				}
				// Written back before the cache load, so the load and all later checks see the new
				// id.
				acctPurpose.setAcctPurposeId((newId));
				// Loaded only to obtain the display name used in messages; if the record is not
				// found, the purpose is skipped without adding an error.
				DynamicObject accountPurpose = BusinessDataServiceHelper.loadSingleFromCache(newId, "fah_evt_accountpurpose");
				if (null == accountPurpose){
					continue;
				}
				String accountPurposeName = accountPurpose.getString("name");
				AcctInfo[] accInfos = acctPurpose.getValues();
				for (AcctInfo accInfo : accInfos){
					// Seq 0 marks the header-level entry with merge rule, voucher type and similar
					// fields; every other seq is a voucher line.
					if (accInfo.getSeq()==0){
						checkPublicInfo(acctRuleCfg, accountPurposeName,accInfo,idAndNumMap,oldIdAndNewIdMap,result);
					} else {
						//校验行字段
						checkLineField(acctRuleCfg, accInfo, idAndNumMap, oldIdAndNewIdMap, accountPurposeName, result);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Remaps the event line type, looks up the matching line rule inside the rule's event rule,
	 * then checks each line-level field config. Field configs are looked up by the key each
	 * AcctInfo getter returns in the rule-wide getDynamicExtractFieldCfgs map.
	 */
	private static void checkLineField(AcctRuleCfg acctRuleCfg, AcctInfo accInfo, Map<String, Map<Long, String>> idAndNumMap, Map<String, Map<Long, Long>> oldIdAndNewIdMap, String accountPurposeName, List<AcctRuleCheckError> errors) {
		// 所有行字段
		// 事件行类型
		Long eventLineTypeId = accInfo.getEventLineTypeId();
		// Stays null when the line has no event line type or its id is 0.
		Long newId = null;
		if( null!= eventLineTypeId && 0!=eventLineTypeId){
			newId = getBaseIdByOldId("fah_evt_linetype", eventLineTypeId, oldIdAndNewIdMap);
			if (null == newId) {
				String ectTypeNum = getNumberById("fah_evt_linetype", eventLineTypeId, idAndNumMap);
				String errorMsg = ResManager.loadKDString("核算规则“%1$s”中核算目的“%2$s”下的事件行类型“%3$s”不存在，请检查事件行类型配置是否与迁出环境一致。",
						"AcctRuleMigrationCheckHelper_1",
						"fi-ai-business",
						new Object[]{acctRuleCfg.getName(), accountPurposeName, ectTypeNum});
				AcctRuleCheckError error = new AcctRuleCheckError(acctRuleCfg.getName(), errorMsg, true);
				errors.add(error);
				// Returning here skips every field check for this line, so its field configs keep
				// their old ids.
				return;
			}
			// The new id is stored before the query below, which filters on it.
			accInfo.setEventLineTypeId(newId);
			//事件行类型存在的情况，才去查询行规则。
			QFilter qFilter = new QFilter("id","=",acctRuleCfg.getEventRuleId())
					.and(new QFilter("evtrule_line.entry_linetype.id","=",newId));
			// Takes the first row of the event rule whose line entry has the remapped line type;
			// if no row matches, the line rule id is left as it was.
			DynamicObject evtRule = QueryServiceHelper.queryOne("fah_evt_gen_rule","evtrule_line.id",qFilter.toArray());
			if (null !=evtRule ){
				accInfo.setEventLineRuleId(evtRule.getLong("evtrule_line.id"));
			}
		}
		// Used only for the line type's name in error messages; an empty string is used when
		// nothing is loaded.
		DynamicObject lineType = BusinessDataServiceHelper.loadSingleFromCache(newId, "fah_evt_linetype");
		String lineTypeName = null!= lineType? lineType.getString("name") : "";
		// A key with no config yields null, and dynamicFieldCheck returns at once on null, so
		// absent fields are skipped. The enum's field name labels any resulting error.
		DynamicExtractFieldValueSetData amount = acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getAmount());
		dynamicFieldCheck(amount, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,lineTypeName, AcctRuleCheckFieldEnum.AMOUNT.getFieldName(),errors);
		DynamicExtractFieldValueSetData currency = acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getCurrency());
		dynamicFieldCheck(currency, oldIdAndNewIdMap, idAndNumMap,acctRuleCfg, accountPurposeName,lineTypeName,AcctRuleCheckFieldEnum.CURRENCY.getFieldName(),errors);
		DynamicExtractFieldValueSetData exchangeRate = acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getExchangeRate());
		dynamicFieldCheck(exchangeRate, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,lineTypeName, AcctRuleCheckFieldEnum.EXCHANGERATE.getFieldName(),errors);
		DynamicExtractFieldValueSetData account = acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getAccount());
		dynamicFieldCheck(account, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,lineTypeName, AcctRuleCheckFieldEnum.ACCOUNT.getFieldName(),errors);
		DynamicExtractFieldValueSetData assGrp = acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getAssGrp());
		dynamicFieldCheck(assGrp, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,lineTypeName, AcctRuleCheckFieldEnum.ASSGRP.getFieldName(),errors);
		// 摘要
		DynamicExtractFieldValueSetData summary = acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getSummary());
		dynamicFieldCheck(summary, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,lineTypeName, AcctRuleCheckFieldEnum.SUMMARY.getFieldName(),errors);
		//现金流量项目
		DynamicExtractFieldValueSetData cashFlowItem = acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getCashFlowItem());
		dynamicFieldCheck(cashFlowItem, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,lineTypeName, AcctRuleCheckFieldEnum.CASHFLOWITEM.getFieldName(),errors);
		//现金流量补充项目
		DynamicExtractFieldValueSetData cashFlowSupItem = acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getCashFlowsupItem());
		dynamicFieldCheck(cashFlowSupItem, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,lineTypeName, AcctRuleCheckFieldEnum.CASHFLOWSUPITEM.getFieldName(),errors);
		//现金流量项目辅助核算
		DynamicExtractFieldValueSetData cashFlowItemAssGrp = acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getCashFlowItemAssgrp());
		dynamicFieldCheck(cashFlowItemAssGrp, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,lineTypeName, AcctRuleCheckFieldEnum.CASHFLOWITEMASSGRP.getFieldName(),errors);
		// 单据数量
		DynamicExtractFieldValueSetData quantity = acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getQuantity());
		dynamicFieldCheck(quantity, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,lineTypeName, AcctRuleCheckFieldEnum.QUANTITY.getFieldName(),errors);
		//单位
		DynamicExtractFieldValueSetData  measurement= acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getMeasurement());
		dynamicFieldCheck( measurement, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,lineTypeName, AcctRuleCheckFieldEnum.MEASUREMENT.getFieldName(),errors);
		//单价
		DynamicExtractFieldValueSetData unitPrice = acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getUnitprice());
		dynamicFieldCheck(unitPrice, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName, lineTypeName,AcctRuleCheckFieldEnum.UNITPRICE.getFieldName(),errors);
		//关联业务单号
		DynamicExtractFieldValueSetData bizNumber = acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getBiznumber());
		dynamicFieldCheck(bizNumber, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,lineTypeName, AcctRuleCheckFieldEnum.BIZNUMBER.getFieldName(),errors);
		//到期日
		DynamicExtractFieldValueSetData  expireDate= acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getExpiredate());
		dynamicFieldCheck( expireDate, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName, lineTypeName,AcctRuleCheckFieldEnum.EXPIREDATE.getFieldName(),errors);
		//行扩展字段
		DynamicExtractFieldValueSetData  lineExtendField= acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getLineExtendField());
		dynamicFieldCheck( lineExtendField, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,lineTypeName, AcctRuleCheckFieldEnum.LINEEXTENDFIELD.getFieldName(),errors);
		//公共维度
		DynamicExtractFieldValueSetData  comAssist= acctRuleCfg.getDynamicExtractFieldCfgs().get(accInfo.getComAssist());
		dynamicFieldCheck( comAssist, oldIdAndNewIdMap, idAndNumMap,acctRuleCfg, accountPurposeName,lineTypeName,AcctRuleCheckFieldEnum.COMASSIST.getFieldName(),errors);
	}

	/**
	 * Checks the header-level entry. The merge rule is checked first, then each header field
	 * config; lineTypeName is passed as null because these fields belong to no line.
	 */
	private static void checkPublicInfo(AcctRuleCfg acctRuleCfg, String accountPurposeName,AcctInfo publicInfo, Map<String, Map<Long, String>> idAndNumMap, Map<String, Map<Long, Long>> oldIdAndNewIdMap, List<AcctRuleCheckError> errors) {
		checkMergeRule( publicInfo,  idAndNumMap,  oldIdAndNewIdMap, acctRuleCfg,accountPurposeName, errors);
		//凭证类型
		DynamicExtractFieldValueSetData voucherType = acctRuleCfg.getDynamicExtractFieldCfgs().get(publicInfo.getVoucherType());
		// A null line type name marks the error as header-level rather than tied to a line.
		dynamicFieldCheck(voucherType, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName, null, AcctRuleCheckFieldEnum.VOUCHER_TYPE.getFieldName(),errors);
		// 制单人
		DynamicExtractFieldValueSetData creator = acctRuleCfg.getDynamicExtractFieldCfgs().get(publicInfo.getCreator());
		dynamicFieldCheck(creator, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,null, AcctRuleCheckFieldEnum.CREATOR.getFieldName(),errors);
		// 附件数
		DynamicExtractFieldValueSetData attachment = acctRuleCfg.getDynamicExtractFieldCfgs().get(publicInfo.getAttachment());
		dynamicFieldCheck(attachment, oldIdAndNewIdMap, idAndNumMap,acctRuleCfg, accountPurposeName,null, AcctRuleCheckFieldEnum.ATTACHMENT.getFieldName(),errors);
		// 参考信息
		DynamicExtractFieldValueSetData referenceInformation = acctRuleCfg.getDynamicExtractFieldCfgs().get(publicInfo.getReferenceInformation());
		dynamicFieldCheck(referenceInformation, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,null, AcctRuleCheckFieldEnum.REFERENCEINFORMATION.getFieldName(),errors);
		// 扩展字段
		DynamicExtractFieldValueSetData extendField_head = acctRuleCfg.getDynamicExtractFieldCfgs().get(publicInfo.getExtendField());
		dynamicFieldCheck(extendField_head, oldIdAndNewIdMap, idAndNumMap, acctRuleCfg,accountPurposeName,null, AcctRuleCheckFieldEnum.EXTENDFIELD.getFieldName(),errors);
	}

	/**
	 * 分组汇总规则
	 */
	private static void checkMergeRule(AcctInfo publicInfo, Map<String, Map<Long, String>> idAndNumMap, Map<String, Map<Long, Long>> oldIdAndNewIdMap, AcctRuleCfg acctRuleCfg, String accountPurposeName, List<AcctRuleCheckError> errors) {
		// Does nothing when the entry is null or the merge rule id is null or 0, the same "absent"
		// convention used throughout.
		if (null != publicInfo && null!=publicInfo.getGroupmergerule() && 0!=publicInfo.getGroupmergerule()){
			// 分组汇总规则
			Long newGroupMergeRuleId = getBaseIdByOldId("fah_groupmerge",publicInfo.getGroupmergerule(), oldIdAndNewIdMap);
			if (null ==newGroupMergeRuleId){
				String groupMergeRuleNum =getNumberById("fah_groupmerge", publicInfo.getGroupmergerule(), idAndNumMap);
				//分组汇总规则【%1$s】不存在，请检查分组汇总规则设置是否与迁出环境一致。
				String errorMsg =ResManager.loadKDString("分组汇总规则“%1$s”不存在，请检查分组汇总规则设置是否与迁出环境一致。",
						"AcctRuleMigrationCheckHelper_2",
						"fi-ai-business",
						new Object[]{groupMergeRuleNum} );
				// Unlike the three-argument error in dataCheck, this five-argument form records
				// purpose and field separately, with no line type.
				errors.add(new AcctRuleCheckError(acctRuleCfg.getName(),accountPurposeName,null, AcctRuleCheckFieldEnum.GROUPMERGERULE.getFieldName(),errorMsg));
			} else {
				// The id is replaced only on success; on failure the old id stays and only the
				// error is recorded.
				publicInfo.setGroupmergerule(newGroupMergeRuleId);
			}
		}
	}

	/**
	 * Processes each value set in order: the accounting dimension id, the account table with its
	 * common dimension, the assistant data group, the extend field, and then one check chosen by
	 * extraction type. The iterator itself is handed to helpers so they can drop the current value
	 * set through iterator.remove and let the loop continue.
	 */
	public static void dynamicFieldCheck(DynamicExtractFieldValueSetData fieldCfg, Map<String, Map<Long, Long>> oldIdAndNewIdMap, Map<String, Map<Long, String>> idAndNumMap, AcctRuleCfg acctRuleCfg, String accountPurposeName,String lineTypeName,String field, List<AcctRuleCheckError> errors) {
		if (null == fieldCfg ) {
			return;
		}
		for (Iterator<DynamicExtractFieldValueSet> iterator = fieldCfg.getFieldValueSetList().iterator(); iterator.hasNext(); ) {
			DynamicExtractFieldValueSet valueSet = iterator.next();
			ExtractTypeEnum getValueType = valueSet.getGetValueType();
			// Value sets with no extraction type are skipped entirely, including the id remapping
			// below.
			if (null == getValueType) {
				continue;
			}
			// These three checks run for every extraction type, because the ids they cover can
			// appear on any value set.
			checkAsstAct(oldIdAndNewIdMap, idAndNumMap, valueSet, acctRuleCfg, accountPurposeName, lineTypeName, field, errors);
			int errorCountBeforeComAssist = errors.size();
			checkComAssistGrp(oldIdAndNewIdMap, idAndNumMap, iterator, valueSet, acctRuleCfg, accountPurposeName, lineTypeName, field, errors);
			// checkComAssistGrp only reports an error when it has dropped the value set.
			if (errors.size() > errorCountBeforeComAssist) {
				continue;
			}
			checkAssist(oldIdAndNewIdMap, idAndNumMap, valueSet, acctRuleCfg, accountPurposeName, lineTypeName, field, errors);

			String extendFieldNumber = valueSet.getExtendFieldNumber();
			// Extend fields are matched by number, not id, so there is nothing to remap. A number
			// that does not exist is reported as a Warning and the value set is dropped, skipping
			// the type-specific check.
			if (StringUtils.isNotBlank(extendFieldNumber) && !QueryServiceHelper.exists("fah_acctextendfield",new QFilter[] {new QFilter("number", "=", extendFieldNumber)})) {
				String errorMsg = ResManager.loadKDString("扩展字段标识“%1$s”不存在，请检查扩展字段设置是否与迁出环境一致。", "AcctRuleMigrationCheckHelper_3", "fi-ai-business", new Object[] { extendFieldNumber });
				AcctRuleCheckError error = new AcctRuleCheckError(acctRuleCfg.getName(), accountPurposeName, null, field, errorMsg);
				error.setLogLevel(LogLevelEnum.Warning);
				errors.add(error);
				iterator.remove();
				continue;
			}

			// getValueType is non-null here because of the guard above; extraction types not
			// listed get no further check.
			switch (getValueType) {
				case CONSTANT_VALUE: // 常量值
					checkForConstantVal(oldIdAndNewIdMap, idAndNumMap, valueSet, acctRuleCfg, accountPurposeName, lineTypeName, field, errors);
					break;
				case REFERENCE_FIELD: // 参考字段
					checkForRefField(oldIdAndNewIdMap, idAndNumMap, valueSet, acctRuleCfg, accountPurposeName, lineTypeName, field, errors);
					break;
				case CONDITION_EXTRACT: // 条件提取
					checkForCondition(oldIdAndNewIdMap, idAndNumMap, valueSet, acctRuleCfg, accountPurposeName, lineTypeName, field, errors);
					break;
				case MAPPING: // 映射取值
					checkForMapping(oldIdAndNewIdMap, idAndNumMap, iterator, valueSet, acctRuleCfg, accountPurposeName, lineTypeName, field, errors);
					break;
				case SOURCE_FIELD: // 取单据字段
					// Bill fields are identified by name rather than id, so this branch only
					// reports and never rewrites anything.
					checkForBillField(valueSet, acctRuleCfg, accountPurposeName, field, errors);
					break;
			}

		}
	}

	/**
	 * 校验单据字段是否存在
	 */
	private static void checkForBillField(DynamicExtractFieldValueSet valueSet, AcctRuleCfg acctRuleCfg, String accountPurposeName, String field, List<AcctRuleCheckError> errors) {
		String billType = valueSet.getBillType();
		// 取单据字段
		if (checkBillFieldIsMissing(billType,valueSet.getTextValue())) {
			String errorMsg = ResManager.loadKDString("字段“%1$s”不存在，请检查单据字段是否与迁出环境一致。",
					"AcctRuleMigrationCheckHelper_4",
					"fi-ai-business",
					new Object[]{valueSet.getTextValue()});
			AcctRuleCheckError error = new AcctRuleCheckError(acctRuleCfg.getName(), accountPurposeName, null, field, errorMsg);
			errors.add(error);
		}
	}

	/**
	 * 校验指定的单据字段是否存在，不存在返回true
	 * @param billType 实体标识
	 * @param field 字段标识。
	 * @return 存在返回false,字段不存在返回true
	 */
	private static boolean checkBillFieldIsMissing(String billType, String field) {
		// Remains false when billType or field is blank, so blank input is reported as a missing
		// field.
		boolean exist = false;
		if (StringUtils.isNotBlank(billType) && StringUtils.isNotBlank(field)) {
			// Splits on a literal dot. For example, "a.b" gives ["a","b"], and "a" alone gives a
			// one-element array.
			String[] fieldArr = field.split("\\.");
			try{
				MainEntityType mainEntityType = FahQueryEntitySrcComType.getMainEntityType(billType);
				// Only the first segment is looked up on the bill entity; for a path like "a.b",
				// finding "a" is enough.
				if(null != mainEntityType && null != mainEntityType.findProperty(fieldArr[0]) )  {
					exist = true;
				} else if(fieldArr.length > 1 && ("fah_event".equals(fieldArr[0])||"fah_subledger".equals(fieldArr[0])) ) {
					mainEntityType = FahQueryEntitySrcComType.getMainEntityType(fieldArr[0]);
					if(null != mainEntityType && null != mainEntityType.findProperty(fieldArr[1])){
						exist = true;
					}
				}
			}catch (Exception e){
				// The exception is logged and swallowed. Unless a match was already found, exist
				// stays false and the field is reported as missing.
				logger.error(e);
			}
		}
		// The value is inverted so that true means missing, matching the method name.
		return !exist;
	}

	private static void checkForMapping(Map<String, Map<Long, Long>> oldIdAndNewIdMap, Map<String, Map<Long, String>> idAndNumMap, Iterator<DynamicExtractFieldValueSet> iterator, DynamicExtractFieldValueSet valueSet, AcctRuleCfg acctRuleCfg, String accountPurposeName, String lineTypeName, String field, List<AcctRuleCheckError> errors) {
		Long oldId = valueSet.getMappingGroupId();
		// The mapping group is remapped if present; a failed lookup keeps the old id but still
		// proceeds to the entries below.
		if (null != oldId && 0!=oldId){
			Long newId = getBaseIdByOldId("fah_valmap_type_group", oldId, oldIdAndNewIdMap);
			if (null ==newId){
				String number = getNumberById("fah_valmap_type_group", oldId, idAndNumMap);
				//映射分组【%1$s】不存在，请检查映射分组设置是否与迁出环境一致。
				String errorMsg = ResManager.loadKDString("映射分组“%1$s”不存在，请检查映射分组设置是否与迁出环境一致。",
						"AcctRuleMigrationCheckHelper_5",
						"fi-ai-business",
						new Object[]{number});
				AcctRuleCheckError error = new AcctRuleCheckError( acctRuleCfg.getName(),accountPurposeName,	lineTypeName, field, errorMsg);
				errors.add(error);
			} else {
				valueSet.setMappingGroupId(newId);
			}
		}
		// Entries are checked even when the group lookup failed, so one value set can produce
		// several errors.
		List<DynamicExtractFieldValueSetEntry> setEntry = valueSet.getFieldValueSetEntry();
		if (null != setEntry && !setEntry.isEmpty() ){
			checkMapEntry(oldIdAndNewIdMap,idAndNumMap, valueSet, setEntry, acctRuleCfg, accountPurposeName, lineTypeName, field, errors);
		}
	}

	/**
	 * For each entry, three checks run independently: the mapping table with its target field, a
	 * bill field path when the entry extracts a source field, and a reference field id when it
	 * extracts a reference. One entry can therefore report more than one error.
	 */
	protected static void checkMapEntry(Map<String, Map<Long, Long>> oldIdAndNewIdMap, Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSet valueSet, List<DynamicExtractFieldValueSetEntry> setEntry, AcctRuleCfg acctRuleCfg, String accountPurposeName, String lineTypeName, String field, List<AcctRuleCheckError> errors) {
		for (DynamicExtractFieldValueSetEntry entry : setEntry) {
			//映射分组取值，设置值明细的映射表
			Long oldMappingId = entry.getMappingId();// 独立字段的映射表信息
			if (null != oldMappingId && 0 != oldMappingId ){
				Long newMappingId = getBaseIdByOldId("fah_valmap_typenew", oldMappingId, oldIdAndNewIdMap);
				if (null == newMappingId){
					String number = getNumberById("fah_valmap_typenew", oldMappingId, idAndNumMap);
					//映射表【%1$s】不存在，请检查映射表设置是否与迁出环境一致。
					String errorMsg = ResManager.loadKDString("映射表“%1$s”不存在，请检查映射表设置是否与迁出环境一致。",
							"AcctRuleMigrationCheckHelper_6",
							"fi-ai-business",
							new Object[]{number});
					AcctRuleCheckError error = new AcctRuleCheckError( acctRuleCfg.getName(),accountPurposeName,	lineTypeName, field, errorMsg);
					errors.add(error);
				} else {
					entry.setMappingId(newMappingId);
					// The target field is remapped only after the mapping table has been remapped,
					// since its structure comes from the new table.
					Long oldTargetFieldId = entry.getTargetFieldId();
					if (null != oldTargetFieldId && 0!=oldTargetFieldId){
						DynamicObject valMapType = BusinessDataServiceHelper.loadSingleFromCache(newMappingId, "fah_valmap_typenew");
						if (null != valMapType) {
							// Flex structure ids differ between environments, so the target field
							// is found again by parent structure id plus attribute number.
							long strucId = valMapType.getLong("struc.id");
							//根据字段id查找到对应字段标识。
							String attNumJson = getNumberById("fah_flex_struc", oldTargetFieldId, idAndNumMap);
							JSONObject jsonObject = JSON.parseObject(attNumJson);
							String fieldNum = jsonObject.getString("attNum");
							QFilter qfilter = new QFilter("parentid","=",strucId).and(new QFilter("attnum","=",fieldNum));
							DynamicObject flexStruc = BusinessDataServiceHelper.loadSingleFromCache("fah_flex_struc", qfilter.toArray());
							if (null == flexStruc){
								String errorMsg = ResManager.loadKDString("映射结构定义的映射目标字段“%1$s”不存在，请检查映射结构定义配置。",
										"AcctRuleMigrationCheckHelper_7",
										"fi-ai-business",
										new Object[]{fieldNum});
								AcctRuleCheckError error = new AcctRuleCheckError( acctRuleCfg.getName(),accountPurposeName,	lineTypeName, field, errorMsg);
								errors.add(error);
							} else{
								// The entry now points at the flex structure row found in the
								// target environment under the new table's structure.
								entry.setTargetFieldId(flexStruc.getLong("id"));
							}
						}
					}
				}
			}

			// The bill type comes from the parent value set, because entries carry only the field
			// path.
			if (ExtractTypeEnum.SOURCE_FIELD == entry.getGetValueType() && checkBillFieldIsMissing(valueSet.getBillType(),entry.getTextValue())) {
				String errorMsg = ResManager.loadKDString("字段“%1$s”不存在，请检查单据字段是否与迁出环境一致。",
						"AcctRuleMigrationCheckHelper_4",
						"fi-ai-business",
						new Object[]{entry.getTextValue()});
				AcctRuleCheckError error = new AcctRuleCheckError( acctRuleCfg.getName(),accountPurposeName,	lineTypeName, field, errorMsg);
				errors.add(error);
			}

			if (ExtractTypeEnum.REFERENCE_FIELD == entry.getGetValueType()) {

				// For reference entries, the text holds the reference expression id as a string;
				// it is converted to Long, remapped, and written back as a string.
				Long oldRefFieldId = ObjectConverterFactory.getLong(entry.getTextValue());
				if (null != oldRefFieldId && 0 != oldRefFieldId) {
					Long newId = getBaseIdByOldId("fah_dvf_ref_expr", oldRefFieldId, oldIdAndNewIdMap);
					if (null == newId) {
						String number = getNumberById("fah_dvf_ref_expr", oldRefFieldId, idAndNumMap);
						//参考字段【%1$s】不存在，请检查参考字段配置。
						String errorMsg = ResManager.loadKDString("参考字段“%1$s”不存在，请检查参考字段配置。",
								"AcctRuleMigrationCheckHelper_8",
								"fi-ai-business",
								new Object[]{number});
						AcctRuleCheckError error = new AcctRuleCheckError(acctRuleCfg.getName(), accountPurposeName, lineTypeName, field, errorMsg);
						errors.add(error);
					} else {
						entry.setTextValue(newId.toString());
					}
				}
			}
		}
	}

	/**
	 * Runs only when the base prop is bos_assistantdata_detail; in that case, assistProp holds an
	 * assistant data group id, which is remapped.
	 */
	private static void checkAssist(Map<String, Map<Long, Long>> oldIdAndNewIdMap, Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSet valueSet, AcctRuleCfg acctRuleCfg, String accountPurposeName, String lineTypeName, String field, List<AcctRuleCheckError> errors) {
		Long oldId = valueSet.getAssistProp();
		if ("bos_assistantdata_detail".equals(valueSet.getBaseProp())) {
			if (null != oldId && 0!= oldId) {
				//辅助分类
				Long newId = getBaseIdByOldId("bos_assistantdatagroup", oldId, oldIdAndNewIdMap);
				if (null ==newId){
					String number = getNumberById("bos_assistantdatagroup", oldId, idAndNumMap);
					//辅助资料分类【%1$s】不存在，请检查辅助资料分类设置是否与迁出环境一致。
					String errorMsg =ResManager.loadKDString("辅助资料分类“%1$s”不存在，请检查辅助资料分类设置是否与迁出环境一致。",
							"AcctRuleMigrationCheckHelper_9",
							"fi-ai-business",
							new Object[]{number} );
					AcctRuleCheckError error = new AcctRuleCheckError( acctRuleCfg.getName(),accountPurposeName,	lineTypeName, field, errorMsg);
					errors.add(error);
				} else {
					valueSet.setAssistProp(newId);
				}
			}
		}
	}

	/**
	 * Remaps the accounting dimension id; on failure the old id stays and an error is added, but
	 * the value set is kept.
	 */
	private static void checkAsstAct(Map<String, Map<Long, Long>> oldIdAndNewIdMap, Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSet valueSet, AcctRuleCfg acctRuleCfg, String accountPurposeName, String lineTypeName, String field, List<AcctRuleCheckError> errors) {
		Long oldId = valueSet.getAsstActId();
		if (null != oldId && 0!= oldId){
			//核算维度
			Long newId = getBaseIdByOldId("bd_asstacttype", oldId, oldIdAndNewIdMap);
			if (null ==newId){
				String number = getNumberById("bd_asstacttype", oldId, idAndNumMap);
				//核算维度【%1$s】不存在，请检查核算维度设置是否与迁出环境一致。
				String errorMsg =ResManager.loadKDString("核算维度“%1$s”不存在，请检查核算维度设置是否与迁出环境一致。",
						"AcctRuleMigrationCheckHelper_10",
						"fi-ai-business",
						new Object[]{number} );
				AcctRuleCheckError error = new AcctRuleCheckError( acctRuleCfg.getName(),accountPurposeName,	lineTypeName, field, errorMsg);
				errors.add(error);
			} else {
				valueSet.setAsstActId(newId);
			}
		}
	}

	/**
	 * Remaps the account table id and confirms that the new table still has a matching common
	 * dimension at the value set's group seq. Failure at either step is a Warning and drops the
	 * value set through the shared iterator. The returns ensure comAssistGrpId is set only after
	 * both steps pass.
	 */
	private static void checkComAssistGrp(Map<String, Map<Long, Long>> oldIdAndNewIdMap,
										  Map<String, Map<Long, String>> idAndNumMap,
										  Iterator<DynamicExtractFieldValueSet> iterator,
										  DynamicExtractFieldValueSet valueSet,
										  AcctRuleCfg acctRuleCfg,
										  String accountPurposeName,
										  String lineTypeName,
										  String field,
										  List<AcctRuleCheckError> errors) {
		Long oldId = valueSet.getComAssistGrpId();
		if (null != oldId && 0!= oldId){
			// 科目表
			Long newId =  getBaseIdByOldId("bd_accounttable", oldId, oldIdAndNewIdMap);
			// Fetched before the branch because both error messages below use it.
			String number = getNumberById("bd_accounttable",oldId,idAndNumMap);
			if (null== newId){

				//科目表【%1$s】不存在，请检查科目表设置是否与迁出环境一致。
				String errorMsg = ResManager.loadKDString("科目表“%1$s”不存在，请检查科目表设置是否与迁出环境一致。",
						"AcctRuleMigrationCheckHelper_11",
						"fi-ai-business",
						new Object[]{number});
				AcctRuleCheckError error = new AcctRuleCheckError( acctRuleCfg.getName(),accountPurposeName,	lineTypeName, field, errorMsg);
				error.setLogLevel(LogLevelEnum.Warning);
				errors.add(error);
				//移除当前规则。
				iterator.remove();
				return;
			}

			// The common dimension items are read from the target environment's account table.
			List<CommonAssistItem> comAssist = AiCommonFieldUtils.getComAssist(newId);
			boolean existComAssist= false;
			for(CommonAssistItem item : comAssist) {
				// Only the item whose seq equals the value set's group seq is considered.
				if (item.getSeq()!=valueSet.getGroupSeq().intValue()){
					continue;
				}
				// 基础资料类型
				if ("1".equals(item.getValuesourcetype())){
					if (item.getValuesource().equals(valueSet.getBaseProp())){
						existComAssist = true;
					}
				} else if ("2".equals(item.getValuesourcetype()) ){
					Long assistId = getBaseIdByOldId("bos_assistantdatagroup", valueSet.getAssistProp(), oldIdAndNewIdMap);
					if (null != assistId){
						existComAssist = true;
					}
				}
				// The loop stops at the first item with the matching seq, so that item alone
				// decides the result.
				break;
			}

			// Also reached when no item has the group seq at all, which likewise drops the value
			// set.
			if (!existComAssist){
				//提示该科目下维度与迁出环境不一致。
				String errorMsg = ResManager.loadKDString("科目表“%1$s”下的公共维度与迁出环境不一致，请检查科目表的公共维度配置。",
						"AcctRuleMigrationCheckHelper_12",
						"fi-ai-business",
						new Object[]{number});
				AcctRuleCheckError error = new AcctRuleCheckError( acctRuleCfg.getName(),accountPurposeName,	lineTypeName, field, errorMsg);
				error.setLogLevel(LogLevelEnum.Warning);
				errors.add(error);
				iterator.remove();
				return;
			}

			valueSet.setComAssistGrpId(newId);
		}
	}

	/**
	 * For condition extraction, the text holds a condition setting id as a string; it is replaced
	 * by the new id as a string only on success.
	 */
	private static void checkForCondition(Map<String, Map<Long, Long>> oldIdAndNewIdMap, Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSet valueSet, AcctRuleCfg acctRuleCfg, String accountPurposeName, String lineTypeName, String field, List<AcctRuleCheckError> errors) {
		if (StringUtils.isNotBlank(valueSet.getTextValue())){
			Long newId = getBaseIdByOldId("fah_condition_setting",ObjectConverterFactory.getLong(valueSet.getTextValue()), oldIdAndNewIdMap);
			if (null==newId){
				String number = getNumberById("fah_condition_setting", ObjectConverterFactory.getLong(valueSet.getTextValue()), idAndNumMap);
				//条件取值配置【%1$s】不存在，请检查条件取值配置是否与迁出环境一致。
				String errorMsg = ResManager.loadKDString("条件取值配置“%1$s”不存在，请检查条件取值配置是否与迁出环境一致。",
						"AcctRuleMigrationCheckHelper_13",
						"fi-ai-business",
						new Object[]{number});
				AcctRuleCheckError error = new AcctRuleCheckError( acctRuleCfg.getName(),accountPurposeName,	lineTypeName, field, errorMsg);
				errors.add(error);
			} else {
				valueSet.setTextValue(newId.toString());
			}
		}
	}

	/**
	 * For reference extraction, the text holds a reference expression id as a string; it is
	 * remapped like the condition id above.
	 */
	private static void checkForRefField(Map<String, Map<Long, Long>> oldIdAndNewIdMap, Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSet valueSet, AcctRuleCfg acctRuleCfg, String accountPurposeName, String lineTypeName, String field, List<AcctRuleCheckError> errors) {
		if (StringUtils.isNotBlank(valueSet.getTextValue())){
			Long newId = getBaseIdByOldId("fah_dvf_ref_expr", ObjectConverterFactory.getLong(valueSet.getTextValue()), oldIdAndNewIdMap);
			if (null==newId){
				String number = getNumberById("fah_dvf_ref_expr", ObjectConverterFactory.getLong(valueSet.getTextValue()), idAndNumMap);
				//参考字段【%1$s】不存在，请检查参考字段设置是否与迁出环境一致。
				String errorMsg = ResManager.loadKDString("参考字段“%1$s”不存在，请检查参考字段设置是否与迁出环境一致。",
						"AcctRuleMigrationCheckHelper_14",
						"fi-ai-business",
						new Object[]{number});
				AcctRuleCheckError error = new AcctRuleCheckError( acctRuleCfg.getName(),accountPurposeName,	lineTypeName, field, errorMsg);
				errors.add(error);
			} else {
				valueSet.setTextValue(newId.toString());
			}
		}
	}

	private static void checkForConstantVal(Map<String, Map<Long, Long>> oldIdAndNewIdMap,
			Map<String, Map<Long, String>> idAndNumMap, DynamicExtractFieldValueSet valueSet,
			AcctRuleCfg acctRuleCfg, String accountPurposeName, String lineTypeName, String field,
			List<AcctRuleCheckError> errors) {
		// Only base-data outputs carry an id. The base prop names the entity used as the map key,
		// and refPropValue holds the old id.
		if (DataValueTypeEnum.BaseProp ==valueSet.getOutputDataType()) {
			Long newId = getBaseIdByOldId(valueSet.getBaseProp(),valueSet.getRefPropValue(),oldIdAndNewIdMap);
			if (null == newId){
				String number = getNumberById(valueSet.getBaseProp(), valueSet.getRefPropValue(), idAndNumMap);
				//固定值（编码：%1$s）不存在，请检查基础资料设置是否与迁出环境一致。
				String errorMsg =ResManager.loadKDString("固定值（编码：%1$s）不存在，请检查基础资料设置是否与迁出环境一致。",
						"AcctRuleMigrationCheckHelper_15",
						"fi-ai-business",
						new Object[]{number} );
				AcctRuleCheckError error = new AcctRuleCheckError( acctRuleCfg.getName(),accountPurposeName,	lineTypeName, field, errorMsg);
				errors.add(error);
			} else if (!newId.equals(valueSet.getRefPropValue())){
				valueSet.setRefPropValue(newId);
				String constantValueStr = valueSet.getConstantValue();
				if (StringUtils.isNotBlank(constantValueStr)){
					// The JSON copy of the constant is kept in step with refPropValue by
					// deserializing it, setting the new id, and serializing it back.
					ConstantValue constantValue = SerializationUtils.fromJsonString(constantValueStr, ConstantValue.class);
					constantValue.setValue(newId);
					valueSet.setConstantValue(SerializationUtils.toJsonString(constantValue));
				}
			}
		}
	}

	/**
	 * 根据id获取number
	 */
	public static String getNumberById(String entityNumber, Long id, Map<String, Map<Long, String>> idAndNumMap){
		// Returns null for a null or 0 id, an unknown entity, or an id with no entry; callers use
		// the result only as message text.
		if (null!=id && 0!= id && idAndNumMap.containsKey(entityNumber)) {
			return idAndNumMap.get(entityNumber).get(id);
		}
		return null;
	}

	/**
	 * Returns the mapped id, or null when the id is null or 0, the entity or id has no entry, or
	 * the mapping is 0. For example, with {"bd_asstacttype": {5→9}}, id 5 gives 9, while ids 6 and
	 * 0 give null. Every caller treats null as "not present in the target environment".
	 */
	public static Long getBaseIdByOldId(String entityNumber, Long id, Map<String,Map<Long,Long>> idMap) {
		if (null!=id && 0!= id && idMap.containsKey(entityNumber)) {
			Long newId = idMap.get(entityNumber).get(id);
			if (null!= newId && 0!= newId) {
				return newId;
			}
		}
		return null;
	}

}
