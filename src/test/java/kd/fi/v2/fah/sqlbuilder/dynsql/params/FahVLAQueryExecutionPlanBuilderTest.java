/*
 * Checks the sum-script setup of FahVLAQueryExecutionPlanBuilder on seeded models.
 * initForVLA_SumScript returns true for model 909921 and false for 909929. The known model yields
 * a single query field, account, typed BaseProp and used for grouping, while the unknown model's
 * builder keeps an empty field list.
 */
package kd.fi.v2.fah.sqlbuilder.dynsql.params;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class FahVLAQueryExecutionPlanBuilderTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/vla_dyn_query.sql");
    }

    @Test
    public void theSumPlanGroupsByTheModelsKeyDimensionsAndAnUnknownModelGivesNone() {
        FahVLAQueryExecutionPlanBuilder builder = new FahVLAQueryExecutionPlanBuilder();
        FahVLAQueryExecutionPlanBuilder unknown = new FahVLAQueryExecutionPlanBuilder();

        assertTrue(builder.initForVLA_SumScript(909921L));
        assertFalse(unknown.initForVLA_SumScript(909929L));

        FahDynQueryFieldInfo key = builder.getQueryFields().get(0);
        assertEquals(1, builder.getQueryFields().size());
        // Joins alias, data type and group-by flag with '|' so one assertion covers all three.
        assertEquals("account|BaseProp|true", key.getAlias() + "|" + key.getDataType() + "|" + key.isAsGroupBy());
        assertEquals(Collections.emptyList(), unknown.getQueryFields());
    }
}
