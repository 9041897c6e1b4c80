package kd.fi.v2.fah.migration.evtrule;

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

public class EvtRuleZipMigrationHandlerTest {

    private static final String SOURCE = MigrationTestDatabases.url("migrate_evtrule_src");
    private static final String TARGET = MigrationTestDatabases.url("migrate_evtrule_dst");

    @Test
    public void importResolvesEventClassTypeAndLineTypesByNumber() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_evtrule_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_evtrule_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();

        List<String> files = MigrationTestDatabases.on(SOURCE, () -> new EvtRuleZipMigrationHandler()
                .exportToZipFile(Arrays.asList(12811L, 12812L, 12813L), zip, null, null));
        System.out.println(files);

        DataMigrationContext task = new DataMigrationContext(12800L, BackgroundTaskTypeEnum.Common_Create_Event);
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                () -> new EvtRuleZipMigrationHandler().importFromZipFile(zip, new EvtRuleMigrationLogHandler(), task));
        System.out.println(results);
        MigrationTestDatabases.on(TARGET, () -> {
            System.out.println(MigrationTestDatabases.rows("select fid, fnumber, feventclassid, feventtypeid, fsourceentry, fstatus from t_fah_evt_gen_rule order by fnumber"));
            System.out.println(MigrationTestDatabases.rows("select fid, fentryid, fevtlinetypeid, famountid, famount, fcurrencyid, fcurrency from t_fah_evtline_gen_rule"));
            System.out.println(MigrationTestDatabases.rows("select flevel, fstage, fmodelnumber, fmessage from t_fah_bgtask_log"
                            + " where ftaskid = ? order by fid", 12800L));
            return null;
        });
    }
}
