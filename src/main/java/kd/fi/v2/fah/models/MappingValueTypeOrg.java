/*
 * An organization a map type (or dispatch scheme) can be used by: the organization's id, number and
 * name, the map type it belongs to, organization type, whether it was added by hand and the target
 * base data.
 */
package kd.fi.v2.fah.models;

import kd.fi.v2.fah.models.modeling.base.AbstractBasePropModelCfg;

/**
 * 映射类型(含分流方案)的可用组织; id、number、name 为组织的主键、编码和名称
 */
public class MappingValueTypeOrg extends AbstractBasePropModelCfg<Long, Long> {

    /**
     * 所属映射类型(分流方案)Id
     */
    private Long maptype;

    /**
     * 组织类型
     */
    private String orgtype;

    /**
     * 是否为自定义添加的组织
     */
    private boolean custom;

    /**
     * 目标基础资料
     */
    private String targetBaseProp;

    public MappingValueTypeOrg() {
    }

    public MappingValueTypeOrg(Long id, String number, String name, String description, String orgtype, boolean custom) {
        super(id, number, name);
        this.description = description;
        this.orgtype = orgtype;
        this.custom = custom;
    }

    public Long getMaptype() {
        return maptype;
    }

    public void setMaptype(Long maptype) {
        this.maptype = maptype;
    }

    public String getOrgtype() {
        return orgtype;
    }

    public void setOrgtype(String orgtype) {
        this.orgtype = orgtype;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public String getTargetBaseProp() {
        return targetBaseProp;
    }

    public void setTargetBaseProp(String targetBaseProp) {
        this.targetBaseProp = targetBaseProp;
    }

    @Override
    public String toString() {
        return "MappingValueTypeOrg{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", maptype=" + maptype +
                ", orgtype='" + orgtype + '\'' +
                ", custom=" + custom +
                ", targetBaseProp='" + targetBaseProp + '\'' +
                '}';
    }
}
