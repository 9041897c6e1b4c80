/*
 * Describes how a table structure is synchronised: the ordered field map, where the target table
 * lives (route key and database type), the source UJ database info, the output database scheme id,
 * the owning scheme id, and the create script with its version. isValidConfig collects problems
 * into a list instead of throwing. isSupportDirectSelectInsert combines the stored
 * hasConvertValueField flag with is_UJAndVla_InSameDB, which throws when location data is missing,
 * so validation should pass before either is asked. Derived methods carry annotations that keep
 * them out of fastjson and Jackson output. hasConvertValueField is only a stored flag here and is
 * not computed from the field map.
 */
package kd.fi.vla.fah.models.vla.structures;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.List;

import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.drivers.common.FahDatabaseCacheInfo;
import kd.fi.v2.fah.drivers.connection.DatabaseTypeEnum;
import kd.fi.v2.fah.models.modeling.base.BasePropModelCfg;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.constant.enums.vla.ExternalTableTypeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLATableOperateTypeEnum;

/**
 * 取数分析表结构同步配置，包括字段定义、表所在库信息及来源 UJ 库信息
 */
public class FahVLAStructureSyncConfig extends BasePropModelCfg {
    /**
     * 模板表生成的加速表字段数量
     */
    protected int templateTableFieldCnt;
    
    /**
     * 方案关联的 vla 数据库方案
     */
    protected Long vlaOutputDBSchemeId;
    
    /**
     * 来源 UJ 库连接信息
     */
    protected FahDatabaseCacheInfo srcUJDBInfo;
    
    /**
     * 最新的字段信息定义（使用 Linked，需要保证顺序）
     * key: 字段来源公示中的唯一标记
     */
    protected LinkedHashMap<String, FahVLAStructureFieldConfig> fields;
    
    /**
     * 标识是否存在需要数据转换的字段，如果有，则不支持直接 select insert 的方式
     * {@link #isSupportDirectSelectInsert()}
     */
    protected boolean hasConvertValueField = Boolean.FALSE;
    
    /**
     * 该字段设置的来源系统
     */
    protected String createSrcSys;
    
    /**
     * 该视图支持哪些表操作
     */
    protected int tabSupportOper;
    
    /**
     * 表所在 DBRouteKey 路由字段
     */
    protected String tabDBRouteKey;
    
    /**
     * 表所在库类型
     */
    protected DatabaseTypeEnum tabDBType;
    
    /**
     * 表维类型
     */
    protected ExternalTableTypeEnum externalTableType;
    
    /**
     * 关联的方案 ID
     */
    protected long schemeId;
    
    /**
     * 表创建脚本
     * {@link #activeVersion}
     */
    protected String createScripts;
    
    
    /**
     * 最新的字段信息的版本
     */
    protected int activeVersion;
    
