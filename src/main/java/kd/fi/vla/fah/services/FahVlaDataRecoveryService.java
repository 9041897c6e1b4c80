/*
 * Resets a scheme's VLA dimension and change-capture data in one new transaction, through the DAO
 * chosen for that scheme. The static method clears the status, group task, main and both
 * dimension-group tables. It then inserts a row with fid 0 into each group table.
 */
package kd.fi.vla.fah.services;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.fi.vla.fah.dao.service.AbstractDimVlaDataQueryDaoService;
import kd.fi.vla.fah.dao.service.FahDimVlaDataQueryDaoServiceFactory;

/**
 * @Description VLA日志数据恢复服务
 */
public class FahVlaDataRecoveryService
    {
        private static final Log logger = LogFactory.getLog(FahVlaDataRecoveryService.class);

        private static final String delete_cdcmain_log_sql = "delete from T_FAH_CDC_MAIN_STATUS where fschemeid in (?)";
        private static final String delete_cdcgrptask_log_sql = "delete from T_FAH_CDC_GRPTASK where fschemeid in (?)";
        /**
         * The main and dimension-group deletes have no WHERE clause and remove every row of their
         * tables.
         */
        private static final String delete_main_sql = "delete from T_FAH_UJ_MAIN";
        private static final String delete_biz_sql = "delete from T_FAH_DIMGRP_BIZ";
        private static final String delete_flex_sql = "delete from T_FAH_DIMGRP_FLEX";
        /**
         * After the group tables are cleared, each one gets back a single row with fid 0.
         */
        private static final String insert_biz_sql = "insert into t_fah_dimgrp_biz(fid) values(0)";
        private static final String insert_flex_sql = "insert into t_fah_dimgrp_flex(fid) values(0)";

        /**
         * 方案 数据回收
         * @param schemeId 方案ID
         * @return 数据回收是否成功
         */
        public static boolean vlaDataRecovery_single(long schemeId) {

            // The DAO is picked by scheme, so table checks and statements run against that
            // scheme's database.
            AbstractDimVlaDataQueryDaoService daoService = FahDimVlaDataQueryDaoServiceFactory.getDaoService(Long.valueOf(schemeId));
            boolean result = true;
            try(TXHandle txHandle = TX.requiresNew()) {
                // All seven statements run only when all five tables exist; if any table is
                // missing, nothing runs and true is still returned.
                try {
                    //判断 相关表是否存在，存在的情况下
                    if(daoService.existTable("T_FAH_CDC_MAIN_STATUS") &&
                            daoService.existTable("T_FAH_CDC_GRPTASK") &&
                            daoService.existTable("T_FAH_UJ_MAIN") &&
                            daoService.existTable("T_FAH_DIMGRP_BIZ") &&
                            daoService.existTable("T_FAH_DIMGRP_FLEX")) {

                            //删除 T_FAH_CDC_MAIN_STATUS 表中，相应 日志数据
                            daoService.executeSql(delete_cdcmain_log_sql, new Object[]{schemeId});
                            //删除 T_FAH_CDC_GRPTASK 表中，相应 日志数据
                            daoService.executeSql(delete_cdcgrptask_log_sql, new Object[]{schemeId});

                            //删除 T_FAH_UJ_MAIN  表中，相应 日志数据
                            daoService.executeSql(delete_main_sql);
                            //删除 T_FAH_DIMGRP_BIZ  表中，相应 日志数据
                            daoService.executeSql(delete_biz_sql);
                            //删除 T_FAH_DIMGRP_FLEX  表中，相应 日志数据
                            daoService.executeSql(delete_flex_sql);

                            //插入 T_FAH_DIMGRP_BIZ  表中，相应 日志数据
                            daoService.executeSql(insert_biz_sql);
                            //插入 T_FAH_DIMGRP_FLEX  表中，相应 日志数据
                            daoService.executeSql(insert_flex_sql);

                    }
                } catch (Exception ex) {
                    // Any failure rolls back the whole transaction and is logged at info level. It
                    // is reported by returning false rather than by throwing.
                    result = false;
                    txHandle.markRollback();
                    logger.info("--vlaDataRecovery_single--Exception:{}", ExceptionUtils.getExceptionStackTraceMessage(ex));
                }
            }
            return result;
        }

    }
