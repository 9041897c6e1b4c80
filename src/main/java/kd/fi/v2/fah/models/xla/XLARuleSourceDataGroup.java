/*
 * The settings of an accounting rule that read the source bill at the same entity level: the level
 * key, the source fields queried with their aliases and the settings per accounting purpose. One
 * group queries the source bill once; buildSqlPrefix gives its select list.
 */
package kd.fi.v2.fah.models.xla;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import kd.fi.v2.fah.models.MainEntityKey;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;

/**
 * 核算规则中取数层级相同的一组配置: 取数层级键、查询的源单字段(带别名), 以及各核算目的的配置; 一组对源单查询一次
 */
public class XLARuleSourceDataGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MainEntityKey key;

    private final BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos = new BaseMutableArrayMapStorage<>();

    private final List<XLARuleAcctPurpGroup> xlaRuleAcctPurpCol = new ArrayList<>(2);

    /**
     * 组内的规则行ID
     */
    private Collection<Long> lineId = new LinkedHashSet<>(8);

    public XLARuleSourceDataGroup(MainEntityKey key) {
        this.key = key;
    }

    /**
     * 查询源单的字段串: 查询字段 别名, 以逗号分隔
     */
    public String buildSqlPrefix() {
        StringBuilder selector = new StringBuilder(256);
        for (FieldAliasInfo info : fieldAliasInfos) {
            if (selector.length() > 0) {
                selector.append(',');
            }
            selector.append(info.getQueryFieldNumber()).append(' ').append(info.getAlias());
        }
        return selector.toString();
    }

    public MainEntityKey getKey() {
        return key;
    }

    public BaseMutableArrayMapStorage<String, FieldAliasInfo> getFieldAliasInfos() {
        return fieldAliasInfos;
    }

    public List<XLARuleAcctPurpGroup> getXlaRuleAcctPurpCol() {
        return xlaRuleAcctPurpCol;
    }

    public Collection<Long> getLineId() {
        return lineId;
    }

    public void setLineId(Collection<Long> lineId) {
        this.lineId = lineId;
    }
}
