/*
 * Stand-in for the host platform's VLA model description passed by other applications: number,
 * name, description and table name.
 */
package kd.bos.ext.fi.ai.v2.fah.vla.services.models;

import java.io.Serializable;

public class FahVlaBaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String vlaNumber;
    public String vlaDisplayName;
    public String vlaDescription;
    public String vlaTableName;
}
