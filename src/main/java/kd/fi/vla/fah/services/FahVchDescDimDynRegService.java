/*
 * Registers voucher description dimensions whose flex id is 101, altering the shared flex init and
 * production dimension-group tables.
 */
package kd.fi.vla.fah.services;

import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;

public class FahVchDescDimDynRegService extends AbstractFahDimDynRegService {
	@Override
	public String getInitTableName() {
		return "t_fah_dimgrp_flex_init";
	}

	@Override
	public String getProductionTableName() {
		return "t_fah_dimgrp_flex";
	}

	@Override
	public DimCategoryEnum getRegDimCategoryType() {
		return DimCategoryEnum.Vch_Desc_Dim;
	}


	/**
	 * 辅助类型
	 */
	@Override
	protected String getAsstFlexType(){
		return "101";
	}
}
