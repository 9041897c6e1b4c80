/*
 * Builds a VLA model from its seeded configuration and checks each output. These are the
 * structure's create-table DDL, the model table made from it, the fetch rule's SQL over the
 * journal with its parameters and field positions, and a compiled calc rule run on a fetched row.
 * The template DDL script runs before the seed, so the output database holds the template table as
 * its initialisation would.
 */
package kd.fi.vla.fah.services.vla;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.v2.fah.scripts.engine.common.IFahScriptExecuteContext;
import kd.fi.v2.fah.scripts.engine.common.models.FahVLACompliedCalcRuleCollection;
import kd.fi.vla.fah.models.vla.rules.FahUniJournalSyncToVLAScripts;
import kd.fi.vla.fah.models.vla.rules.FahVLADataSyncExecuteScripts;
import kd.fi.vla.fah.models.vla.rules.VLADataSyncRule;

public class FahVLAModelConfigServiceTest {

    private static final DBRoute ROUTE = DBRoute.of("fah");

    @Before
    public void seed() throws Exception {
        // the output database as its initialisation leaves it: the template table of the models
        runScripts("src/main/resources/scripts/sqls/ck/Fah_VLA_DDL_01_template.sql",
                "src/test/resources/seed/vla_model_config.sql");
    }

    @Test
    public void buildsTheModelTableItsFetchScriptAndCompiledCalcRules() throws Exception {
        FahVLAModelConfigService service = FahVLAModelConfigService.getInstance();

        // the template's fixed fields, then the structure's measures and dimensions
        String ddl = service.rebuildVLACreateTableDDLTemplate(44031L, true, false);
        // The template's own fields come first with nullable columns. The structure's measures
        // flocal_debit and fdoubleamt and its dimensions forgid and fdim3 follow, each default 0
        // not null.
        assertEquals("CREATE TABLE t_fah_vla_template (\n"
                + "  ftransdirection varchar(3) default ' ' null,\n"
                + "  fruleversion int default 0 null,\n"
                + "  fid bigint default 0 null,\n"
                + "  fbookeddate datetime null,\n"
                + "  fcdctaskid bigint default 0 null,\n"
                + "  fdeleted_flag_ck varchar(1) default '0' null,\n"
                + "  flocal_debit decimal(23,10) default 0 not null,\n"
                + "  fdoubleamt decimal(23,10) default 0 not null,\n"
                + "  forgid bigint default 0 not null,\n"
                + "  fdim3 bigint default 0 not null\n"
                + ")", ddl);
        // The rebuilt DDL is also the text stored as the structure's fcreatescripts.
        assertEquals(ddl, DB.query(ROUTE, "select fcreatescripts from t_fah_vla_struc where fid = 44031", rs -> {
            rs.next();
            return rs.getString(1);
        }));
        // Model 44021 gets table t_a4v_model, with the DDL's columns in the same order, reported
        // by the database in upper case.
        assertTrue(service.createVLAModelTable(44021L, false));
        assertEquals("[FTRANSDIRECTION, FRULEVERSION, FID, FBOOKEDDATE, FCDCTASKID, FDELETED_FLAG_CK, FLOCAL_DEBIT, "
                + "FDOUBLEAMT, FORGID, FDIM3]", columns("t_a4v_model").toString());

        // the fetch rule's filter on the journal, over the query groups; fquantity is read for the calc rule
        FahVLADataSyncExecuteScripts scripts = service.rebuildVLADataSyncExecuteScripts(44021L, false);
        VLADataSyncRule fetch = scripts.getRuleScripts().get(0);
        // The select list follows the model columns, with uj.fentryid read as fid, fquantity added
        // for the calc rule and fdoubleamt selected as null. The text ends with the literal
        // $CDCTaskId.
        assertEquals("select 'l' ftransdirection, 0 fruleversion, uj.fentryid, uj.fbookeddate, uj.fcdctaskid, uj.forgid, "
                + "uj.flocal_debit, flex.fdim3,\n\tuj.fquantity, null fdoubleamt\n"
                + "from t_fah_uj_main uj\nleft join t_fah_dimgrp_flex flex on flex.fid = uj.fassgrpid\n"
                + "where uj.fdeleted_flag_ck = '0' and (uj.forgid = ?) $CDCTaskId", fetch.getSrcExpression());
        // The one parameter binds the forgid = ? filter to org 44100.
        assertArrayEquals(new Object[]{44100}, fetch.getSqlParams());
        // Positions are 0-based in select order, so the row below puts flocal_debit at 6,
        // fquantity at 8 and fdoubleamt at 9.
        assertEquals("{ftransdirection=0, fruleversion=1, fid=2, fbookeddate=3, fcdctaskid=4, forgid=5, flocal_debit=6, "
                + "fdim3=7, fquantity=8, fdoubleamt=9}", scripts.getSelectFieldPos().toString());

        // the calc rule compiled against the select positions, evaluated on a fetched row
        FahUniJournalSyncToVLAScripts syncScripts = service.rebuildVLADataSyncScripts(44021L, false);
        FahVLACompliedCalcRuleCollection calcRules = syncScripts.getCalcFieldScripts().getCompiledCalcRules();
        FahVLADataProcessService process = FahVLADataProcessService.getInstance();
        IFahScriptExecuteContext<Object[]> context = process.create_DataRow_ScriptContext(syncScripts.getSelectFieldPos());
        // A fetched row laid out by those positions, with fdoubleamt (index 9) still null.
        Object[] row = {"l", 0, 44901L, null, 0L, 44100L, new BigDecimal("10.5"), 0L, new BigDecimal("3"), null};
        context.getRowDataBindingWrapper().setDataRowBuf(row);
        // Binds the rules' writeback to this row buffer, so a computed value lands in row.
        calcRules.update_WritebackConsumer(context.getRowDataBindingWrapper());

        // filed under the rule's direction, the direction of the rows it runs for
        assertEquals(1, calcRules.eval_and_writeback("l", context));
        // compareTo ignores scale, so any scale of 24 in fdoubleamt passes.
        assertEquals(0, new BigDecimal("24").compareTo((BigDecimal) row[9]));
    }

    private static List<String> columns(String table) {
        return DB.query(ROUTE, "select * from " + table + " where 1 = 0", rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            List<String> names = new ArrayList<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                // Names are kept as the database reports them, unlike the lowercased helper of the
                // registration test.
                names.add(meta.getColumnName(i));
            }
            return names;
        });
    }
}
