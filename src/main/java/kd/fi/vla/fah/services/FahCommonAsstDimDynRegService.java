/*
 * Registers common voucher dimensions taken from the common assistant entries of account tables.
 * Because no init table is named, it alters only the vchcommon production table.
 */
package kd.fi.vla.fah.services;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dto.FahCkRegDimModel;

public class FahCommonAsstDimDynRegService extends AbstractFahDimDynRegService {
	@Override
	public String getInitTableName() {
		// Returning null makes buildAlterTableMetaInfo return null, so regUniversalJournalDims
		// skips the temp-table alteration.
		return null;
	}

	@Override
	public String getProductionTableName() {
		return "t_fah_dimgrp_vchcommon";
	}

	@Override
	public List<FahCkRegDimModel> dimDifferenceCompare(long schemeId, int globalSeq) {
		String code = getRegDimCategoryType().getCode();
		@SuppressWarnings("unchecked")
		Set<Long> dimIds = regDimDaoService.queryRegDimSrcDimId(code, schemeId);
		List<FahCkRegDimModel> result = new ArrayList<>();
		FahCkRegDimModel model;
		// Accounts are loaded together with their entry rows; the filter works on entry ids, so a
		// loaded account can still carry entries that are already registered.
		DynamicObject[] bdAccounttable = BusinessDataServiceHelper.load(
				"bd_accounttable",
				"comassistentry,comassistentry.id, comassistentry.comassistnumber, comassistentry.comassistname," +
						" comassistentry.valuesourcetype,comassistentry.valuesource,comassistentry.assistantvaluesource",
				new QFilter("comassistentry.id", "not in", dimIds).toArray());
		if (bdAccounttable.length > 0) {
			int i = 0;
			// Ids are drawn at no fewer than the loaded entry count, and i advances once per entry
			// that is registered.
			int entryCount = 0;
			for (DynamicObject account : bdAccounttable) {
				entryCount += account.getDynamicObjectCollection("comassistentry").size();
			}
			long[] ids = DB.genLongIds("t_fah_ck_reg_dim", Math.max(entryCount, bdAccounttable.length*2));
			int grpRegSeq = regDimDaoService.queryRegDimGroupMaxSeq(schemeId)[ObjectConverterFactory.getInteger(code).intValue()] + 1;
			for (DynamicObject dynamicObject : bdAccounttable) {
				DynamicObjectCollection comassistentry = dynamicObject.getDynamicObjectCollection("comassistentry");
				for (DynamicObject data : comassistentry) {
					//取出id,判断维度是否已存在，如已存在，需过滤。
					long id = data.getLong("id");
					// Registered entries are skipped again per row, because the load returns whole
					// accounts with all their entries.
					if (dimIds.contains(id)) {
						continue;
					}
					String valuesourcetype = data.getString("valuesourcetype");
					// Entries without a value source type are skipped.
					if (StringUtils.isBlank(valuesourcetype)){
						continue;
					}
					// The entry number serves as both alias and number, and the field length is
					// fixed at 255. The value source id or assistant source id is kept only for
					// types 1 and 2.
					model = new FahCkRegDimModel(
							Long.valueOf(ids[i++]),
							getRegDimCategoryType(),
							new Date(),
							Long.valueOf(data.getLong("id")),
							data.getString("comassistnumber"),
							data.getString("comassistnumber"),
							data.getString("comassistname"),
							DataValueTypeEnum.getEnumByFlexFieldDataType(valuesourcetype),
							255,
							globalSeq++,
							Boolean.TRUE,
							valuesourcetype.equalsIgnoreCase("1") ? data.getString("valuesource.id") : "",
							Long.valueOf(valuesourcetype.equalsIgnoreCase("2")? data.getLong("assistantvaluesource.id") : 0L),
							data.getString("comassistname"),
							grpRegSeq++,
							valuesourcetype,
							Long.valueOf(schemeId));
					result.add(model);
				}

			}
		}
		return result;
	}

	@Override
	public DimCategoryEnum getRegDimCategoryType() {
		return DimCategoryEnum.Common_Vch_Dim;
	}

	/**
	 * 辅助类型
	 */
	@Override
	protected String getAsstFlexType(){
		return null;
	}
}
