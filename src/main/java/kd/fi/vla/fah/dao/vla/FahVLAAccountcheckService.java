/*
 * Static lookups for VLA setup: find a scheme by its creating system's key, test whether a
 * collection model number exists or is enabled, and map a database route key to a system config
 * id. Each method runs one independent query.
 */
package kd.fi.vla.fah.dao.vla;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.utils.StringUtils;

public class FahVLAAccountcheckService {
	private static final Log logger = LogFactory.getLog(FahVLAAccountcheckService.class);
	
	/**
	 * "top 1" limits the result to a single scheme even if several share the creating system key.
	 */
	final static String Get_VLAScheme_By_CreateSysKey ="select top 1 fid from t_fah_vla_scheme where fcreatesrcsys = ?";
	
	/**  通过创建方系统标识，获取科目体系  */
	public static Long Get_VLAScheme_By_CreateSysKey(@NotNull String sysKey) {
		// A blank key is rejected before any query runs.
		if(StringUtils.isBlank(sysKey)) {
			throw new IllegalArgumentException("sysKey is null!");
		}
		// The row mapper reads column 0, the scheme fid, as a long.
		return FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH, Get_VLAScheme_By_CreateSysKey, new Object[] { sysKey }, itm -> {
			return itm.getLong(0);
		});
	}
	
	
	
	/**
	 * 检查自定义采集模型是否重复，重复返回true，不重复返回false
	 */
	public static boolean checkVlaModelDupplicate(String vlaNumber) {
		// Matches on number alone, so a disabled model with the same number still counts as a
		// duplicate.
		return QueryServiceHelper.exists("fah_vla_model", new QFilter[] 
				{new QFilter("number", "=", vlaNumber)});
	}
	
	
	/**
	 * 查询自定义采集模型是否存在enable是true状态
	 */
	public static boolean queryVlaModelEnable(String vlaNumber) {
		// Both conditions must hold: a matching number and enable = true.
		return QueryServiceHelper.exists("fah_vla_model", new QFilter[] 
				{new QFilter("number", "=", vlaNumber),
						new QFilter("enable", "=", true)});
	}
	
	
	/**
	 * 根据数据库路由字段获取基础数据系统Id
	 * @param dbRouterKey 数据库路由字段
	 * @return 基础数据系统Id
	 */
	public static long queryBaseDataSysId(String dbRouterKey) {
		DynamicObject data = QueryServiceHelper.queryOne("fah_databasesystem_config", "id",
				new QFilter[] { new QFilter("dbroute", "=", dbRouterKey) });
		// Returns 0 when no config row has this route key.
		return data == null ? 0 : data.getLong("id");
	}

}
