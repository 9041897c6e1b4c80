package kd.fi.vla.fah;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.StandInDatabase;

public class FahDynQueryServiceFactoryTest {

    @Before
    public void seed() throws Exception {
        try (Connection connection = StandInDatabase.open()) {
            StandInDatabase.runScript(connection, new String(Files.readAllBytes(
                    Paths.get("src/test/resources/seed/vla_dyn_query.sql")), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void runsTheParameterisedQueryOnTheRouteOfTheModelsDatabaseSystem() {
        List<String> rows = new ArrayList<>();
        try (DataSet dataSet = FahDynQueryServiceFactory.getFahDynQueryServiceFromVlaModel(909921L)
                .query("select fid, fdim3 from t_fah_vla_dyn909 where famount > ? and fdim3 = ? order by fid", new Object[]{10, 909971L})) {
            for (Row row : dataSet) {
                rows.add(row.getLong("fid") + "|" + row.getLong("fdim3"));
            }
        }

        assertEquals(Arrays.asList("909962|909971"), rows);
    }
}
