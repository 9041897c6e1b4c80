/*
 * Checks that FahDynQueryServiceFactory builds a query service from VLA model 909921 and runs a
 * parameterised SQL query with it. The rows come back as a DataSet.
 */
package kd.fi.vla.fah;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class FahDynQueryServiceFactoryTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/vla_dyn_query.sql");
    }

    @Test
    public void runsTheParameterisedQueryOnTheRouteOfTheModelsDatabaseSystem() {
        List<String> rows = new ArrayList<>();
        // Try-with-resources closes the DataSet. The parameters bind in order: famount > 10 and
        // fdim3 = 909971.
        try (DataSet dataSet = FahDynQueryServiceFactory.getFahDynQueryServiceFromVlaModel(909921L)
                .query("select fid, fdim3 from t_fah_vla_dyn909 where famount > ? and fdim3 = ? order by fid", new Object[]{10, 909971L})) {
            for (Row row : dataSet) {
                rows.add(row.getLong("fid") + "|" + row.getLong("fdim3"));
            }
        }

        // Only row 909962 passes both conditions in the seeded table.
        assertEquals(Arrays.asList("909962|909971"), rows);
    }
}
