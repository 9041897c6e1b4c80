/*
 * Holds a VLA model's sync settings: target table name, active version, structure and scheme ids,
 * raw sync and sum script text, source system and a business-PK requirement flag. Database
 * capabilities and route keys are not stored here but are read from a FahVLAStructureSyncConfig
 * attached through setStructureSyncConfig. Until one is attached, each derived accessor throws
 * RuntimeException. Those accessors are marked to be skipped by both Jackson and fastjson, so
 * serialized output carries the attached config through getStructureSyncConfig but not the values
 * derived from it.
 */
package kd.fi.vla.fah.models.vla;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.function.Function;

import kd.fi.v2.fah.models.modeling.base.BasePropModelCfg;
import kd.fi.vla.fah.constant.enums.vla.VLATableOperateTypeEnum;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureSyncConfig;

public class FahVLAModelSyncConfig extends BasePropModelCfg {

    /**
     * Null until attached. Every derived accessor below checks it before reading.
     */
    protected FahVLAStructureSyncConfig structureSyncConfig;

    protected long vlaStructureId;

    protected int activeVersion;

    protected String vlaTableName;

    /**
     * Both script fields hold text exactly as set; nothing in this class parses or checks them.
     */
    protected String dataSyncScripts;

    protected String dataSumScripts;

    //本模型要求必须录入携带的业务PK ID
    protected boolean requiredBizPK;

    //关联数据采集方案
    protected long vlaSchemeId;

    //本模型数据创建来源系统
    protected String createSrcSys;

    public FahVLAStructureSyncConfig getStructureSyncConfig() {
        return structureSyncConfig;
    }

    @Override
    public String toString() {
        return "FahVLAModelSyncConfig{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", description='" + description + '\'' +
                ", createSrcSys='" + createSrcSys + '\'' +
                ", vlaSchemeId=" + vlaSchemeId +
                ", requiredBizPK=" + requiredBizPK +
                ", dataSumScripts='" + dataSumScripts + '\'' +
                ", dataSyncScripts='" + dataSyncScripts + '\'' +
                ", vlaTableName='" + vlaTableName + '\'' +
                ", activeVersion=" + activeVersion +
                ", vlaStructureId=" + vlaStructureId +
                ", structureSyncConfig=" + structureSyncConfig +
                '}';
    }

    /**
     * Throws RuntimeException when the config is absent, so no derived value is ever read from a
     * missing config. A null func returns null. The boolean callers avoid that by always passing a
     * method reference, since unboxing null would throw.
     */
    protected <T> T _access_StructureSyncConfig(Function<FahVLAStructureSyncConfig, T> func) {
        if (structureSyncConfig == null) {
            throw new RuntimeException("structureSyncConfig not loaded!");
        }

        return func == null ? null : func.apply(structureSyncConfig);
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public boolean isSupportDirectSelectInsert() {
        return _access_StructureSyncConfig(FahVLAStructureSyncConfig::isSupportDirectSelectInsert);
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public boolean is_UJAndVla_InSameDB() {
        return _access_StructureSyncConfig(FahVLAStructureSyncConfig::is_UJAndVla_InSameDB);
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public boolean checkSupportTableOperates(VLATableOperateTypeEnum... tableOperateTypes) {
        // Repeats the not-loaded check inline instead of going through the helper. It then matches
        // the requested operation types against the structure's supported-operations value using
        // the enum's helper, which decides how several types are combined.
        if (structureSyncConfig == null) {
            throw new RuntimeException("structureSyncConfig not loaded!");
        }

        return VLATableOperateTypeEnum.isSupportTableOperates(structureSyncConfig.getTabSupportOper(), tableOperateTypes);
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public String getDBRouteKey() {
        // Returns the VLA table's route key. This differs from getUJTableRouteKey, which reads the
        // UJ route key from the same config.
        if (structureSyncConfig == null) {
            throw new RuntimeException("structureSyncConfig not loaded!");
        }

        return structureSyncConfig.getTabDBRouteKey();
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public String getUJTableRouteKey() {
        return _access_StructureSyncConfig(FahVLAStructureSyncConfig::getUJDBRouteKey);
    }

    /**
     * Replacing the config changes every derived accessor at once. Setting null makes them throw
     * again.
     */
    public void setStructureSyncConfig(FahVLAStructureSyncConfig structureSyncConfig) {
        this.structureSyncConfig = structureSyncConfig;
    }

    public String getVlaTableName() {
        return vlaTableName;
    }

    public void setVlaTableName(String vlaTableName) {
        this.vlaTableName = vlaTableName;
    }

    public String getDataSyncScripts() {
        return dataSyncScripts;
    }

    public void setDataSyncScripts(String dataSyncScripts) {
        this.dataSyncScripts = dataSyncScripts;
    }

    public String getDataSumScripts() {
        return dataSumScripts;
    }

    public void setDataSumScripts(String dataSumScripts) {
        this.dataSumScripts = dataSumScripts;
    }

    public long getVlaStructureId() {
        return vlaStructureId;
    }

    public void setVlaStructureId(long vlaStructureId) {
        this.vlaStructureId = vlaStructureId;
    }

    public int getActiveVersion() {
        return activeVersion;
    }

    public void setActiveVersion(int activeVersion) {
        this.activeVersion = activeVersion;
    }

    public boolean isRequiredBizPK() {
        return requiredBizPK;
    }

    public void setRequiredBizPK(boolean requiredBizPK) {
        this.requiredBizPK = requiredBizPK;
    }

    public long getVlaSchemeId() {
        return vlaSchemeId;
    }

    public void setVlaSchemeId(long vlaSchemeId) {
        this.vlaSchemeId = vlaSchemeId;
    }

    public String getCreateSrcSys() {
        return createSrcSys;
    }

    public void setCreateSrcSys(String createSrcSys) {
        this.createSrcSys = createSrcSys;
    }
}
