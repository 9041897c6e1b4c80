/*
 * Loads the registered sync dimensions of a scheme by category from the registration table; every
 * call reads it again, so dimensions registered by a later pass are found.
 */
package kd.fi.vla.fah.services.regdim;

import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dao.service.FahBaseRegDimDaoService;
import kd.fi.vla.fah.models.regdim.FahBizDimGrpTypeToCKDimGrpMapCache;

/**
 * 同步维度字段注册信息的服务: 按方案和维度分类加载注册维度
 */
public class RegisterSyncDimFieldServiceImpl {

    private static final RegisterSyncDimFieldServiceImpl instance = new RegisterSyncDimFieldServiceImpl();

    public static RegisterSyncDimFieldServiceImpl getInstance() {
        return instance;
    }

    /**
     * 从注册表加载方案下某一维度分类的注册维度
     */
    public FahBizDimGrpTypeToCKDimGrpMapCache loadCKRegDimInfoCache(long schemeId, DimCategoryEnum dimCategory) {
        return new FahBizDimGrpTypeToCKDimGrpMapCache(schemeId, dimCategory,
                FahBaseRegDimDaoService.getInstance().getFahRegDimModelFromCategoryType(dimCategory.getCode(), schemeId));
    }

    /**
     * 同 loadCKRegDimInfoCache: 每次重新加载, 以取到之后注册的维度
     */
    public FahBizDimGrpTypeToCKDimGrpMapCache loadCKRegDimInfoCache_cache(long schemeId, DimCategoryEnum dimCategory) {
        return loadCKRegDimInfoCache(schemeId, dimCategory);
    }
}
