/*
 * An external data model (fah_ext_datamodel): number, name, model group, version data and its field
 * groups keyed by long number. All versions of a model share the first version's id as master id.
 * After loading from a migration package it fills in the app version and missing API field keys.
 */
package kd.fi.v2.fah.models.modeling.impl;

import kd.bos.dataentity.entity.LocaleString;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.models.modeling.base.BaseModelCollection;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 外部数据模型(fah_ext_datamodel): 编码、名称、所属模型分组、版本信息, 以及按分组长编码保存的字段分组.
 * 同一模型的各个版本共用 masterId(首个版本的id).
 */
public class DataModelCfg extends BaseModelCollection<String, DataModelFieldCollection> {

    private static final long serialVersionUID = 1L;

    /**
     * 名称(多语言)
     */
    private LocaleString multiLangName;

    /**
     * 各版本共用的主id
     */
    private Long masterId;

    /**
     * 所属模型分组(fah_ext_datamodel_group)id
     */
    private Long group;

    /**
     * 所属模型分组编码, 迁移时按编码找回分组
     */
    private String groupNumber;

    /**
     * 应用版本, 见 AppVersionEnum
     */
    private Integer appVersion;

    /**
     * 版本号, 每次发布加1
     */
    private int versionNum;

    /**
     * 数据状态, 见 StatusEnum
     */
    private String status;

    private boolean enable = true;

    public LocaleString getMultiLangName() {
        return multiLangName;
    }

    public void setMultiLangName(LocaleString multiLangName) {
        this.multiLangName = multiLangName;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public Long getGroup() {
        return group;
    }

    public void setGroup(Long group) {
        this.group = group;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public Integer getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(Integer appVersion) {
        this.appVersion = appVersion;
    }

    public int getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(int versionNum) {
        this.versionNum = versionNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * 从迁移包读入后的调整: 未记录应用版本的模型按迁移包的数据版本(缺省为旧版)补上; 没有API字段标识的字段
     * 以字段编码作为标识, 使导入模板与外部传入数据能找到该字段.
     *
     * @param dataVersion 迁移包的数据版本, 可为 null
     */
    public void onAfterLoadMigrationDataModel(Integer dataVersion) {
        if (appVersion == null) {
            appVersion = dataVersion == null ? AppVersionEnum.OLD_APP.getCode() : dataVersion;
        }
        for (DataModelFieldCollection group : collections) {
            if (group.getCollections() == null) {
                continue;
            }
            for (DataModelFieldCfg field : group.getCollections()) {
                if (StringUtils.isEmpty(field.getApifield())) {
                    field.setApifield(field.getNumber());
                }
            }
        }
    }

    @Override
    public String toString() {
        return "DataModelCfg{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", masterId=" + masterId +
                ", group=" + group +
                ", appVersion=" + appVersion +
                ", versionNum=" + versionNum +
                ", status='" + status + '\'' +
                ", collections=" + collections +
                '}';
    }
}
