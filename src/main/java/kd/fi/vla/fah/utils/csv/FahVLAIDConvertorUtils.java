/*
 * Gathers the base data and assistant codes that data sync rules need resolved to IDs into one
 * IDConverterHelper, so they can be looked up in one batch. For each model id it loads the cached
 * data sync scripts, and every rule marked as needing a pre-query adds its filter values.
 * finishCollect then runs once over everything gathered, and its time is logged. The helper is
 * returned in every case, and it is left unfinished when nothing was collected.
 */
package kd.fi.vla.fah.utils.csv;

import java.util.Collection;
import java.util.Collections;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.converters.basedata.IDConverterHelper;
import kd.fi.v2.fah.sqlbuilder.qfilters.PreQueryFilterValues;
import kd.fi.v2.fah.utils.ArrayUtils;
import kd.fi.vla.fah.models.vla.rules.FahVLADataSyncExecuteScripts;
import kd.fi.vla.fah.models.vla.rules.VLADataSyncRule;
import kd.fi.vla.fah.services.vla.FahVLAModelConfigService;

/**
 * 单据ID根据编码转换工具类
 *
 */
public class FahVLAIDConvertorUtils {
  private static final Log logger = LogFactory.getLog(FahVLAIDConvertorUtils.class);
  private FahVLAModelConfigService configService;

  public FahVLAIDConvertorUtils() {
    this.configService = FahVLAModelConfigService.getInstance();
  }

  /**
   * Single-model shortcut that delegates to the batch method.
   */
  public static IDConverterHelper createIDConverterHelper(long vlaModelId){
    return getPreQueryFilterValue(Collections.singleton(vlaModelId));
  }

  /**
   * 批量获取模型的基础资料数据FILTER值
   */
  public static IDConverterHelper getPreQueryFilterValue(Collection<Long> vlaModelIds){
    IDConverterHelper idConverterHelper = new IDConverterHelper((String)null);
    FahVLAModelConfigService configService = FahVLAModelConfigService.getInstance();
    //一次性查询到基础资料ID
    int totalGrpCnt = 0, totalValueCnt = 0;
    for(Long modelId: vlaModelIds){
      // Models with no cached scripts or no rule scripts are skipped rather than causing a
      // failure.
      FahVLADataSyncExecuteScripts executeScripts = configService.loadVLADataSyncScripts_FromCache(modelId);
      if(executeScripts == null || executeScripts.getRuleScripts() == null){
        continue;
      }
      for(VLADataSyncRule dataSyncRule: executeScripts.getRuleScripts()){
        if(!dataSyncRule.isNeedPreQuery()){
          continue;
        }
        // The group count includes only rules that take part in the pre-query. It is used for the
        // log line.
        totalGrpCnt++;
        totalValueCnt += initIDConverterHelper(idConverterHelper, dataSyncRule.getPreQueryFilterValuesMap().values());
      }
    }

    // With nothing collected, finishCollect is skipped and the helper is returned as it is, for
    // example when every rule has isNeedPreQuery false.
    if(totalValueCnt == 0){
      return idConverterHelper;
    }
    // The time measured covers finishCollect only, not the loading of the scripts.
    long time = System.currentTimeMillis();
    idConverterHelper.finishCollect();
    logger.info("Batch Query Filter Value[Grp Cnt={}, TotalValueCnt={}], TimeCost={}", totalGrpCnt,totalValueCnt, (System.currentTimeMillis() - time));

    return idConverterHelper;
  }

  /**
   * 初始化IDConverterHelper
   */
  public static IDConverterHelper createIDConverterHelper(Collection<PreQueryFilterValues> preQueryFilterValues) {
    // Unlike getPreQueryFilterValue, this method does not call finishCollect, so the returned
    // helper holds only the collected codes.
    IDConverterHelper idConverterHelper = new IDConverterHelper((String)null);
    initIDConverterHelper(idConverterHelper, preQueryFilterValues);
    return idConverterHelper;
  }

  /**
   * An entity number wins over an assistant type id, and values with neither are skipped and not
   * counted. The result adds up the sql parameter counts: an entity with 3 parameters plus an
   * assistant type with 2 returns 5. A null helper, or a null or empty collection, returns 0.
   */
  protected static int initIDConverterHelper(IDConverterHelper srcIDConverterHelper, Collection<PreQueryFilterValues> preQueryFilterValues) {
    if(srcIDConverterHelper == null || preQueryFilterValues == null || preQueryFilterValues.isEmpty()){
      return 0;
    }
    int totalValueCnt = 0;
    for (PreQueryFilterValues preQueryValue : preQueryFilterValues) {
      if (preQueryValue.getEntityNumber() != null) {
        srcIDConverterHelper.collectBasedataNumbers(preQueryValue.getEntityNumber(), ArrayUtils.toStringList(preQueryValue.getSqlParams()));
      } else if (preQueryValue.getAssistantTypeId() != null) {
        srcIDConverterHelper.collectAssistantNumbers(preQueryValue.getAssistantTypeId(), ArrayUtils.toStringList(preQueryValue.getSqlParams()));
      } else {
        continue;
      }
      totalValueCnt += preQueryValue.getSqlParams().length;
    }
    return totalValueCnt;
  }
}
