/*
 * Cached record of a registered database system (t_fah_databasesystem): id, number, name, route
 * key, database type, registration order and flags. It is usable only with an id, a route and a
 * known type, and ClickHouse systems are treated as not supporting in-place updates.
 */
package kd.fi.v2.fah.drivers.common;

import java.io.Serializable;

import kd.fi.v2.fah.drivers.connection.DatabaseTypeEnum;

/**
 * 数据库系统的缓存信息: a registered database system (t_fah_databasesystem) with its route and
 * database type.
 */
public class FahDatabaseCacheInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String number;
    protected String name;
    protected String dbRouteKey;
    protected DatabaseTypeEnum dbType;
    protected int regSeq;
    protected boolean enable;
    protected boolean externalSystem;
    protected boolean enableUJSync;

    public FahDatabaseCacheInfo() {
    }

    public FahDatabaseCacheInfo(Long id, String number, String name, String dbRouteKey, DatabaseTypeEnum dbType) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.dbRouteKey = dbRouteKey;
        this.dbType = dbType;
    }

    /**
     * A usable database: it has an id, a route and a known type.
     */
    public boolean isValidModel() {
        return id != null && id != 0L && dbRouteKey != null && !dbRouteKey.trim().isEmpty() && dbType != null;
    }

    /**
     * Whether rows can be updated in place; ClickHouse tables are written by inserts only.
     */
    public boolean isSupportUpdate() {
        return dbType != DatabaseTypeEnum.ClickHouse;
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

    public String getDbRouteKey() {
        return dbRouteKey;
    }

    public void setDbRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public DatabaseTypeEnum getDbType() {
        return dbType;
    }

    public void setDbType(DatabaseTypeEnum dbType) {
        this.dbType = dbType;
    }

    public int getRegSeq() {
        return regSeq;
    }

    public void setRegSeq(int regSeq) {
        this.regSeq = regSeq;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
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
        return "FahDatabaseCacheInfo{id=" + id + ", number=" + number + ", dbRouteKey=" + dbRouteKey + ", dbType=" + dbType + '}';
    }
}
