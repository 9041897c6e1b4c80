/*
 * Checks that business-dimension groups exported from a source database import into a target with
 * event line types, dimension items and custom orgs resolved by number. The groups themselves and
 * their custom groups receive fresh ids. Import results, the stored enabled and required flags,
 * and the task log are asserted on the target side. Two helpers reduce line types and group items
 * to id lists for compact comparison.
 */
package kd.fi.v2.fah.migration.bizdim;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.zip.ZipFile;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.dao.BizDimGrpDao;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.MigrationTestDatabases;
import kd.fi.v2.fah.migration.common.DataMigrationContext;
import kd.fi.v2.fah.models.event.eventrule.BizDimGrpItemDTO;
import kd.fi.v2.fah.models.event.eventrule.BizDimGrpTypeCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.BizDimTypeCustomCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.EvtLineTypeSimpleDTO;

public class BizDimGrpZipMigrationHandlerTest {

    private static final String SOURCE = MigrationTestDatabases.url("migrate_bizdimgrp_src");
    private static final String TARGET = MigrationTestDatabases.url("migrate_bizdimgrp_dst");

    @Test
    public void importResolvesLineTypesDimensionsAndOrgsByNumber() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_bizdimgrp_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_bizdimgrp_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();

        List<String> files = MigrationTestDatabases.on(SOURCE, () -> new BizDimGrpZipMigrationHandler()
                .exportToZipFile(Arrays.asList(12731L, 12732L, 12733L), zip, null, null));
        // Entry names follow data/<id>-<number>.json, one per exported group.
        assertEquals(Arrays.asList("data/12731-BDG_MIG_1.json", "data/12732-BDG_MIG_2.json", "data/12733-BDG_MIG_3.json"), files);

        DataMigrationContext task = new DataMigrationContext(12700L, BackgroundTaskTypeEnum.Common_Create_Event);
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                () -> new BizDimGrpZipMigrationHandler().importFromZipFile(zip, new BizDimGrpMigrationLogHandler(), task));

        assertEquals(LogLevelEnum.Info, results.get("data/12731-BDG_MIG_1.json").getKey());
        assertEquals(LogLevelEnum.Info, results.get("data/12732-BDG_MIG_2.json").getKey());
        // Line type LT_MIG_3 is absent in the target, so the third group is rejected with this
        // single message.
        String missing = "编码为“LT_MIG_3”的事件行类型不存在。";
        assertEquals(Arrays.asList(missing), results.get("data/12733-BDG_MIG_3.json").getValue());
        MigrationTestDatabases.on(TARGET, () -> {
            List<String> groups = MigrationTestDatabases.rows("select fid, fnumber from t_fah_dimgrp_type order by fnumber");
            // withoutIds drops the leading id column because imported groups get generated ids;
            // those ids are then read back by splitting each pipe-joined row and taking its first
            // field.
            assertEquals(Arrays.asList("BDG_MIG_1", "BDG_MIG_2"), MigrationTestDatabases.withoutIds(groups));
            BizDimGrpTypeCfgDTO first = new BizDimGrpDao().getBizDimGrpTypeCfgDTO(Long.valueOf(groups.get(0).split("\\|")[0]));
            // In the first group, line type 12791, items 12793 and 12794, and custom org 12795
            // mapped to number ORG_BD1 are all target ids.
            assertEquals("[12791]|[12793, 12794]|{12795=ORG_BD1}", ids(first.getEvtLineType()) + "|" + itemIds(first)
                    + "|" + first.getCustOrgId2Number());
            // the custom group has a new id and applies to the target's org
            long customGroup = first.getCustomGrpCfgDTOS().get(0).getId();
            assertEquals(false, customGroup == 12741L);
            // enabled and required: the system rows and the custom group's keep their own
            assertEquals(Arrays.asList("0|1|1|1", "0|2|1|0", "1|1|1|0", "1|2|0|0"), MigrationTestDatabases.rows("select case when fcustgrpid = 0"
                    + " then 0 else 1 end, fseq, fisenabled, fisrequired from t_fah_dimgrp_type_en where fid = ? order by 1, fseq", first.getId()));
            for (BizDimTypeCustomCfgDTO customCfg : first.getCustomCfgDTOS()) {
                // A custom config with id 0 matches org 0; any other must match only the target
                // org 12795.
                assertEquals(customCfg.getId() == 0L ? "[0]" : "[12795]", String.valueOf(customCfg.getMatchOrgIds()));
            }
            BizDimGrpTypeCfgDTO second = new BizDimGrpDao().getBizDimGrpTypeCfgDTO(Long.valueOf(groups.get(1).split("\\|")[0]));
            assertEquals("[12792]|[12794]", ids(second.getEvtLineType()) + "|" + itemIds(second));
            // Imported groups log level 2 with no message, and the rejected one logs level 4 with
            // the line-type message.
            assertEquals(Arrays.asList("2|BDG_MIG_1|null", "2|BDG_MIG_2|null", "4|BDG_MIG_3|" + missing),
                    MigrationTestDatabases.rows("select flevel, fmodelnumber, fmessage from t_fah_bgtask_log"
                            + " where ftaskid = ? order by fid", 12700L));
            return null;
        });
    }

    /**
     * Keeps list order, so the assertion checks order as well as membership.
     */
    private static List<Long> ids(List<EvtLineTypeSimpleDTO> lineTypes) {
        List<Long> ids = new ArrayList<>();
        for (EvtLineTypeSimpleDTO lineType : lineTypes) {
            ids.add(lineType.getId());
        }
        return ids;
    }

    private static List<Long> itemIds(BizDimGrpTypeCfgDTO group) {
        List<Long> ids = new ArrayList<>();
        // The group DTO is itself iterable over its dimension items.
        for (BizDimGrpItemDTO item : group) {
            ids.add(item.getId());
        }
        return ids;
    }
}
