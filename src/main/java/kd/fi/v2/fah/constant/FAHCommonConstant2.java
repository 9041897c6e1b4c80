/*
 * Common constants for the analysis database, such as its default database route.
 */
package kd.fi.v2.fah.constant;

import kd.bos.db.DBRoute;

/**
 * fah模块公共常量(分析数据库)
 */
public class FAHCommonConstant2 {

    /**
     * 分析(ClickHouse)数据库的默认路由
     */
    public static final DBRoute CK_FAH = DBRoute.of("ckfah");

    private FAHCommonConstant2() {
    }
}
