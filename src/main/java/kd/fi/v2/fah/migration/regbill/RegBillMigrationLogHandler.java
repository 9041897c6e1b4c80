/*
 * Registration-bill migration log handling, with all behaviour inherited from the default
 * migration log handler.
 */
package kd.fi.v2.fah.migration.regbill;

import kd.fi.v2.fah.migration.common.DefaultMigrationLogHandler;

public class RegBillMigrationLogHandler extends DefaultMigrationLogHandler {
}
