/*
 * Resolves account books for an account purpose by mapping the source data to a single accounting
 * org instead of looking up accounting systems. The constructor builds a
 * NotOrgMappingGetValueHandle from the first field value set in the config. getValue evaluates
 * that handle on the source data, the field aliases and the context to get an org id. It then
 * loads the purpose's configured book ids and returns the enabled business-unit gl_accountbook
 * rows for that org. If the config is missing or has no entries, no handle is built and getValue
 * returns an empty list. dataCompiler and genCacheKey both read from the same config or handle.
 */
package kd.fi.v2.fah.getvaluehandle.acctvalue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.getvaluehandle.datainterface.IAccountBookGetValueService;
import kd.fi.v2.fah.getvaluehandle.simplevalue.NotOrgMappingGetValueHandle;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.xla.AcctSystemDataModel;
import kd.fi.v2.fah.models.xla.XLAAccountBook;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

/**
 * @ClassName MappingAcctSystemGetValueServiceImpl
 * @Description 映射账簿
 */
public class MappingAcctSystemGetValueServiceImpl implements IAccountBookGetValueService {

    private static final Log log = LogFactory.getLog(MappingAcctSystemGetValueServiceImpl.class);

    /**
     * The config is supplied once at construction; the handle below is derived from it and stays
     * null when the config is missing or has no entries.
     */
    protected DynamicExtractFieldValueSetData configData;
    protected NotOrgMappingGetValueHandle gvHandle;

    public MappingAcctSystemGetValueServiceImpl(DynamicExtractFieldValueSetData configData) {
        this.configData = configData;
        // Building the handle here means it is created once and reused by every getValue call.
        doCompiler();
    }

    private void doCompiler() {
        // Only the first field value set is used. A null or empty list yields null.
        DynamicExtractFieldValueSet singleConfig = Optional.ofNullable(configData)
            .map(DynamicExtractFieldValueSetData::getFieldValueSetList)
            .filter(l -> !l.isEmpty())
            .map(l -> l.get(0))
            .orElse(null);
        // Without field value entries there is nothing to map, so the handle stays null and
        // getValue returns empty.
        if (singleConfig == null || CollectionUtils.isEmpty(singleConfig.getFieldValueSetEntry()) ) {
            return;
        }
        gvHandle = new NotOrgMappingGetValueHandle(
            singleConfig.getMappingType(),
            singleConfig.getMappingGroupId(),
            "acctorg",
            singleConfig.getFieldValueSetEntry(),
            singleConfig.getAsstActId());
        // The output field, base data type, assist group, failed-mapping default and org field all
        // come from the same single config entry.
        gvHandle.setOutPutFieldKey(singleConfig.getAsstActName());
        gvHandle.setBaseDataType(singleConfig.getBaseProp());
        gvHandle.setAssGrpId(singleConfig.getAssistProp());
        gvHandle.setEnableMapFailedDef(singleConfig.isEnableMapFailedDef());
        gvHandle.setMapFailedDefVal(singleConfig.getMapFailedDefVal());
        gvHandle.setOrgFld(singleConfig.getExpressionValue());
    }

    @Override
    public Collection<XLAAccountBook> getValue(AcctSystemDataModel acctSystemData) {
        Collection<XLAAccountBook> result = new ArrayList<>();
        // Returns an empty list rather than null, so callers can iterate the result without a null
        // check.
        if (configData == null || gvHandle == null) {
            log.info("MappingAcctSystemGetValueServiceImpl config is null");
            return result;
        }

        // The supplementary field carries the business org id into the mapping handle.
        SupplementaryField supplementaryField = new SupplementaryField();
        supplementaryField.setOrgId(acctSystemData.getBizOrgId());

        Object value = gvHandle.getValue(acctSystemData.getData(), acctSystemData.getFieldAliasInfos(), supplementaryField, acctSystemData.getGetValueContext());

        // A null mapping result means no org was resolved, so no books are queried.
        if (value == null) {
            log.info("MappingAcctSystemGetValueServiceImpl value is null");
            return result;
        } else {
            log.info("MappingAcctSystemGetValueServiceImpl value is {}", value);
        }

        Set<Long> accountBookIds = new HashSet<>(8);
        // Same lookup as in AccountSystemGetValueServiceImpl: one configured book id per matching
        // row, with duplicates collapsed.
        String sql = "select faccountbookid from t_fah_evt_accountbookcfg where fid = "
                + acctSystemData.getAccountPurposeId();

        try (DataSet accountBookIdDataSet = DB.queryDataSet("kd.fi.v2.fah.getvaluehandle.acctvalue.AccountSystemGetValueServiceImpl", FAHCommonConstant.FI, sql)) {
            while (accountBookIdDataSet.hasNext()) {
                Row next = accountBookIdDataSet.next();
                accountBookIds.add(next.getLong("faccountbookid"));
            }
        }

        //查询账簿
        try (DataSet accountBookDataSet = QueryServiceHelper.queryDataSet(
                "kd.fi.v2.fah.getvaluehandle.acctvalue.AccountSystemGetValueServiceImpl", "gl_accountbook",
                "org.id,id,bookstype.id,accountingsys.id,basecurrency.id,accounttable.id,periodtype.id,exratetable.id,curperiod.id",
                new QFilter[]{new QFilter("org", "=", ObjectConverterFactory.getLong(value)),
                        new QFilter("id", "in", accountBookIds),
                        new QFilter("isbizunit", "=", true),
                        new QFilter("enable", "=", true)},
                null)) {
            while (accountBookDataSet.hasNext()) {
                Row next = accountBookDataSet.next();
                result.add(new XLAAccountBook(
                        next.getLong("id"),
                        next.getLong("org.id"),
                        next.getLong("basecurrency.id"),
                        next.getLong("bookstype.id"),
                        next.getLong("accounttable.id"),
                        next.getLong("periodtype.id"),
                        next.getLong("exratetable.id"),
                        next.getLong("curperiod.id")));
            }
        }

        return result;
    }

    @Override
    public String genCacheKey(AcctSystemDataModel acctSystemData) {
        // For example, mapping group 11, purpose 9 and source entry 300 give "11-9-300". This
        // dereferences configData directly, so a null config or empty list throws here even though
        // getValue tolerates it.
        return configData.getFieldValueSetList().get(0).getMappingGroupId() + "-" + acctSystemData.getAccountPurposeId() + "-" + acctSystemData.getSrcEntryId();
    }

    @Override
    public Set<String> dataCompiler() {
        // Returns an empty set when no handle was built; otherwise it delegates to the handle's
        // own dataCompiler.
        return gvHandle == null ? Collections.emptySet() : gvHandle.dataCompiler();
    }

}
