/*
 * Takes one VLA model through its whole life with FahVLAAccountServiceDao, FahVLAStrucDao and
 * FahVlaStrucUtils. Each step depends on the rows the one before left: register a database system
 * and scheme, create a structure and model, add a filter rule and a dimension, publish, enable,
 * read the sync state, clean, disable, drop the table, then delete. Most mutating calls return
 * null on success, and the delete returns an error string once the model is gone. The DDL template
 * script runs before the seed so the tables exist.
 */
package kd.fi.vla.fah.dao.vla;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.ext.fi.ai.v2.fah.vla.services.models.FahVLASyncStatistic;
import kd.bos.ext.fi.ai.v2.fah.vla.services.models.FahVlaBaseInfo;
import kd.bos.orm.query.QFilter;
import kd.fi.v2.fah.vla.services.models.FahVLASchemaModel;
import kd.fi.vla.fah.FahVlaStrucUtils;

public class FahVLAAccountServiceDaoTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/main/resources/scripts/sqls/ck/Fah_VLA_DDL_01_template.sql",
                "src/test/resources/seed/vla_model_publish.sql");
    }

    @Test
    public void setsUpPublishesEnablesCleansAndDeletesAModel() throws Exception {
        // The two arrays are the row values for database system 26001 and scheme 26011, which
        // refers back to 26001.
        assertTrue(FahVLAAccountServiceDao.insertBaseDataSysService(
                new Object[]{26001L, "VLA-DB", "Analysis database", " ", 0L, 0L, "1", null, null, 26001L, " ", " ", "fi", "ksql", "0", 26, "0"},
                new Object[]{26011L, "VLA-SCHEME", "Analysis scheme", "C", "1", null, null, 26001L, 26001L, "0", 127, "fah", "1"}, false));
        FahVLASchemaModel scheme = FahVLAAccountServiceDao.queryVlaSysService(26011L);
        assertEquals("VLA-DB", scheme.getOutPutUJModel().getNumber());

        // a field with no registered dimension is left out of the structure
        long strucId = FahVLAAccountServiceDao.createStrucModelConfig(info("VLA-STRUC", null),
                Arrays.asList("forgid", "fdim3", "flocal_debit", "fnothere"), scheme);
        long modelId = FahVLAAccountServiceDao.createVlaModel(info("VLA-MODEL", "t_vla_demo_model"), scheme, strucId);
        // The ids come back as model, structure, then database system.
        assertArrayEquals(new long[]{modelId, strucId, 26001L}, FahVLAAccountServiceDao.queryVlaModelId("VLA-MODEL"));
        assertTrue(FahVLAAccountServiceDao.createVlaModelFilterEntryData(modelId, strucId,
                new QFilter[]{new QFilter("forgid", "=", 26100L)}, true));
        // The added fquantity takes sequence 1, and the earlier fields now sit at 3, 4 and 5.
        assertTrue(FahVLAAccountServiceDao.updateStrucDimEntryData(modelId, strucId, 26001L, Collections.singletonList("fquantity"), true, false));
        assertEquals(Arrays.asList("fquantity|1", "forgid|3", "fdim3|4", "flocal_debit|5"),
                rows("select fnumber, fseq from t_fah_vla_struc_en where fid = ? order by fseq", strucId));
        // The filter on forgid is stored as rule type 0 with a readable description.
        assertEquals(Collections.singletonList("0|Org = 26100"),
                rows("select fruletype, fexpressiondesc from t_fah_vla_model_rule where fid = ?", modelId));

        // the edited working copy of the fields becomes formal; the model's table is created
        FahVLAStrucDao.insertStrucTmpTable(Arrays.asList(
                new Object[]{26041L, strucId, "forgid", "Org", "", 1, 26051L, "8", "1", "0", "7", 0, 0, "bos_org", 0L},
                new Object[]{26043L, strucId, "flocal_debit", "Local debit", "", 2, 26053L, "8", "1", "1", "4", 0, 0, " ", 0L}), strucId);
        FahVLAStrucDao.writeModelTmpTable(modelId);
        FahVlaStrucUtils.publishStructure(Collections.singletonList(strucId), true);
        FahVlaStrucUtils.publishVlaModel(Collections.singletonList(modelId), true);
        assertEquals(Arrays.asList("forgid", "flocal_debit"),
                rows("select fnumber from t_fah_vla_struc_en where fid = ? order by fseq", strucId));
        // The first publish gives active version 1 and release status 4.
        assertEquals(Collections.singletonList("1|4"), rows("select factiveversion, flastreleasestatus from t_fah_vla_struc where fid = ?", strucId));
        // Publishing alone leaves the model disabled.
        assertEquals(Collections.singletonList("0|1|4"), rows("select fenable, factiveversion, flastreleasestatus from t_fah_vla_model where fid = ?", modelId));

        // enabling publishes both once more
        assertNull(FahVLAAccountServiceDao.setVlaModelEnableStatus(modelId, strucId));
        // Enabling sets fenable to 1 and publishes again, so the version goes from 1 to 2.
        assertEquals(Collections.singletonList("1|2|4"), rows("select fenable, factiveversion, flastreleasestatus from t_fah_vla_model where fid = ?", modelId));
        assertFalse(FahVLAStrucDao.checkStrucHasPublish(Collections.singletonList(strucId), true));

        // a model whose table holds data is one the user may not delete
        runScripts("src/test/resources/seed/vla_model_publish_data.sql");
        // The sync status gives a status code in item1 and the last message in item2.
        assertEquals("8", FahVLAAccountServiceDao.queryVlaSyncStatus(modelId).item1);
        assertEquals("batch 26913 failed", FahVLAAccountServiceDao.queryVlaSyncStatus(modelId).item2);
        FahVLASyncStatistic statistic = FahVLAAccountServiceDao.queryVlaSyncStatistic(modelId);
        // Two pushed batches succeeded and one failed in the seeded sync log.
        assertEquals(2, statistic.pushSuccessBatchCount);
        assertEquals(1, statistic.pushFailedBatchCount);
        assertTrue(FahVlaStrucUtils.checkHasModelDataId(modelId));
        // Cleaning empties the model's table while keeping the model itself.
        assertNull(FahVLAAccountServiceDao.cleanVlaTable(modelId, 26001L));
        assertFalse(FahVlaStrucUtils.checkHasModelDataId(modelId));

        assertNull(FahVLAAccountServiceDao.setVlaModelDisableStatus(modelId, strucId));
        assertEquals(Collections.singletonList("0"), rows("select fenable from t_fah_vla_model where fid = ?", modelId));
        assertNull(FahVLAAccountServiceDao.dropVlaTable(modelId, 26001L));
        // Dropping removes the physical table named by the model.
        assertEquals(Collections.singletonList("0"), rows("select count(*) from information_schema.tables where lower(table_name) = 't_vla_demo_model'"));
        assertNull(FahVLAAccountServiceDao.deleteVlaModel(modelId, strucId));
        // Deletion removes the model, its rules, its structure fields and its sync log.
        assertEquals(Collections.singletonList("0|0|0|0"), rows("select (select count(*) from t_fah_vla_model where fid = ?), "
                + "(select count(*) from t_fah_vla_model_rule where fid = ?), (select count(*) from t_fah_vla_struc_en where fid = ?), "
                + "(select count(*) from t_fah_vla_model_sync_log where fvlamodelid = ?)", modelId, modelId, strucId, modelId));
        // A second delete finds no model and reports it in the returned text.
        assertEquals("error:Data " + modelId + " of fah_vla_model does not exist.", FahVLAAccountServiceDao.deleteVlaModel(modelId, strucId));
    }

    /**
     * The display name repeats the number, and the table name may be null, as it is for a
     * structure.
     */
    private static FahVlaBaseInfo info(String number, String tableName) {
        FahVlaBaseInfo info = new FahVlaBaseInfo();
        info.vlaNumber = number;
        info.vlaDisplayName = number;
        info.vlaDescription = "";
        info.vlaTableName = tableName;
        return info;
    }
}
