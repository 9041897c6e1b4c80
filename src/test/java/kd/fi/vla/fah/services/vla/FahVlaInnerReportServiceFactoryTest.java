/*
 * Tests the report services that the factory hands out for each inner report kind, and the filter
 * builder behind the analysis report, against rows seeded from a SQL script. Each report test
 * opens a report page with the model id, the detail ids as bracketed id text and the T-report
 * direction, then runs the service as the page's handler and reads the "columns" and "rows"
 * entries of the map it returns. The helpers turn columns into their field keys and each row into
 * its values joined by "|", so expectations compare as plain strings.
 */
package kd.fi.vla.fah.services.vla;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.report.StandInReportPage;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.v2.fah.constant.vla.FahVlaInnerReportEnum;

public class FahVlaInnerReportServiceFactoryTest {

    /**
     * Route for the direct query in the filter test, which runs the built condition against the
     * report table.
     */
    private static final DBRoute ROUTE = DBRoute.of("fi");

    @Before
    public void seed() throws Exception {
        // Re-seeds before every test, so no test depends on what another one wrote.
        runScripts("src/test/resources/seed/vla_report.sql");
    }

    @Test
    public void detailReportListsTheUndeletedRowsOfItsIdsInTheModelsDimensionSequence() throws Exception {
        // Three ids are asked for but only two rows are expected back, ordered by the model's
        // dimension sequence rather than by id.
        Map<String, Object> result = open("[909201,909202,909204]", null)
                .runHandler(FahVlaInnerReportServiceFactory.getService(FahVlaInnerReportEnum.VLA_DETAIL_REPORT));

        // fseq is hidden; the merge field amount is a summed decimal column with the structure's precision
        assertEquals(Arrays.asList("direction", "bookeddate", "account", "amount", "done"), keys(result));
        // Index 3 is "amount" by the key list just checked; any other column type there would fail
        // the cast.
        DecimalReportColumn amount = (DecimalReportColumn) columns(result).get(3);
        assertEquals(1, amount.getSummary());
        assertEquals(4, amount.getScale());
        // Column 2 is "account", which must point at the base-data entity of the account
        // dimension.
        assertEquals("demo_rpt909_acct", columns(result).get(2).getEntityId());
        // Decimals are compared after stripping trailing zeros, so a four-place 100.5000 reads as
        // "100.5" and 40.0000 as "40".
        assertEquals(Arrays.asList("左方|2024-05-01|909301|100.5|是", "右方|2024-05-02|909302|40|否"), rows(result));
    }

    @Test
    public void tReportKeepsTheRowsOfItsDirectionAndOfBothSides() throws Exception {
        // With direction "l" the T report drops the direction column and keeps only two of the
        // four ids.
        Map<String, Object> result = open("[909201,909202,909203,909204]", "l")
                .runHandler(FahVlaInnerReportServiceFactory.getService(FahVlaInnerReportEnum.VLA_T_REPORT));

        assertEquals(Arrays.asList("bookeddate", "account", "amount", "done"), keys(result));
        assertEquals(Arrays.asList("2024-05-01|909301|100.5|是", "2024-05-03|909301|7|否"), rows(result));
    }

    @Test
    public void aQueryWithoutDetailIdsOrDirectionIsRejected() throws Exception {
        // The detail report gets no ids at all, while the T report below gets ids but no
        // direction.
        StandInReportPage noIds = open(null, null);
        noIds.runHandler(FahVlaInnerReportServiceFactory.getService(FahVlaInnerReportEnum.VLA_DETAIL_REPORT));
        StandInReportPage noDirection = open("[909201]", null);
        Map<String, Object> result = noDirection.runHandler(FahVlaInnerReportServiceFactory.getService(FahVlaInnerReportEnum.VLA_T_REPORT));

        // Each failure is reported as one notification on the page's view instead of an exception.
        assertEquals(Collections.singletonList("获取明细报表数据失败，请刷新页面后重试。"), noIds.getView().getNotifications());
        assertEquals(Collections.singletonList("获取T型报表方向失败，请刷新页面后重试。"), noDirection.getView().getNotifications());
        // The failed T report returns a result without any "rows" entry.
        assertFalse(result.containsKey("rows"));
    }

