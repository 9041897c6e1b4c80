/*
 * Stand-in for the host platform's accounting-hub form constants: the database route of the
 * accounting-integration data.
 */
package kd.bos.ext.fi.ai.v2.fah.constant;

import kd.bos.db.DBRoute;

public class FormConstant {

    public static final DBRoute AI = DBRoute.of("ai");

    private FormConstant() {
    }
}
