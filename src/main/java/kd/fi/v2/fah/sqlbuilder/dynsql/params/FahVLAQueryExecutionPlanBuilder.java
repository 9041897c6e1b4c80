/*
 * Builds a dynamic query execution plan for a VLA model by adding query fields from check-register
 * dimension models. The deprecated init method loads the model by primary key and stores its
 * scheme, structure and table name. It then adds the model's primary key dimensions as group-by
 * fields and loads the sum rules and all table fields through the shared config service.
 */
package kd.fi.v2.fah.sqlbuilder.dynsql.params;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.fi.v2.fah.autogen.dtos.vla.FahVLAModelDTOs;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.vla.fah.dto.FahCkRegDimModel;
import kd.fi.vla.fah.services.regdim.VLAFilterSegmentConvertor;
import kd.fi.vla.fah.services.vla.FahVLAModelConfigService;

public class FahVLAQueryExecutionPlanBuilder extends FahDynQueryExecutionPlanBuilder {
	protected long vlaModelId;
	protected long schemeId;
	protected long structureId;
	protected String tableName;
	/**
	 * Holds the singleton config service that supplies primary key fields, sum rules and table
	 * fields.
	 */
	final FahVLAModelConfigService vlaConfigService = FahVLAModelConfigService.getInstance();

	/**
	 * Adds one query field per dimension and returns the added field infos in iteration order;
	 * null or empty input adds nothing.
	 */
	public List<FahDynQueryFieldInfo> addQueryField(String fieldPrefix, Collection<FahCkRegDimModel> ckRegDimModel,
			boolean asGroupBy) {
		if (ckRegDimModel != null && !ckRegDimModel.isEmpty()) {
			List<FahDynQueryFieldInfo> result = new LinkedList<>();
			for (FahCkRegDimModel ckRegDim : ckRegDimModel) {
				// The source dimension alias serves as both the field name and its alias, with the
				// dimension data type passed through.
				result.add(this.addQueryField(fieldPrefix, ckRegDim.getSrcDimAlias(), ckRegDim.getDimDataType(),
						ckRegDim.getSrcDimAlias(), asGroupBy));
			}
			return result;
		} else {
			// The empty result is the shared immutable list, so callers must not add to it.
			return Collections.emptyList();
		}

	}

	@JSONField(serialize = false)
    @JsonIgnore
	@Deprecated
	public boolean initForVLA_SumScript(long vlaModelId) {
		FahVLAModelDTOs vlaModel = FahBaseDaoImpl.loadDTODataByPK(FahVLAModelDTOs.class, vlaModelId);
		// An unknown model id returns false before any state is set or any field is added.
		if (vlaModel == null) {
			return Boolean.FALSE;
		}
		this.schemeId = vlaModel.getSchemeId();
		this.structureId = vlaModel.getRefStructureId();
		this.tableName = vlaModel.getTableName();

		// 先添加所有汇总维度
		Map<String, FahCkRegDimModel> pkFields = this.vlaConfigService.loadVLA_PKFields(vlaModelId);

		if (pkFields != null && !pkFields.isEmpty()) {
			// Primary key dimensions are added without a prefix and as group-by fields, so the
			// query sums by the model's key.
			this.addQueryField(null, pkFields.values(), Boolean.TRUE);
		}
		// 先加载配置
		this.vlaConfigService.loadVLAModel_SumRules(vlaModelId);

		// 还需要加载所有字段信息,并生成筛选条件模型
		Map<String, FahCkRegDimModel> tableFields = this.vlaConfigService.loadVLA_AllTableFields(this.structureId);

		// The converter is built from the table fields of the model's structure, not from the
		// model id.
		VLAFilterSegmentConvertor filterSegmentConvertor = new VLAFilterSegmentConvertor(tableFields);

		return Boolean.TRUE;

	}

}
