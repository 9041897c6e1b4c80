/*
 * Migrates three reference-field expressions from a seeded source database to a seeded target
 * database through one zip package. The import accepts an expression only when its source bill is
 * registered in the target; the third expression points at a bill that is not, and it is rejected.
 * Accepted expressions must be stored under new ids with new value-set ids, keeping their entry,
 * custom value and enable flag. The log rows are read by the context's task id.
 */
package kd.fi.v2.fah.migration.refexpr;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.zip.ZipFile;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.MigrationTestDatabases;
import kd.fi.v2.fah.migration.common.DataMigrationContext;

public class DvfRefExprZipMigrationHandlerTest {

    private static final String SOURCE = MigrationTestDatabases.url("migrate_refexpr_src");
    private static final String TARGET = MigrationTestDatabases.url("migrate_refexpr_dst");

    @Test
    public void importsReferenceFieldsOfRegisteredBillsUnderNewIds() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_refexpr_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_refexpr_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();

        List<String> files = MigrationTestDatabases.on(SOURCE, () -> new DvfRefExprZipMigrationHandler()
                .exportToZipFile(Arrays.asList(12401L, 12402L, 12403L), zip, null, null));
        // Entries are "data/<id>-<number>.json" in id order.
        assertEquals(Arrays.asList("data/12401-RF_MIG_1.json", "data/12402-RF_MIG_2.json", "data/12403-RF_MIG_3.json"), files);

        // Task id 12400 keys this import's log rows.
        DataMigrationContext task = new DataMigrationContext(12400L, BackgroundTaskTypeEnum.Common_Create_Event);
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                () -> new DvfRefExprZipMigrationHandler().importFromZipFile(zip, new DvfRefExprMigrationLogHandler(), task));

        assertEquals(LogLevelEnum.Info, results.get("data/12401-RF_MIG_1.json").getKey());
        assertEquals(LogLevelEnum.Info, results.get("data/12402-RF_MIG_2.json").getKey());
        // The message names the source bill that has no registration in the target.
        assertEquals(Arrays.asList("参考字段来源单据“gl_voucher”未进行接入注册。"), results.get("data/12403-RF_MIG_3.json").getValue());
        MigrationTestDatabases.on(TARGET, () -> {
            // each imported field gets a new id and a new value-set id
            assertEquals(Arrays.asList("RF_MIG_1|Line amount|detailentry|detailentry.amount|1|true",
                    "RF_MIG_2|Pay mode|fah_demo_bill|paymode|0|true"),
                    MigrationTestDatabases.rows("select fnumber, fname, fsrcbillentry, fcustomvalue, fenable,"
                            + " fid not in (12401, 12402) and fexprdvfcfgid not in (0, 12411, 12412)"
                            + " from t_fah_dvf_ref_expr order by fnumber"));
            // Successful imports log level 2 with a blank number, and the rejection logs level 4
            // with its number and message.
            assertEquals(Arrays.asList("2| |null", "2| |null", "4|RF_MIG_3|参考字段来源单据“gl_voucher”未进行接入注册。"),
                    MigrationTestDatabases.rows("select flevel, fmodelnumber, fmessage from t_fah_bgtask_log"
                            + " where ftaskid = ? order by fid", 12400L));
            return null;
        });
    }
}
