/*
 * Supplies the KSQL dialect pieces for AbstractDimVlaDataQueryDaoService: the database route, the
 * data type mapping, the date literal and date-to-text SQL fragments, and the comparison suffix
 * for each dimension data type. The route key is set through setRouteKey after construction and is
 * read on every getDBRoute call.
 */
package kd.fi.vla.fah.dao.service;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.db.DBRoute;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.drivers.common.IDatabaseDataTypeEnum;
import kd.fi.v2.fah.drivers.ksql.KSqlDataTypeEnum;
import kd.fi.v2.fah.utils.StringUtils;

@SuppressWarnings("all")
public class KSQLDimVlaDataQueryDaoService extends AbstractDimVlaDataQueryDaoService {

    private String routeKey;

    @Override
    public DBRoute getDBRoute() {
        // A blank or never-set route key falls back to the FI route.
        return StringUtils.isNotBlank(routeKey) ? DBRoute.of(routeKey) : FAHCommonConstant.FI;
    }

    @Override
    public IDatabaseDataTypeEnum getDatabaseDataTypeEnum(DataValueTypeEnum dataValueType) {
        return KSqlDataTypeEnum.convertFromDataValueTypeEx(dataValueType);
    }

    @Override
    public String formatDateStr(Date date) {
        // Creates a new formatter on every call because SimpleDateFormat is not thread-safe. The
        // formatted date is wrapped in single quotes to form a SQL literal.
        SimpleDateFormat report_sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        return "'" + report_sdfDate.format(date) + "'";
    }

    @Override
    public String formatDateValueStr(String dataColumnName, int type) {
        String typeStr = "YYYY-MM-DD";
        // Renders the column as date text; for example, column fbizdate gives TO_CHAR(fbizdate,
        // 'YYYY-MM-DD').
        return "TO_CHAR(" + dataColumnName + ", '" + typeStr + "')";
    }

    @Override
    public String reportCorrectSqlGrammatical(String sql) {
        // Returns the SQL unchanged for this dialect.
        return sql;
    }

    @Override
    public String genNullValueCompare(DataValueTypeEnum dimDataType) {
        // Builds a comparison suffix to append to a column expression. A null type, or any type
        // not listed below, keeps " IS NOT NULL ".
        String result = " IS NOT NULL ";
        if (dimDataType == null)
            return result;
        switch (dimDataType) {
            case BaseProp:
            case AssistProp:
                // Reference-type dimensions compare their id against 0, Bool and String compare
                // against the empty string, and numeric types compare against 0.
                result = " > 0 ";
                break;
            case Bool:
            case String:
                result = " != '' ";
                break;
            case Date:
                result = " > '1970-01-03'";
                break;
            case Decimal:
            case Int:
                result = " != 0 ";
                break;
            default:
                break;
        }
        return result;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }
}
