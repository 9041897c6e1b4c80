/*
 * Registers account assistant dimensions whose flex id is 2, altering the flex init and production
 * dimension-group tables.
 */
package kd.fi.vla.fah.services;

import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;

public class FahAcctAsstDimDynRegService extends AbstractFahDimDynRegService {
	@Override
	public DimCategoryEnum getRegDimCategoryType() {
		return DimCategoryEnum.Acct_Asst_Dim;
	}


	/**
	 * 辅助类型
	 */
	@Override
	protected String getAsstFlexType(){
		return "2";
	}

	@Override
	public String getInitTableName() {
		return "t_fah_dimgrp_flex_init";
	}

	@Override
	public String getProductionTableName() {
		return "t_fah_dimgrp_flex";
	}
}
