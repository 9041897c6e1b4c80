package kd.fi.v2.fah.migration.bizdim;

import kd.fi.v2.fah.migration.common.DefaultMigrationLogHandler;

/**
 * 账务模型业务维度导入日志处理与跟踪
 *
 */
public class BizDimGrpMigrationLogHandler extends DefaultMigrationLogHandler {

}
