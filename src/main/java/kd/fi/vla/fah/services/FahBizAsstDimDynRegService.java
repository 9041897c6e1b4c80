/*
 * Registers business dimensions from the ai_asstacttype basedata and alters the biz
 * dimension-group init and production tables. It uses its own lookup in place of the base
 * flex-type match.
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
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dto.FahCkRegDimModel;

public class FahBizAsstDimDynRegService extends AbstractFahDimDynRegService {

	@Override
	public String getInitTableName() {
		return "t_fah_dimgrp_biz_init";
	}

	@Override
	public List<FahCkRegDimModel> dimDifferenceCompare(long schemeId, int globalSeq) {
		String code = getRegDimCategoryType().getCode();
		@SuppressWarnings("unchecked")
		Set<Long> dimIds = regDimDaoService.queryRegDimSrcDimId(code, schemeId);
		List<FahCkRegDimModel> result = new ArrayList<>();

		// The field names match the basedata columns, including flexfiled; rows already registered
		// for this scheme are excluded by id.
		DynamicObjectCollection queryDatas = QueryServiceHelper.query(
				"ai_asstacttype",
				"id,datatype,flexfiled,number,name,valuesource,assistanttype", new QFilter("id", "not in", dimIds).toArray());

		FahCkRegDimModel model;
		if (!queryDatas.isEmpty()) {
			int i = 0;
			long[] ids = DB.genLongIds("t_fah_ck_reg_dim", queryDatas.size());
			// The group sequence continues from this category's entry in the group maximum array,
			// as in the base class.
			int grpRegSeq = regDimDaoService.queryRegDimGroupMaxSeq(schemeId)[ObjectConverterFactory.getInteger(code).intValue()] + 1;
			for (DynamicObject data : queryDatas) {
				String valuetype = data.getString("datatype");
				String flexfield = data.getString("flexfiled");
				// A row is kept when both its data type and its flex field are non-blank; no flex
				// id is compared, and the field length is always 0.
				if (StringUtils.isNotBlank(valuetype) && StringUtils.isNotBlank(flexfield)) {
					model = new FahCkRegDimModel(
							Long.valueOf(ids[i++]),
							getRegDimCategoryType(),
							new Date(),
							Long.valueOf(data.getLong("id")),
							flexfield, data.getString("number"),
							data.getString("name"),
							DataValueTypeEnum.getEnumByFlexFieldDataType(valuetype),
							0,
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

	@Override
	public String getProductionTableName() {
		return "t_fah_dimgrp_biz";
	}

	@Override
	public DimCategoryEnum getRegDimCategoryType() {
		return DimCategoryEnum.Biz_Dim;
	}

	/**
	 * 辅助类型
	 */
	@Override
	protected String getAsstFlexType(){
		// Returns null, which has no effect here because dimDifferenceCompare is overridden and
		// never reads it.
		return null;
	}
}