    @Test
    public void analysisFilterItemsBecomeTheFilterDtoAndItsCondition() throws Exception {
        // Parsed dates are local midnights; the condition renders them back as plain day strings.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Only the id of this record reaches the condition, as "fdim1 = 909301".
        DynamicObject account = BusinessDataServiceHelper.newDynamicObject("bos_org");
        account.set("id", 909301L);
        List<FilterItemInfo> items = Arrays.asList(
                new FilterItemInfo("vladatamodel", BusinessDataServiceHelper.loadSingle(909031L, "fah_vla_model")),
                new FilterItemInfo("startdate", day.parse("2024-05-01")),
                new FilterItemInfo("enddate", day.parse("2024-05-03")),
                new FilterItemInfo("transdirection", "r"),
                // basedata0 is the account dimension; basedata1 has no dimension and is dropped
                new FilterItemInfo("basedata0", account),
                new FilterItemInfo("basedata1", account),
                new FilterItemInfo("vladimdatastr", "{\"909071\":\"[909301,909302]\"}"));
        // The JSON maps filter field basedata0 to dimension 909071; basedata1 has no entry, which
        // is why it is dropped.
        FahVlaReportFilterBuilderService service = new FahVlaReportFilterBuilderService(items, "{\"basedata0\":909071}");

        // Called before the SQL builder, as here; it returns true for this complete set of filter
        // items.
        assertTrue(service.doAnalyticReportCondition());
        String condition = service.doFilterSqlBuilder();

        // Trace: the two dates become inclusive bounds on fbookeddate, deleted rows are excluded,
        // "r" widens to its own side plus both sides ('lr'), the account gives an equality, and
        // the dimension JSON gives the in-list, both on fdim1.
        assertEquals(" 1 = 1  and fbookeddate >= '2024-05-01' and fbookeddate <= '2024-05-03' and fdeleted_flag_ck = '0' "
                + " and ftransdirection in ('r', 'lr') and fdim1 = 909301 and fdim1 in (909301,909302)", condition);
        // The table name comes from the chosen model.
        assertEquals("t_fah_vla_rpt909", service.getVlaCKTableName());
        // the right row 909202 has the other account: only the both-sides row is left
        assertEquals(Collections.singletonList(909203L), DB.query(ROUTE,
                "select fid from " + service.getVlaCKTableName() + " where " + condition + " order by fid", rs -> {
                    // Collects the matching ids in fid order.
                    List<Long> ids = new ArrayList<>();
                    while (rs.next()) {
                        ids.add(rs.getLong(1));
                    }
                    return ids;
                }));
    }

    /**
     * Null ids or direction are still put into the map, so the handler finds the key with a null
     * value.
     */
    private static StandInReportPage open(String detailIds, String direction) {
        Map<String, Object> params = new HashMap<>();
        params.put("vla_model_id", 909031L);
        params.put("report_detail_ids", detailIds);
        params.put("t_report_direction", direction);
        return StandInReportPage.open("fah_vla_inner_rpt", params);
    }

    @SuppressWarnings("unchecked")
    private static List<ReportColumn> columns(Map<String, Object> result) {
        // The handler stores its columns under "columns"; the cast trusts that element type.
        return (List<ReportColumn>) result.get("columns");
    }

    private static List<String> keys(Map<String, Object> result) {
        List<String> keys = new ArrayList<>();
        // Keys keep the column order, which the assertions compare in sequence.
        columns(result).forEach(column -> keys.add(column.getFieldKey()));
        return keys;
    }

    @SuppressWarnings("unchecked")
    private static List<String> rows(Map<String, Object> result) {
        List<String> rows = new ArrayList<>();
        // Expects "rows" to be present; a result without it, as in the rejected query, would fail
        // here.
        for (Map<String, Object> row : (List<Map<String, Object>>) result.get("rows")) {
            StringBuilder text = new StringBuilder();
            // Relies on each row map iterating its values in column order.
            for (Object value : row.values()) {
                // toPlainString keeps "40" from appearing in exponent form after the zeros are
                // stripped.
                Object shown = value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).stripTrailingZeros().toPlainString() : value;
                // A separator is added only between values, never before the first.
                text.append(text.length() == 0 ? "" : "|").append(shown);
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
