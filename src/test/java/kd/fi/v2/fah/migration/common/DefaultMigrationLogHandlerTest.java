/*
 * Verifies what the migration log handlers write to t_fah_bgtask_log and what outputLog returns.
 * Each test logs under task 36901, whose rows are wiped before every test. logRows reads those
 * rows back in fid order, one pipe-joined string per row: task type, level, stage, model type,
 * model number, message, and whether an exception was stored. Traced from the expected rows,
 * Trace, Info, Warning and Error store levels 0, 2, 3 and 4, and Export, Parse, Check and Save
 * store stages 1, 2, 3 and 4.
 */
package kd.fi.v2.fah.migration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.StandInDatabase;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.acctrule.AcctRuleMigrationLogHandler;
import kd.fi.v2.fah.migration.bizdim.BizDimGrpMigrationLogHandler;
import kd.fi.v2.fah.migration.datamodels.DataModelMigrationLogHandler;
import kd.fi.v2.fah.migration.enums.MigrationProcessStageEnum;
import kd.fi.v2.fah.migration.evtrule.EvtRuleMigrationLogHandler;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;

public class DefaultMigrationLogHandlerTest {

    private static final long TASK = 36901L;

    private final BaseBackgroundTaskContext<Object> task = new BaseBackgroundTaskContext<>(TASK, BackgroundTaskTypeEnum.Common_Create_Event);

    @Before
    public void clean() throws Exception {
        try (Connection connection = StandInDatabase.open()) {
            // Deleting by task id keeps rows from earlier runs from shifting the expected lists.
            StandInDatabase.runScript(connection, "delete from t_fah_bgtask_log where ftaskid = " + TASK);
        }
    }

    @Test
    public void infoLevelsStoreTheModelAndOtherLevelsTheMessages() {
        EventRuleModelCfg rule = new EventRuleModelCfg();
        rule.setNumber("ER36901");
        IDataMigrationLogHandler handler = new DefaultMigrationLogHandler();

        // At Info the model's number is stored but the message list is not, leaving fmessage null.
        assertTrue(handler.outputLog(LogLevelEnum.Info, MigrationProcessStageEnum.Parse, rule,
                Collections.singletonList("not stored"), null, task));
        // The extra argument replaces the model number, storing ER36901-IMP instead of ER36901,
        // and the two messages are joined with a newline.
        assertTrue(handler.outputLog(LogLevelEnum.Warning, MigrationProcessStageEnum.Check, rule,
                Arrays.asList("number exists", "line 2 has no amount"), null, task, "ER36901-IMP"));
        // an error with an exception is stored with its stack and reported as not handled
        assertFalse(new BizDimGrpMigrationLogHandler().outputLog(LogLevelEnum.Error, MigrationProcessStageEnum.Save, null,
                null, new IllegalStateException("dimension lost"), task));

        // With no model, model type and number are stored as a single space; the exception sets
        // the last flag to true.
        assertEquals(Arrays.asList(
                "1|2|2|EventRuleModelCfg|ER36901|null|false",
                "1|3|3|EventRuleModelCfg|ER36901-IMP|number exists\nline 2 has no amount|false",
                "1|4|4| | |null|true"), logRows());
    }

    @Test
    public void handlersDifferOnlyInWhatAnErrorWithExceptionReturns() {
        Exception failure = new IllegalArgumentException("bad zip");
        assertFalse(new AcctRuleMigrationLogHandler().outputLog(LogLevelEnum.Error, MigrationProcessStageEnum.Save,
                null, null, failure, task));
        assertTrue(new EvtRuleMigrationLogHandler().outputLog(LogLevelEnum.Error, MigrationProcessStageEnum.Save,
                null, null, failure, task));
        // At Trace neither the exception nor the messages are stored, yet the call returns true.
        assertTrue(new DataModelMigrationLogHandler().outputLog(LogLevelEnum.Trace, MigrationProcessStageEnum.Export,
                null, Collections.singletonList("not stored"), failure, task));
        assertEquals(Arrays.asList("1|4|4| | |null|true", "1|4|4| | |null|true", "1|0|1| | |null|false"), logRows());
    }

    private static List<String> logRows() {
        List<String> rows = new ArrayList<>();
        try (DataSet dataSet = DB.queryDataSet("DefaultMigrationLogHandlerTest", FAHCommonConstant.AI,
                "select ftasktype, flevel, fstage, fmodeltype, fmodelnumber, fmessage, fexception from t_fah_bgtask_log"
                        + " where ftaskid = ? order by fid", new Object[]{TASK})) {
            for (Row row : dataSet) {
                // The exception column is reduced to present or absent, so stack text stays out of
                // the comparison.
                rows.add(row.getString("ftasktype") + "|" + row.getString("flevel") + "|" + row.getString("fstage") + "|"
                        + row.getString("fmodeltype") + "|" + row.getString("fmodelnumber") + "|" + row.getString("fmessage")
                        + "|" + (row.getString("fexception") != null));
            }
        }
        return rows;
    }
}
