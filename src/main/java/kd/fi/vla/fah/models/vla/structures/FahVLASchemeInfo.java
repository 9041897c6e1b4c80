/*
 * Holds the settings of one analysis scheme: output and source UJ database connection info, the
 * creating system, the supported table operations value, the empty-filter flag and the external
 * table type. The class adds no logic beyond plain getters, setters and toString, and does no
 * validation. Any field that is never set keeps its Java default: null for references and enums, 0
 * for tabSupportOper and false for supportEmptyFilter.
 */
package kd.fi.vla.fah.models.vla.structures;

import kd.fi.v2.fah.drivers.common.FahDatabaseCacheInfo;
import kd.fi.v2.fah.models.modeling.base.BasePropModelCfg;
import kd.fi.vla.fah.constant.enums.vla.ExternalTableTypeEnum;

/**
 * 取数分析方案信息
 */
public class FahVLASchemeInfo extends BasePropModelCfg {
    /**
     * VLA 输出库连接信息
     */
    protected FahDatabaseCacheInfo vlaOutputDBInfo;
    
    /**
     * 来源 UJ 库连接信息
     */
    protected FahDatabaseCacheInfo srcUJDBInfo;
    
    /**
     * 该方案的创建来源系统
     */
    protected String createSrcSys;
    
    /**
     * 该视图支持哪些表操作
     */
    protected int tabSupportOper;

    /**
     * 是否支持空过滤条件
     */
    protected boolean supportEmptyFilter;
    
    /**
     * 表维类型
     */
    protected ExternalTableTypeEnum externalTableType;
    
    @Override
    public String toString() {
        // The output starts with description, name, number and id from BasePropModelCfg and then
        // lists this class's own fields; the two connection objects are printed through their own
        // toString, and null values print as "null".
        return "FahVLASchemeInfo{" +
                "description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", id=" + id +
                ", vlaOutputDBInfo=" + vlaOutputDBInfo +
                ", srcUJDBInfo=" + srcUJDBInfo +
                ", createSrcSys='" + createSrcSys + '\'' +
                ", tabSupportOper=" + tabSupportOper +
                ", supportEmptyFilter=" + supportEmptyFilter +
                ", externalTableType=" + externalTableType +
                '}';
    }
    
    public ExternalTableTypeEnum getExternalTableType() {
        // This is null until it is set; nothing here supplies a default table type.
        return externalTableType;
    }
    
    public void setExternalTableType(ExternalTableTypeEnum externalTableType) {
        this.externalTableType = externalTableType;
    }
    
    public boolean isSupportEmptyFilter() {
        // This returns false when the flag has never been set.
        return supportEmptyFilter;
    }
    
    public void setSupportEmptyFilter(boolean supportEmptyFilter) {
        this.supportEmptyFilter = supportEmptyFilter;
    }
    
    public int getTabSupportOper() {
        // This is the raw int, returned as stored; in this document the operation check on it is
        // done through VLATableOperateTypeEnum.isSupportTableOperates, as the sync config shows.
        return tabSupportOper;
    }
    
    public void setTabSupportOper(int tabSupportOper) {
        this.tabSupportOper = tabSupportOper;
    }
    
    public String getCreateSrcSys() {
        return createSrcSys;
    }
    
    public void setCreateSrcSys(String createSrcSys) {
        this.createSrcSys = createSrcSys;
    }

    public FahDatabaseCacheInfo getSrcUJDBInfo() {
        return srcUJDBInfo;
    }

    public void setSrcUJDBInfo(FahDatabaseCacheInfo srcUJDBInfo) {
        this.srcUJDBInfo = srcUJDBInfo;
    }

    public FahDatabaseCacheInfo getVlaOutputDBInfo() {
        return vlaOutputDBInfo;
    }

    public void setVlaOutputDBInfo(FahDatabaseCacheInfo vlaOutputDBInfo) {
        this.vlaOutputDBInfo = vlaOutputDBInfo;
    }
}
