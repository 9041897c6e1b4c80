/*
 * The registered dimensions of one category in a scheme, sorted by registration number; a
 * dimension's place in that order is where its value is written among the extension columns of a
 * dimension group record.
 */
package kd.fi.vla.fah.models.regdim;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dto.FahCkRegDimModel;

/**
 * 方案下某一维度分类的注册维度缓存: 维度按注册序号排列, 排列位置即维度值在维度组合记录扩展列中的写入位置
 */
public class FahBizDimGrpTypeToCKDimGrpMapCache {

    protected final long schemeId;

    protected final DimCategoryEnum dimCategory;

    /**
     * 按注册序号排序的注册维度
     */
    protected final List<FahCkRegDimModel> regDims;

    public FahBizDimGrpTypeToCKDimGrpMapCache(long schemeId, DimCategoryEnum dimCategory, Collection<FahCkRegDimModel> regDims) {
        this.schemeId = schemeId;
        this.dimCategory = dimCategory;
        this.regDims = new ArrayList<>(regDims == null ? 0 : regDims.size());
        if (regDims != null) {
            this.regDims.addAll(regDims);
        }
        this.regDims.sort(Comparator.comparingInt(FahCkRegDimModel::getRegSeq));
    }

    /**
     * 维度编码 -> 写入位置列表(同一维度可多次注册)
     */
    public Map<String, List<Integer>> buildDimNameWritePosLookupMap() {
        Map<String, List<Integer>> result = new HashMap<>(regDims.size());
        for (int pos = 0; pos < regDims.size(); pos++) {
            result.computeIfAbsent(regDims.get(pos).getSrcDimNumber(), k -> new LinkedList<>()).add(pos);
        }
        return result;
    }

    /**
     * 源维度ID -> 写入位置; 同一维度多次注册时取第一个位置
     *
     * @param onlyEnabled 只包含启用的维度
     */
    public Map<Long, Integer> buildDimIdWritePosLookupMap(boolean onlyEnabled) {
        Map<Long, Integer> result = new HashMap<>(regDims.size());
        for (int pos = 0; pos < regDims.size(); pos++) {
            FahCkRegDimModel dim = regDims.get(pos);
            if (onlyEnabled && !Boolean.TRUE.equals(dim.getEnable())) {
                continue;
            }
            result.putIfAbsent(dim.getSrcDimId(), pos);
        }
        return result;
    }
}
