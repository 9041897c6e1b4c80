/*
 * Holds one set of calc rules, typed as VLADataCalcRule through the base class, and a flag that
 * marks the set as the summary set. It also holds a map from target field number to field position
 * and the compiled rule collection. FahUniJournalSyncToVLAScripts reads the flag to choose a slot
 * and overwrites it in its setters.
 */
package kd.fi.vla.fah.models.vla.rules;

import java.util.Map;

import kd.fi.v2.fah.scripts.engine.common.models.FahVLACompliedCalcRuleCollection;
import kd.fi.vla.fah.models.vla.FahVLABaseDataScripts;

/**
 * @className: FahVLADataCalcScripts
 * @description: VLA字段计算脚本集合
 */
public class FahVLADataCalcScripts extends FahVLABaseDataScripts<VLADataCalcRule> {
    /**
     * true 待统计的数据
     */
    protected boolean isSummaryCalcRule;
    /**
     * 需要计算的字段的位置信息
     * key 目标字段number
     * value 字段位置
     */
    protected Map<String, Integer> _calcFieldPos;

    /**
     * 编译后的计算规则集合
     */
    protected FahVLACompliedCalcRuleCollection compiledCalcRules;

    public FahVLADataCalcScripts() {
    }

    public FahVLADataCalcScripts(boolean isSummaryCalcRule, Map<String, Integer> _calcFieldPos, FahVLACompliedCalcRuleCollection compiledCalcRules) {
        this.isSummaryCalcRule = isSummaryCalcRule;
        this._calcFieldPos = _calcFieldPos;
        this.compiledCalcRules = compiledCalcRules;
    }


    public boolean isSummaryCalcRule() {
        return isSummaryCalcRule;
    }

    /**
     * Changing the flag after the object has been stored in FahUniJournalSyncToVLAScripts does not
     * move it to the other slot there.
     */
    public void setSummaryCalcRule(boolean summaryCalcRule) {
        isSummaryCalcRule = summaryCalcRule;
    }

    public Map<String, Integer> get_calcFieldPos() {
        return _calcFieldPos;
    }

    public void set_calcFieldPos(Map<String, Integer> _calcFieldPos) {
        this._calcFieldPos = _calcFieldPos;
    }

    public FahVLACompliedCalcRuleCollection getCompiledCalcRules() {
        return compiledCalcRules;
    }

    public void setCompiledCalcRules(FahVLACompliedCalcRuleCollection compiledCalcRules) {
        this.compiledCalcRules = compiledCalcRules;
    }
}
