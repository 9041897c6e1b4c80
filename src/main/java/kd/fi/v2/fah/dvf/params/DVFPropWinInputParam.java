/*
 * Input of the window that picks a field for dynamic value taking: the page and page field that
 * opened it, the main entity, and the extension entities whose fields can be picked as well.
 */
package kd.fi.v2.fah.dvf.params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.fi.bd.model.common.PairTuple;

/**
 * 动态取值字段选择窗口的入参: 发起的页面字段, 主实体, 以及可一并选择字段的扩展实体
 */
public class DVFPropWinInputParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 发起选择的页面
     */
    private String sourcePage;

    /**
     * 发起选择的页面字段
     */
    private String sourceField;

    private DVFEntityFilterInfo mainEntityInfo;

    private List<PairTuple<DVFEntityFilterInfo, DVFFieldFilterInfo>> extEntities = new ArrayList<>(2);

    public String getSourcePage() {
        return sourcePage;
    }

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    public DVFEntityFilterInfo getMainEntityInfo() {
        return mainEntityInfo;
    }

    public void setMainEntityInfo(DVFEntityFilterInfo mainEntityInfo) {
        this.mainEntityInfo = mainEntityInfo;
    }

    public List<PairTuple<DVFEntityFilterInfo, DVFFieldFilterInfo>> getExtEntities() {
        return extEntities;
    }

    public void setExtEntities(List<PairTuple<DVFEntityFilterInfo, DVFFieldFilterInfo>> extEntities) {
        this.extEntities = extEntities;
    }
}
