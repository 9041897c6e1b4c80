/*
 * Exercises bill registration migration between two seeded databases. Unlike the other migrated
 * settings, registrations keep their source ids in the target. A registration is imported only
 * when its source application exists in the target. The first test exports three registrations,
 * imports them once, and checks the stored heads, the entries and the background-task log. The
 * second test imports the same two-registration package twice and checks that the target ends with
 * one head per registration and its entry count, whether the registration is enabled or disabled.
 */
package kd.fi.v2.fah.migration.regbill;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.zip.ZipFile;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.MigrationTestDatabases;
import kd.fi.v2.fah.migration.common.DataMigrationContext;

public class RegBillZipMigrationHandlerTest {

    private static final String SOURCE = MigrationTestDatabases.url("migrate_regbill_src");
    private static final String TARGET = MigrationTestDatabases.url("migrate_regbill_dst");

    @Test
    public void exportsRegistrationsAndImportsThoseWhoseApplicationExistsUnderTheirIds() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_regbill_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_regbill_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();

        List<String> files = MigrationTestDatabases.on(SOURCE, () -> new RegBillZipMigrationHandler()
                .exportToZipFile(Arrays.asList(12101L, 12102L, 12103L), zip, null, null));
        // All three registrations concern the same bill, so entry names differ only by id.
        assertEquals(Arrays.asList("data/12101-fah_demo_bill.json", "data/12102-fah_demo_bill.json",
                "data/12103-fah_demo_bill.json"), files);

        // Task id 12100 keys this import's log rows.
        DataMigrationContext task = new DataMigrationContext(12100L, BackgroundTaskTypeEnum.Common_Create_Event);
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                () -> new RegBillZipMigrationHandler().importFromZipFile(zip, new RegBillMigrationLogHandler(), task));

        assertEquals(LogLevelEnum.Info, results.get("data/12101-fah_demo_bill.json").getKey());
        assertEquals(LogLevelEnum.Info, results.get("data/12102-fah_demo_bill.json").getKey());
        // Only the third registration is rejected; its message names the source application that
        // the target does not have.
        assertEquals(Collections.singletonList("来源应用“mig_app_ap”不存在。"),
                results.get("data/12103-fah_demo_bill.json").getValue());
        MigrationTestDatabases.on(TARGET, () -> {
            // Heads joined to their entries, enabled first, then by entry sequence, so the enabled
            // registration's two entries come before the disabled one's single entry.
            List<String> bills = MigrationTestDatabases.rows("select b.fid, b.fenable, b.fsrcapp, b.fsrcbillstatusfield,"
                    + " e.fseq, e.fsrcbillstatusval, e.fsrcbilldatefieldnum from t_fah_regbill b"
                    + " join t_fah_regbill_en e on e.fid = b.fid order by b.fenable desc, e.fseq");
            // Ids 12101 and 12102 are the source ids, and every entry's status values and date
            // field arrive as exported.
            assertEquals(Arrays.asList("12101|1|mig_app_ar|billstatus|1|C|bizdate",
                    "12101|1|mig_app_ar|billstatus|2|A,C|bookeddate", "12102|0|mig_app_ar|paymode|1|C|bizdate"), bills);
            // the imports are logged at info level, the rejected one as an error with its message
            assertEquals(Arrays.asList("2| |null", "2| |null", "4|fah_demo_bill|来源应用“mig_app_ap”不存在。"),
                    MigrationTestDatabases.rows("select flevel, fmodelnumber, fmessage from t_fah_bgtask_log"
                            + " where ftaskid = ? order by fid", 12100L));
            return null;
        });
    }

    /**
     * Re-imports must replace existing registrations in place instead of adding rows or failing on
     * the ids already present.
     */
    @Test
    public void importingThePackageAgainOverwritesDisabledAndEnabledRegistrations() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_regbill_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_regbill_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();
        // Only the two importable registrations go into the package, so every pass is expected to
        // succeed.
        MigrationTestDatabases.on(SOURCE, () -> new RegBillZipMigrationHandler()
                .exportToZipFile(Arrays.asList(12101L, 12102L), zip, null, null));
        for (int i = 0; i < 2; i++) {
            // A fresh context per pass keeps each run's log writes to its own context object under
            // the same task id.
            DataMigrationContext task = new DataMigrationContext(12100L, BackgroundTaskTypeEnum.Common_Create_Event);
            Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                    () -> new RegBillZipMigrationHandler().importFromZipFile(zip, new RegBillMigrationLogHandler(), task));
            assertEquals(LogLevelEnum.Info, results.get("data/12101-fah_demo_bill.json").getKey());
            assertEquals(LogLevelEnum.Info, results.get("data/12102-fah_demo_bill.json").getKey());
        }
        // one record per source bill, enabled and disabled, with the package's values and entries
        assertEquals(Arrays.asList("1|billstatus|2", "0|paymode|1"), MigrationTestDatabases.withoutIds(
                MigrationTestDatabases.on(TARGET, () -> MigrationTestDatabases.rows("select b.fid, b.fenable,"
                        + " b.fsrcbillstatusfield, (select count(*) from t_fah_regbill_en e where e.fid = b.fid)"
                        + " from t_fah_regbill b order by b.fenable desc"))));
    }
}
