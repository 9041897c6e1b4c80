/*
 * Migration log handler for group-and-merge rules, inheriting DefaultMigrationLogHandler behavior
 * unchanged.
 */
package kd.fi.v2.fah.migration.mergerule;

import kd.fi.v2.fah.migration.common.DefaultMigrationLogHandler;

public class MergeRuleMigrationLogHandler extends DefaultMigrationLogHandler {
}
