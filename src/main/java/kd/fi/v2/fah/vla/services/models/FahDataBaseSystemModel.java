/*
 * One database system row: number, name, whether it is enabled, connection route, address, database
 * type, whether it is external, and whether general journal sync is enabled for it.
 */
package kd.fi.v2.fah.vla.services.models;

import java.io.Serializable;

/**
 * 数据库系统(t_fah_database_sys)的一行: 连接路由、地址、数据库类型及是否启用序时账同步
 */
public class FahDataBaseSystemModel implements Serializable {

    /**
     * Fixed serial version for Java serialization of instances.
     */
    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String number;
    protected String name;
    /**
     * Primitive flags default to false when the no-arg constructor is used, while the object
     * fields start as null.
     */
    protected boolean enable;
    protected String dbRouteKey;
    protected String dbIp;
    /**
     * The port is held as text, not as a number.
     */
    protected String dbPort;
    /**
     * Kept as a nullable Integer, unlike the primitive flags.
     */
    protected Integer regSeq;
    protected String dbType;
    protected boolean externalSystem;
    protected boolean enableUJSync;

    public FahDataBaseSystemModel() {
    }

    /**
     * Arguments follow the field order; nothing is checked or converted.
     */
    public FahDataBaseSystemModel(Long id, String number, String name, boolean enable, String dbRouteKey, String dbIp,
                                  String dbPort, Integer regSeq, String dbType, boolean externalSystem, boolean enableUJSync) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.enable = enable;
        this.dbRouteKey = dbRouteKey;
        this.dbIp = dbIp;
        this.dbPort = dbPort;
        this.regSeq = regSeq;
        this.dbType = dbType;
        this.externalSystem = externalSystem;
        this.enableUJSync = enableUJSync;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The boolean getters use the "is" prefix, so by the JavaBeans convention the properties are
     * named enable, externalSystem and enableUJSync.
     */
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getDbRouteKey() {
        return dbRouteKey;
    }

    public void setDbRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public String getDbIp() {
        return dbIp;
    }

    public void setDbIp(String dbIp) {
        this.dbIp = dbIp;
    }

    public String getDbPort() {
        return dbPort;
    }

    public void setDbPort(String dbPort) {
        this.dbPort = dbPort;
    }

    public Integer getRegSeq() {
        return regSeq;
    }

    public void setRegSeq(Integer regSeq) {
        this.regSeq = regSeq;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public boolean isExternalSystem() {
        return externalSystem;
    }

    public void setExternalSystem(boolean externalSystem) {
        this.externalSystem = externalSystem;
    }

    public boolean isEnableUJSync() {
        return enableUJSync;
    }

    public void setEnableUJSync(boolean enableUJSync) {
        this.enableUJSync = enableUJSync;
    }

    @Override
    public String toString() {
        // Only id, number, dbType and dbRouteKey are printed; name, address, port, regSeq and the
        // three flags are left out.
        return "FahDataBaseSystemModel{id=" + id + ", number=" + number + ", dbType=" + dbType + ", dbRouteKey=" + dbRouteKey + '}';
    }
}
