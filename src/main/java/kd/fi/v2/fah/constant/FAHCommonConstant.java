/*
 * Common constants of the accounting hub: the database routes of its modules and the id of the
 * preset universal journal scheme, which CDC template records also belong to.
 */
package kd.fi.v2.fah.constant;

import kd.bos.db.DBRoute;

/**
 * fah模块公共常量
 */
public class FAHCommonConstant {

    public static final DBRoute AI = DBRoute.of("ai");
    public static final DBRoute FAH = DBRoute.of("fah");
    public static final DBRoute FI = DBRoute.of("fi");

    /**
     * 预置的通用序时账方案(基础数据库)ID
     */
    static final long Default_Universal_Journal_SchemeId = 10000001L;

    private FAHCommonConstant() {
    }

    public static long getDefault_Universal_Journal_SchemeId() {
        return Default_Universal_Journal_SchemeId;
    }

    /**
     * CDC模板记录所属的方案, 即通用序时账方案
     */
    public static long getTemplate_Universal_Journal_SchemeId() {
        return getDefault_Universal_Journal_SchemeId();
    }
}
