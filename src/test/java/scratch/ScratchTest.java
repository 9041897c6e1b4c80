package scratch;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.zip.ZipFile;
import kd.fi.v2.fah.migration.MigrationTestDatabases;
import kd.fi.v2.fah.migration.evtrule.EvtRuleZipMigrationHandler;
import kd.fi.ai.util.IOUtils;

public class ScratchTest {
    @Test
    public void run() throws Exception {
        String s = MigrationTestDatabases.url("scratch_src");
        MigrationTestDatabases.seed(s, "migrate_evtrule_src.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();
        MigrationTestDatabases.on(s, () -> new EvtRuleZipMigrationHandler().exportToZipFile(Arrays.asList(12811L), zip, null, null));
        System.out.println(IOUtils.readFully(zip.getInputStream(zip.getFileHeaders().get(1))));
    }
}
