package kd.fi.v2.fah.migration.refexpr;

import kd.fi.v2.fah.migration.common.DefaultMigrationLogHandler;

/**
 * 参考字段迁移结果处理器
 */
public class DvfRefExprMigrationLogHandler extends DefaultMigrationLogHandler {
}
