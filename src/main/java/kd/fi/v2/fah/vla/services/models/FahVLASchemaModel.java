/*
 * A VLA scheme: the database system holding the source general journal, the one receiving the VLA
 * output, and the settings for table operations and empty filters.
 */
package kd.fi.v2.fah.vla.services.models;

import java.io.Serializable;

/**
 * VLA方案(t_fah_vla_scheme): 序时账源数据库系统、VLA输出数据库系统及表操作设置
 */
public class FahVLASchemaModel implements Serializable {

    /**
     * Fixed serialVersionUID, so the serialized form stays readable across builds for as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A Long, so it stays null until set, unlike the boolean flags below, which default to false.
     */
    protected Long id;
    protected String number;
    protected String name;
    protected boolean enable;
    /**
     * Because the class is Serializable, serializing a scheme fails unless the referenced database
     * system model is itself serializable or null; the same holds for outPutUJModel.
     */
    protected FahDataBaseSystemModel srcUJModel;
    protected FahDataBaseSystemModel outPutUJModel;
    protected boolean extSystem;
    /**
     * An Integer rather than an int, so callers must allow for null when no table operation
     * setting was given.
     */
    protected Integer tabSupportOper;
    protected String createSrcSysKey;
    protected boolean vlaSupportEmptyFilter;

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

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public FahDataBaseSystemModel getSrcUJModel() {
        return srcUJModel;
    }

    /**
     * Stores the reference as given, so the scheme and the caller share one database system model
     * object; the same holds for setOutPutUJModel.
     */
    public void setSrcUJModel(FahDataBaseSystemModel srcUJModel) {
        this.srcUJModel = srcUJModel;
    }

    public FahDataBaseSystemModel getOutPutUJModel() {
        return outPutUJModel;
    }

    public void setOutPutUJModel(FahDataBaseSystemModel outPutUJModel) {
        this.outPutUJModel = outPutUJModel;
    }

    public boolean isExtSystem() {
        return extSystem;
    }

    public void setExtSystem(boolean extSystem) {
        this.extSystem = extSystem;
    }

    public Integer getTabSupportOper() {
        return tabSupportOper;
    }

    public void setTabSupportOper(Integer tabSupportOper) {
        this.tabSupportOper = tabSupportOper;
    }

    public String getCreateSrcSysKey() {
        return createSrcSysKey;
    }

    public void setCreateSrcSysKey(String createSrcSysKey) {
        this.createSrcSysKey = createSrcSysKey;
    }

    public boolean isVlaSupportEmptyFilter() {
        return vlaSupportEmptyFilter;
    }

    public void setVlaSupportEmptyFilter(boolean vlaSupportEmptyFilter) {
        this.vlaSupportEmptyFilter = vlaSupportEmptyFilter;
    }

    @Override
    public String toString() {
        // Prints only id, number and the two database system models, using their own toString;
        // name, the flags, tabSupportOper and createSrcSysKey are left out.
        return "FahVLASchemaModel{id=" + id + ", number=" + number + ", srcUJModel=" + srcUJModel + ", outPutUJModel=" + outPutUJModel + '}';
    }
}