    @Override
    public String toString() {
        // This calls isSupportDirectSelectInsert only when it cannot throw. When hasConvertValueField
        // is false and the route key, the database type, or the source UJ info or its database type
        // is null, the value is shown as unknown.
        return "FahVLAStructureSyncConfig{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", description='" + description + '\'' +
                ", templateTableFieldCnt=" + templateTableFieldCnt +
                ", vlaOutputDBSchemeId=" + vlaOutputDBSchemeId +
                ", srcUJDBInfo=" + srcUJDBInfo +
                ", fields=" + fields +
                ", supportDirectSelectInsert=" + ((hasConvertValueField || (tabDBRouteKey != null && tabDBType != null
                        && srcUJDBInfo != null && srcUJDBInfo.getDbType() != null)) ? isSupportDirectSelectInsert() : "unknown") +
                ", hasConvertValueField=" + hasConvertValueField +
                ", createSrcSys='" + createSrcSys + '\'' +
                ", tabSupportOper=" + tabSupportOper +
                ", tabDBType=" + tabDBType +
                ", tabDBRouteKey='" + tabDBRouteKey + '\'' +
                ", externalTableType=" + externalTableType +
                ", schemeId=" + schemeId +
                ", createScripts='" + createScripts + '\'' +
                ", activeVersion=" + activeVersion +
                '}';
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public List<PairTuple<String, Object>> isValidConfig() {
        // Results from the base class come first, and each failed check below adds a pair of a
        // message and the related object. An empty list means valid, and a config with only id,
        // number and name set collects all five entries below.
        List<PairTuple<String, Object>> error = super.isValidConfig();

        if (this.schemeId == 0) {
            error.add(new PairTuple<>("VLA Scheme ID is 0L", this));
        }

        if (StringUtils.isBlank(this.tabDBRouteKey)) {
            error.add(new PairTuple<>("VLA DB Route Key is Null", this));
        }

        if (this.tabDBType == null) {
            error.add(new PairTuple<>("VLA Database Type is Null", this));
        }

        if (this.srcUJDBInfo == null || !this.srcUJDBInfo.isValidModel()) {
            // This pair carries the source UJ info itself, which may be null, rather than this
            // config.
            error.add(new PairTuple<>("VLA Source UJ Database Info is Null or Invalid", this.srcUJDBInfo));
        }

        // Testing null first keeps the unboxing in the comparison with 0 from throwing
        // NullPointerException.
        if (this.vlaOutputDBSchemeId == null || this.vlaOutputDBSchemeId == 0) {
            error.add(new PairTuple<>("VLA Output Database Scheme ID is Null or Invalid", this));
        }

        return error;
    }
    
    /**
     * 检查表是否支持给定的表操作
     * {@link VLATableOperateTypeEnum}
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public boolean checkSupportTableOperates(VLATableOperateTypeEnum... tableOperateTypes) {
        // The stored operations value and the requested operations go to the enum helper, and that
        // helper decides how several requested operations are combined.
        return VLATableOperateTypeEnum.isSupportTableOperates(this.tabSupportOper, tableOperateTypes);
    }
    
    /**
     * 不存在需要转换的字段且 UJ 与 VLA 表在同一数据库时，可以使用 select insert 的处理方式
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public boolean isSupportDirectSelectInsert() {
        // Returning here skips the database comparison, so a config with convert fields never
        // reaches the exceptions in is_UJAndVla_InSameDB.
        if (this.hasConvertValueField) {
            return Boolean.FALSE;
        }
        return this.is_UJAndVla_InSameDB();
    }

    /**
     * 判断 UJ 源表与 VLA 表是否在同一数据库（路由与库类型均相同）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public boolean is_UJAndVla_InSameDB() {
        // Missing location data throws instead of returning false. Only null is checked here, so
        // an empty route key passes on to the comparison.
        if (this.tabDBRouteKey == null || this.tabDBType == null) {
            throw new IllegalArgumentException("VLA Table DB Route Key or DB Type is Null");
        }
        if (this.srcUJDBInfo == null || this.srcUJDBInfo.getDbType() == null) {
            throw new IllegalArgumentException("VLA Source UJ Database Info is Null or Invalid");
        }
        // equals is called on the table route key, so a null source route key gives false rather
        // than an exception. Both conditions must hold: equal route keys with different database
        // types give false.
        return this.tabDBRouteKey.equals(this.srcUJDBInfo.getDbRouteKey()) && this.srcUJDBInfo.getDbType() == this.tabDBType;
    }

    /**
     * 源表 UJ 表所在数据库的路由字段
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public String getUJDBRouteKey() {
        if (this.srcUJDBInfo == null) {
            // A null info object throws, but an info object without a route key returns null.
            throw new IllegalArgumentException("VLA Source UJ Database Info is Null or Invalid");
        }
        return this.srcUJDBInfo.getDbRouteKey();
    }
    
    /**
     * 最新的字段信息的版本
     */
    public int getActiveVersion() {
        return activeVersion;
    }
    
    /**
     * 最新的字段信息的版本
     */
    public void setActiveVersion(int activeVersion) {
        // Nothing in this class keeps the version in step with createScripts or fields, so the
        // caller has to update them together.
        this.activeVersion = activeVersion;
    }
    
    /**
     * 表创建脚本
     */
    public String getCreateScripts() {
        return createScripts;
    }
    
    /**
     * 表创建脚本
     */
    public void setCreateScripts(String createScripts) {
        this.createScripts = createScripts;
    }
    
    /**
     * 关联的方案 ID
     */
    public long getSchemeId() {
        // The primitive default is 0, which isValidConfig reports as an error.
        return schemeId;
    }
    
    /**
     * 关联的方案 ID
     */
    public void setSchemeId(long schemeId) {
        this.schemeId = schemeId;
    }
    
    /**
     * 表维类型
     */
    public ExternalTableTypeEnum getExternalTableType() {
        return externalTableType;
    }
    
    /**
     * 表维类型
     */
    public void setExternalTableType(ExternalTableTypeEnum externalTableType) {
        this.externalTableType = externalTableType;
    }
    
    /**
     * 表所在 DBRouteKey 路由字段
     */
    public String getTabDBRouteKey() {
        return tabDBRouteKey;
    }
    
    /**
     * 表所在 DBRouteKey 路由字段
     */
    public void setTabDBRouteKey(String tabDBRouteKey) {
        // A blank key fails isValidConfig, and a null key also makes is_UJAndVla_InSameDB throw.
        this.tabDBRouteKey = tabDBRouteKey;
    }
    
    /**
     * 表所在库类型
     */
    public DatabaseTypeEnum getTabDBType() {
        return tabDBType;
    }
    
    /**
     * 表所在库类型
     */
    public void setTabDBType(DatabaseTypeEnum tabDBType) {
        // A null type fails isValidConfig and makes is_UJAndVla_InSameDB throw.
        this.tabDBType = tabDBType;
    }
    
    /**
     * 该视图支持哪些表操作
     */
    public int getTabSupportOper() {
        // This is the raw int that checkSupportTableOperates hands to the enum helper.
        return tabSupportOper;
    }
    
    /**
     * 该视图支持哪些表操作
     */
    public void setTabSupportOper(int tabSupportOper) {
        this.tabSupportOper = tabSupportOper;
    }
    
    /**
     * 该字段设置的来源系统
     */
    public String getCreateSrcSys() {
        return createSrcSys;
    }
    
    /**
     * 该字段设置的来源系统
     */
    public void setCreateSrcSys(String createSrcSys) {
        this.createSrcSys = createSrcSys;
    }
    
    /**
     * 最新的字段信息定义
     * key: 字段来源公示中的唯一标记
     */
    public LinkedHashMap<String, FahVLAStructureFieldConfig> getFields() {
        // The stored map itself is returned, so changes made through it change this config; it is
        // null until set, and iteration follows insertion order.
        return fields;
    }
    
    /**
     * 最新的字段信息定义
     * key: 字段来源公示中的唯一标记
     */
    public void setFields(LinkedHashMap<String, FahVLAStructureFieldConfig> fields) {
        // This keeps the given map reference and does not recompute hasConvertValueField, which
        // has to be set separately.
        this.fields = fields;
    }
    
    /**
     * 模板表生成的加速表字段数量
     */
    public int getTemplateTableFieldCnt() {
        return templateTableFieldCnt;
    }
    
    /**
     * 模板表生成的加速表字段数量
     */
    public void setTemplateTableFieldCnt(int templateTableFieldCnt) {
        this.templateTableFieldCnt = templateTableFieldCnt;
    }

    public FahDatabaseCacheInfo getSrcUJDBInfo() {
        return srcUJDBInfo;
    }

    public void setSrcUJDBInfo(FahDatabaseCacheInfo srcUJDBInfo) {
        // Without this, isValidConfig reports an error and the same-database check and
        // getUJDBRouteKey throw.
        this.srcUJDBInfo = srcUJDBInfo;
    }
    
    /**
     * 方案关联的 vla 数据库方案
     */
    public Long getVlaOutputDBSchemeId() {
        return vlaOutputDBSchemeId;
    }
    
    /**
     * 方案关联的 vla 数据库方案
     */
    public void setVlaOutputDBSchemeId(Long vlaOutputDBSchemeId) {
        // Both null and 0 are reported as invalid by isValidConfig.
        this.vlaOutputDBSchemeId = vlaOutputDBSchemeId;
    }
    
    /**
     * 标识是否存在需要数据转换的字段，如果有，则不支持直接 select insert 的方式
     * {@link #isSupportDirectSelectInsert()}
     */
    public boolean isHasConvertValueField() {
        return hasConvertValueField;
    }
    
    /**
     * 标识是否存在需要数据转换的字段，如果有，则不支持直接 select insert 的方式
     * {@link #isSupportDirectSelectInsert()}
     */
    public void setHasConvertValueField(boolean hasConvertValueField) {
        // Setting true forces isSupportDirectSelectInsert to return false without any database
        // comparison.
        this.hasConvertValueField = hasConvertValueField;
    }
}
