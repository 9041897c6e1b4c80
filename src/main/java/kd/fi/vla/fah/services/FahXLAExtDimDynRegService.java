/*
 * Finds account extension fields that are not yet registered as dimensions for a scheme and turns
 * each one into a new registration model in the XLA extension-field category. The class also
 * returns its init and production table names and a null flex type. dimDifferenceCompare first
 * reads the source ids already registered under this category's code. It then loads every
 * extension field outside that set, allocates one id per field, and numbers the models from the
 * caller's global sequence and from the category's current maximum group sequence plus one.
 */
package kd.fi.vla.fah.services;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dto.FahCkRegDimModel;

/**
 * @Description: XLA 扩展字段 维度动态登记 Service
 */
public class FahXLAExtDimDynRegService extends AbstractFahDimDynRegService {

    @Override
    public String getInitTableName() {
        return "t_fah_uj_init";
    }

    @Override
    public String getProductionTableName() {
        return "t_fah_uj_main";
    }

    @Override
    public List<FahCkRegDimModel> dimDifferenceCompare(long schemeId, int globalSeq) {
        String code = getRegDimCategoryType().getCode();
        Set<Long> dimIds = regDimDaoService.queryRegDimSrcDimId(code, schemeId);
        List<FahCkRegDimModel> result = new ArrayList<>();
        DynamicObject[] fahAcctextendfields = BusinessDataServiceHelper.load("fah_acctextendfield", "id,number,name", new QFilter("id", "not in", dimIds).toArray());
        if (fahAcctextendfields.length > 0) {
            int i = 0;
            // One id is allocated per loaded field, so ids[i++] stays in bounds for the whole
            // loop.
            long[] ids = DB.genLongIds("t_fah_ck_reg_dim", fahAcctextendfields.length);
            // The max-sequence array is indexed by the category code parsed as an integer. If this
            // category's maximum is 4, the first new model gets 5, the next 6.
            int grpRegSeq = regDimDaoService.queryRegDimGroupMaxSeq(schemeId)[ObjectConverterFactory.getInteger(code)] + 1;
            for (DynamicObject data : fahAcctextendfields) {
                // Both counters are post-incremented: with globalSeq 10 and three fields, the
                // models get 10, 11 and 12. The caller's globalSeq is unchanged because the int is
                // passed by value. The number fills two slots and the name two slots, and the
                // value type is fixed to String of length 255.
                FahCkRegDimModel model = new FahCkRegDimModel(ids[i++], getRegDimCategoryType(), new Date(),
                        data.getLong("id"), data.getString("number"), data.getString("number"),
                        data.getString("name"), DataValueTypeEnum.String, 255,
                        globalSeq++, Boolean.TRUE, "", 0L, data.getString("name"),
                        grpRegSeq++, "3", schemeId);
                result.add(model);
            }
        }
        return result;
    }

    @Override
    public DimCategoryEnum getRegDimCategoryType() {
        return DimCategoryEnum.XLA_ExtField_Dim;
    }

    @Override
    protected String getAsstFlexType() {
        return null;
    }
}
