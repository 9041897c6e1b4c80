/*
 * Registers main cash-flow assistant dimensions whose flex id is 2, into the same flex init and
 * production tables as the account assistant category.
 */
package kd.fi.vla.fah.services;

import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;

public class FahMCFlowAsstDimDynRegService extends AbstractFahDimDynRegService {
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
		return DimCategoryEnum.MainCashFlow_Asst_Dim;
	}


	/**
	 * 辅助类型
	 */
	@Override
	protected String getAsstFlexType(){
		return "2";
	}
}
