package kd.fi.vla.fah.dao.service;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.fi.v2.fah.constant.FAHCommonConstant2;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.drivers.clickhouse.ClickhouseDataTypeEnum;
import kd.fi.v2.fah.drivers.common.IDatabaseDataTypeEnum;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * @description: CK的 DimVlaQueryDaoService
 */
public class CKDimVlaDataQueryDaoService extends AbstractDimVlaDataQueryDaoService {

    /**
     * A blank or unset key falls back to FAHCommonConstant2.CK_FAH, so setRouteKey is optional.
     */
    private String routeKey;

    @Override
    public DBRoute getDBRoute() {
        return StringUtils.isNotBlank(routeKey) ? DBRoute.of(routeKey) : FAHCommonConstant2.CK_FAH;
    }

    /**
     * 查询 sql 返回dataset
     *
     * @param algoKey
     * @param sql
     * @return
     */
    @Override
    public DataSet queryDataSet(String algoKey, String sql) {
        // The base three-argument query does not call this overload, so each path adds the prefix
        // exactly once.
        return super.queryDataSet(algoKey, "/*dialect*/ \n " + sql);
    }

    @Override
    public DataSet queryDataSet(String algoKey, String sql, Object[] params) {
        return super.queryDataSet(algoKey, "/*dialect*/ \n " + sql, params);
    }

    @Override
    public boolean executeSql(String sql) {
        return super.executeSql("/*dialect*/ \n " + sql);
    }

    @Override
    public boolean executeSql(String sql, Object[] params) {
        return super.executeSql("/*dialect*/ \n " + sql, params);
    }

    @Override
    public IDatabaseDataTypeEnum getDatabaseDataTypeEnum(DataValueTypeEnum dataValueType) {
        return ClickhouseDataTypeEnum.convertFromDataValueTypeEx(dataValueType);
    }

    @Override
    public String reportCorrectSqlGrammatical(String sql) {
        //CK特性：join数据的基数很大时需要开启更复杂的 join_algorithm
        return "/*dialect*/ \n " + sql + " " +
                " SETTINGS join_algorithm = 'partial_merge', max_rows_in_set_to_optimize_join=200000";
    }

    @Override
    public String genNullValueCompare(DataValueTypeEnum dimDataType) {
        // A null type keeps the generic " IS NOT NULL " comparison, and so does any type not listed
        // below.
        String result = " IS NOT NULL ";
        if(dimDataType==null)return result;

        //CK的类型存储并不一定会是 null 只能进行赋值筛选，以便解决null数据赋值问题
        switch (dimDataType) {
            case Decimal:
            case Int:
                result = " != 0 ";
                break;
            case String:
            case Bool:
                result = " != '' ";
                break;
            case AssistProp:
            case BaseProp:
                result = " > 0 ";

                break;
            case Date:
                // CK的日期需要用toDate进行比较
                result = " > toDate('1970-01-03') ";
                break;
            default:
                break;
        }
        return result;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    @Override
    public String formatDateStr(Date formatDate) {
        // CK无法进行不兼容的强转，因此需得进行手工类型转换
        SimpleDateFormat report_sdfDate = new SimpleDateFormat("yyyy,MM,dd");
        // The date's year, month and day become the three comma-separated arguments of makeDate. A
        // new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // calls.
        return "makeDate(" + report_sdfDate.format(formatDate) + ")::DateTime('UTC')";
    }

    @Override
    public String formatDateValueStr(String dataColumnName, int dateType) {
        // dateType 1 formats to the day, 2 to the month and 3 to the year; any other value falls
        // back to the day format. For example, column fdate with type 2 gives
        // "formatDateTime(fdate, '%Y-%m')". The column name is inserted as raw text.
        String typeStr = "%Y-%m-%d";
        if (dateType == 1) {
            typeStr = "%Y-%m-%d";
        } else if (dateType == 2) {
            typeStr = "%Y-%m";
        } else if (dateType == 3) {
            typeStr = "%Y";
        }
        String returnStr = "formatDateTime(" + dataColumnName + ", '" + typeStr + "')";
        return returnStr;

    }


}
