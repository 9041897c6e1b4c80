/*
 * Checks event dispatch scheme migration. Three schemes are exported and imported under task
 * 13000, with create org, creator, usable orgs, dispatched event rules and condition settings
 * looked up by number in the target. The third scheme is rejected because the target has no user
 * with its creator's number. The test then asserts the scheme rows, the dispatch rule chain and
 * the task log.
 */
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
import kd.fi.v2.fah.migration.common.DefaultMigrationLogHandler;

public class EvtDisScheRuleZipMigrationHandlerTest {

    private static final String SOURCE = MigrationTestDatabases.url("migrate_dispatch_src");
    private static final String TARGET = MigrationTestDatabases.url("migrate_dispatch_dst");

    @Test
    public void importResolvesOrgsUsersEventRulesAndConditionsByNumber() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_dispatch_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_dispatch_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();

        List<String> files = MigrationTestDatabases.on(SOURCE, () -> new EvtDisScheRuleZipMigrationHandler()
                .exportToZipFile(Arrays.asList(13011L, 13012L, 13013L), zip, null, null));
        // Entry names follow data/<id>-<number>.json.
        assertEquals(Arrays.asList("data/13011-DS_MIG_1.json", "data/13012-DS_MIG_2.json", "data/13013-DS_MIG_3.json"), files);

        DataMigrationContext task = new DataMigrationContext(13000L, BackgroundTaskTypeEnum.Common_Create_Event);
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                () -> new EvtDisScheRuleZipMigrationHandler().importFromZipFile(zip, new DefaultMigrationLogHandler(), task));

        assertEquals(LogLevelEnum.Info, results.get("data/13011-DS_MIG_1.json").getKey());
        assertEquals(LogLevelEnum.Info, results.get("data/13012-DS_MIG_2.json").getKey());
        // Creator ds.gone is missing in the target, so DS_MIG_3 is rejected with only this
        // message.
        String missing = "事件分流规则（编码：DS_MIG_3）的创建人员（工号：ds.gone）在系统中不存在，请检查人员信息与迁出环境是否一致。";
        assertEquals(Arrays.asList(missing), results.get("data/13013-DS_MIG_3.json").getValue());
        // In the first query each scheme's creator is 13093 and its usable org equals its create
        // org, 13091 or 13092, and the last column confirms ids other than 13011 and 13012.
        MigrationTestDatabases.on(TARGET, () -> {
            // org, creator, usable org, dispatched event rule and condition setting are the target's
            assertEquals(Arrays.asList("DS_MIG_1|13091|13093|13091|true", "DS_MIG_2|13092|13093|13092|true"),
                    MigrationTestDatabases.rows("select s.fnumber, s.fcreateorg, s.fcreatorid, o.fownorgid, s.fid <> 13011 and s.fid <> 13012"
                            + " from t_fah_evt_disp_scheme s join t_fah_valmap_type_org o on o.fmaptypeid = s.fid order by s.fnumber"));
            // Only DS_MIG_1 has a dispatch rule; joining rule, group, sub-entry and condition by
            // scheme and org gives org 13091, zone Z1, text CASH, group G1, event rule 13094 and
            // condition setting 13095.
            assertEquals(Arrays.asList("DS_MIG_1|13091|Z1|CASH|G1|13094|13095"),
                    MigrationTestDatabases.rows("select s.fnumber, r.forgid, r.fvaluezone, r.ftxtattr1, g.fnumber, e.fevtgenruleid,"
                            + " c.fvaluesettingid from t_fah_evt_disp_rule r join t_fah_evt_disp_scheme s on s.fid = r.fdispatchid"
                            + " join t_fah_evt_disp_en g on g.fid = r.fdispgrp join t_fah_evt_disp_suben e on e.fid = g.fid"
                            + " join t_fah_evt_disp_rule_cond c on c.fdispatchid = s.fid and c.forgid = r.forgid"));
            // Info rows from this handler carry a blank model number, and the rejected scheme logs
            // level 4 with its number and message.
            assertEquals(Arrays.asList("2| |null", "2| |null", "4|DS_MIG_3|" + missing),
                    MigrationTestDatabases.rows("select flevel, fmodelnumber, fmessage from t_fah_bgtask_log"
                            + " where ftaskid = ? order by fid", 13000L));
            return null;
        });
    }
}
