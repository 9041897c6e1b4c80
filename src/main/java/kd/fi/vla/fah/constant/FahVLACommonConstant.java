/*
 * Static settings for VLA models: the initial loading batch size, an always-true filter and its
 * JSON form, the fixed template fields, the default ordering of field groups, and prefixes for
 * per-model script cache keys. The key helpers append a model id to a prefix, so each model gets
 * its own cache entry.
 */
package kd.fi.vla.fah.constant;

import java.util.Arrays;
import java.util.List;

import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.enums.clickhouse.FahVLATemplateEnum;
import kd.fi.vla.fah.constant.enums.vla.VLAFieldDimTypeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLAFieldSourceTypeEnum;

public class FahVLACommonConstant {

    public static final int VLA_Initial_Loading_Batch_Size = 10000;

    /**
     * As a SQL condition this is always true, so it selects every row.
     */
    public static final String VLA_Model_Empty_Data_Filter = "2=2";
    /**
     * The filter text is embedded directly, giving {"filter":"2=2"}.
     */
    public static final String VLA_Model_Empty_Data_Filter_JSON = "{\"filter\":\"" + VLA_Model_Empty_Data_Filter + "\"}";

    public static final FahVLATemplateEnum[] VLA_Model_Fixed_Template_Field = {FahVLATemplateEnum.TransDirection,
            FahVLATemplateEnum.RuleVersion, FahVLATemplateEnum.Id, FahVLATemplateEnum.BookedDate, FahVLATemplateEnum.CDCTaskId};

    /**
     * Derived from the fixed field count: five entries minus three gives 2, so changing the fixed
     * array shifts this position.
     */
    public static final int VLA_Model_DynamicField_StartPos = VLA_Model_Fixed_Template_Field.length - 3;

    /**
     * Six pairs of source type and dimension type. Array position gives the group order, with
     * system-preset dimensions first and custom-field dimensions last.
     */
    public static final PairTuple<String, String>[] VLA_Model_Default_Field_Grp_Orders = new PairTuple[]{
            //Order1
            new PairTuple<>(VLAFieldSourceTypeEnum.System_Preset.getCode(), VLAFieldDimTypeEnum.Dimension.getCode()),
            //Order2
            new PairTuple<>(VLAFieldSourceTypeEnum.System_Preset.getCode(), VLAFieldDimTypeEnum.Measure.getCode()),
            //Order3
            new PairTuple<>(VLAFieldSourceTypeEnum.From_Universal_Journal.getCode(), VLAFieldDimTypeEnum.Measure.getCode()),
            //Order4
            new PairTuple<>(VLAFieldSourceTypeEnum.Custom_Field.getCode(), VLAFieldDimTypeEnum.Measure.getCode()),
            //Order5
            new PairTuple<>(VLAFieldSourceTypeEnum.From_Universal_Journal.getCode(), VLAFieldDimTypeEnum.Dimension.getCode()),
            //Order6
            new PairTuple<>(VLAFieldSourceTypeEnum.Custom_Field.getCode(), VLAFieldDimTypeEnum.Dimension.getCode()),
    };

    /**
     * Repeats only the last two pairs of the default group order, the universal-journal and
     * custom-field dimensions.
     */
    public static final PairTuple<String, String>[] VLA_Model_Default_OrderKeyGrp = new PairTuple[]{
            //Order5
            new PairTuple<>(VLAFieldSourceTypeEnum.From_Universal_Journal.getCode(), VLAFieldDimTypeEnum.Dimension.getCode()),
            //Order6
            new PairTuple<>(VLAFieldSourceTypeEnum.Custom_Field.getCode(), VLAFieldDimTypeEnum.Dimension.getCode()),

    };


    public static final List<Long> constantVlaDimIds = Arrays.asList(900001L, 100009L);

    //Cache Key Pattern：Cache_Key_Prefix + 「VLASchemeId」
    public static final String CACHE_KEY_UJ_TO_VLA_DataSync_Scripts = "Fah|UJ_TO_VLA_DataSync_Scripts|";
    @Deprecated
    public static final String CACHE_KEY_VLA_DataSync_Scripts = "Fah|VLA_DataSync_Scripts|";
    public static final String CACHE_KEY_VLA_Sum_Scripts = "Fah|VLA_Sum_Scripts|";


    /**
     * Example: model id 42 yields Fah|UJ_TO_VLA_DataSync_Scripts|42.
     */
    public static String getUJToVLASyncScriptCacheKey(long vlaModelId) {
        return CACHE_KEY_UJ_TO_VLA_DataSync_Scripts + vlaModelId;
    }

    @Deprecated
    public static String getVLADataSyncScriptCacheKey(long vlaModelId) {
        return CACHE_KEY_VLA_DataSync_Scripts + vlaModelId;
    }

    public static String getVLASumScriptCacheKey(long vlaModelId) {
        return CACHE_KEY_VLA_Sum_Scripts + vlaModelId;
    }

}
