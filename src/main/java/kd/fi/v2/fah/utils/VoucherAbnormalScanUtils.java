/*
 * Warns when a mapping record gains new factors that voucher templates referencing that record may
 * not yet handle. Each of the three static scans splits the edited record's comma-separated factor
 * values and the stored copy's values. It keeps only the newly added entries and turns them into
 * display names through form metadata or assistant data group names. If nothing was added it
 * returns an empty string before any template is loaded. Otherwise it deserializes each voucher
 * template and walks business groups and entries, collecting the numbers of templates whose
 * entries point at the record's id. The scans differ only in which entity holds the stored copy,
 * which fields are read and which part of an entry carries the reference (cash flow conditions,
 * assistant item maps or account set).
 */
package kd.fi.v2.fah.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ai.AbstractVchTplItemMap;
import kd.fi.ai.NewAiVchCashFlowCondit;
import kd.fi.ai.NewVchAiCashFlow;
import kd.fi.ai.VCHTemplate;
import kd.fi.ai.VchTplAsst;
import kd.fi.ai.VchTplBizGroup;
import kd.fi.ai.VchTplEntry;

/**
 * Stateless utility: every method is static, keeps nothing between calls and queries stored data
 * fresh on each call, so calls can be made in any order.
 */
public class VoucherAbnormalScanUtils {

    /**
     * 基础数据映射 - 凭证模版异常扫描
     * @param baseDynObj 底层单据
     * @return 扫描info
     */
    public static String VoucherTplAbnormalScanByDataMapping(DynamicObject baseDynObj){

        // 底层单据id
        long baseBillId = baseDynObj.getLong("id");

        // 最新底层单据明细 + 辅助数据
        List<String> factorFormIds = new ArrayList<>();
        // The edited values are split on commas with no trimming, so "a, b" yields "a" and " b",
        // and the later diff compares these raw strings exactly; a null or empty value leaves the
        // list empty.
        List<String> factorAsstIds = new ArrayList<>();
        String factorValueBase = baseDynObj.getString("factorvalue_base");
        if (StringUtils.isNotEmpty(factorValueBase)){
            String[] formIds = factorValueBase.split(",");
            factorFormIds.addAll(Arrays.asList(formIds));
        }
        String factorValueAsst = baseDynObj.getString("factorvalue_asst");
        if (StringUtils.isNotEmpty(factorValueAsst)){
            String[] asstIds = factorValueAsst.split(",");
            factorAsstIds.addAll(Arrays.asList(asstIds));
        }

        // 旧版底层单据明细 + 辅助数据
        List<String> oldFactorFormIds = new ArrayList<>();
        List<String> oldFactorAsstIds = new ArrayList<>();
        QFilter queryqFilter = new QFilter("id", "=", baseBillId);
        // The stored row is read by the same id as the edited object, so the diff below is between
        // what is being saved and what is already persisted in ai_basedatamapping.
        DynamicObject oldAccountMapType = QueryServiceHelper.queryOne("ai_basedatamapping", "factorvalue_base,factorvalue_asst", new QFilter[]{queryqFilter});
        String oldFactorValueBase = oldAccountMapType.getString("factorvalue_base");
        if (StringUtils.isNotEmpty(oldFactorValueBase)){
            String[] formIds = oldFactorValueBase.split(",");
            oldFactorFormIds.addAll(Arrays.asList(formIds));
        }
        String oldFactorValueAsst = oldAccountMapType.getString("factorvalue_asst");
        if (StringUtils.isNotEmpty(oldFactorValueAsst)){
            String[] asstIds = oldFactorValueAsst.split(",");
            oldFactorAsstIds.addAll(Arrays.asList(asstIds));
        }

        // 提示信息
        String scanTips = "";

        List<String> addFactorFormNames = new ArrayList<>(); // 新增项目
        // Added entries are the current ones absent from the stored list, in current order;
        // removed entries are ignored. Example: stored "a,b", current "b,c" gives ["c"], and a
        // duplicate "c,c" would pass twice.
        List<String> addFactorFormIds = factorFormIds.stream().filter(o->!oldFactorFormIds.contains(o)).collect(Collectors.toList());
        for (String addFactorFormId : addFactorFormIds) {
            // Each added entry is used as a form number, mapped to a metadata id and then to
            // runtime form metadata; only its localized name enters the message, and an entry
            // whose name is null is still counted as added for the early return below.
            String id = MetadataDao.getIdByNumber(addFactorFormId, MetaCategory.Form);
            FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            if (formMeta.getName()!=null){
                addFactorFormNames.add(formMeta.getName().getLocaleValue());
            }
        }
        // Assistant entries are diffed as strings before parsing, so "01" and "1" count as
        // different; an entry that is not a number makes Long.parseLong throw
        // NumberFormatException.
        List<Long> addFactorAsstIds = factorAsstIds.stream().filter(o->!oldFactorAsstIds.contains(o)).map(Long::parseLong).collect(Collectors.toList());
        if (addFactorAsstIds.size()>0){
            QFilter qFilter = new QFilter("id", "in", addFactorAsstIds);
            // Assistant data group names go into the same list as form names, so the message lists
            // both kinds of added factor together.
            DynamicObject[] assistantGroups = BusinessDataServiceHelper.load("bos_assistantdatagroup", "name", new QFilter[]{qFilter});
            addFactorFormNames.addAll(Arrays.stream(assistantGroups).map(assistantGroup -> assistantGroup.getString("name")).collect(Collectors.toList()));
        }
        // Returns the empty tip when nothing was added, before every voucher template is loaded
        // and parsed below.
        if (addFactorFormIds.size() == 0 && addFactorAsstIds.size() == 0){
            return scanTips;
        }

        // 底层单据影响的辅助数据凭证模版简表
        // 过滤所有凭证模版
        QFilter qFilter = QFilter.of("1=1");
        Set<String> vchTemplateNumbers = new HashSet<>();
        // 加载所有凭证模版
        DynamicObject[] aiVchTemplates = BusinessDataServiceHelper.load("ai_vchtemplate", "id,number,name,fxml,fxmllang", new QFilter[]{qFilter});
        for (DynamicObject aiVchTemplate : aiVchTemplates) {
            ILocaleValue<String> langJsons = (ILocaleValue) aiVchTemplate.get("fxmllang");
            String fxml = aiVchTemplate.getString("fxml");
            // A template needs both its fxml text and its language payload to be deserialized, so
            // a template lacking either is skipped and never reported.
            if (StringUtils.isEmpty(fxml) || langJsons == null){
                continue;
            }

            // fxml解析成vchTemplate
            VCHTemplate vchTemplate = VCHTemplate.deserializeFromString(fxml, langJsons);
            // bizGroups
            List<VchTplBizGroup> bizGroups = vchTemplate.getBizGroups();
            for (VchTplBizGroup bizGroup : bizGroups) {
                // vchEntrys
                List<VchTplEntry> vchEntrys = bizGroup.getVchEntrys();
                for (VchTplEntry vchEntry : vchEntrys) {
                    // cacshFlow
                    NewVchAiCashFlow newCashFlow = vchEntry.getNewCashflow();
                    // An entry with no cash flow setting or with an empty condition list cannot
                    // refer to this record.
                    if (newCashFlow==null){
                        continue;
                    }
                    List<NewAiVchCashFlowCondit> cashFlows = newCashFlow.getCacshFlow();
                    if (cashFlows.size() == 0){
                        continue;
                    }
                    // 关键字扫描影响因素
                    Optional<NewAiVchCashFlowCondit> first;
                    // The first pass matches a condition whose cash flow source type is "mapping",
                    // ignoring case, and whose field mapping id equals the record id; the second
                    // pass applies the same test to the sup mapping id. A match in either pass
                    // adds the template number.
                    first = cashFlows.stream().filter(o->o.getCashflow() != null)
                            .filter(o-> StringUtils.equalsIgnoreCase(o.getCashflow().getSourcetype(),"mapping"))
                            .filter(o-> o.getCashflow().getFieldmappingid()== baseBillId).findFirst();
                    if (first.isPresent()){
                        String number = aiVchTemplate.getString("number");
                        // The set keeps one number per template even when several entries or
                        // groups match.
                        vchTemplateNumbers.add(number);
                    }
                    first = cashFlows.stream().filter(o->o.getCashflow() != null)
                            .filter(o-> StringUtils.equalsIgnoreCase(o.getCashflow().getSourcetype(),"mapping"))
                            .filter(o-> o.getCashflow().getSupmappingid()== baseBillId).findFirst();
                    if (first.isPresent()){
                        String number = aiVchTemplate.getString("number");
                        vchTemplateNumbers.add(number);
                    }
                }
            }
        }
        // A tip is built only when at least one template refers to the record and at least one
        // added factor resolved to a name. Names are joined by "," and template numbers by ";",
        // and the numbers come out in HashSet order, so their order is not fixed.
        if (vchTemplateNumbers.size()>0 && addFactorFormNames.size()>0){
            // 已添加“%1$s”源数据，请同步修改引用的凭证模版：“%2$s”。
            scanTips = String.format(ResManager.loadKDString("已添加“%1$s”源数据，请同步修改引用的凭证模版：“%2$s”。",
                            "VoucherAbnormalScanUtils_0", "fi-ai-business"),
                    String.join(",",addFactorFormNames), String.join(";",vchTemplateNumbers));
        }
        // Returns the empty string when no template matched, even if factors were added.
        return scanTips;
    }

    /**
     * 辅助维度映射 - 凭证模版异常扫描
     * @param baseDynObj 底层单据
     * @return 扫描info
     */

    public static String VoucherTplAbnormalScanByAsstDimMapType(DynamicObject baseDynObj){

        // 底层单据id
        long baseBillId = baseDynObj.getLong("id");

        // 最新底层单据明细 + 辅助数据
        List<String> factorFormIds = new ArrayList<>();
        // Same flow as the data-mapping scan, but the factor values are read from
        // factorvalue_basedata and factorvalue_asstdata.
        List<String> factorAsstIds = new ArrayList<>();
        String factorValueBase = baseDynObj.getString("factorvalue_basedata");
        if (StringUtils.isNotEmpty(factorValueBase)){
            String[] formIds = factorValueBase.split(",");
            factorFormIds.addAll(Arrays.asList(formIds));
        }
        String factorValueAsst = baseDynObj.getString("factorvalue_asstdata");
        if (StringUtils.isNotEmpty(factorValueAsst)){
            String[] asstIds = factorValueAsst.split(",");
            factorAsstIds.addAll(Arrays.asList(asstIds));
        }

        // 旧版底层单据明细 + 辅助数据
        List<String> oldFactorFormIds = new ArrayList<>();
        List<String> oldFactorAsstIds = new ArrayList<>();
        QFilter queryqFilter = new QFilter("id", "=", baseBillId);
        // The stored copy comes from ai_asstdimmaptype, keyed by the same id as the edited object.
        DynamicObject oldAccountMapType = QueryServiceHelper.queryOne("ai_asstdimmaptype", "factorvalue_basedata,factorvalue_asstdata", new QFilter[]{queryqFilter});
        String oldFactorValueBase = oldAccountMapType.getString("factorvalue_basedata");
        if (StringUtils.isNotEmpty(oldFactorValueBase)){
            String[] formIds = oldFactorValueBase.split(",");
            oldFactorFormIds.addAll(Arrays.asList(formIds));
        }
        String oldFactorValueAsst = oldAccountMapType.getString("factorvalue_asstdata");
        if (StringUtils.isNotEmpty(oldFactorValueAsst)){
            String[] asstIds = oldFactorValueAsst.split(",");
            oldFactorAsstIds.addAll(Arrays.asList(asstIds));
        }

        // 提示信息
        String scanTips = "";

        List<String> addFactorFormNames = new ArrayList<>(); // 新增项目
        // Example: stored "x", current "x,y" leaves ["y"] as the only added form number.
        List<String> addFactorFormIds = factorFormIds.stream().filter(o->!oldFactorFormIds.contains(o)).collect(Collectors.toList());
        for (String addFactorFormId : addFactorFormIds) {
            String id = MetadataDao.getIdByNumber(addFactorFormId, MetaCategory.Form);
            FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            if (formMeta.getName()!=null){
                addFactorFormNames.add(formMeta.getName().getLocaleValue());
            }
        }
        // As in the first scan, the diff is by exact string and parsing happens afterward, so a
        // non-numeric entry throws.
        List<Long> addFactorAsstIds = factorAsstIds.stream().filter(o->!oldFactorAsstIds.contains(o)).map(Long::parseLong).collect(Collectors.toList());
        if (addFactorAsstIds.size()>0){
            QFilter qFilter = new QFilter("id", "in", addFactorAsstIds);
            DynamicObject[] assistantGroups = BusinessDataServiceHelper.load("bos_assistantdatagroup", "name", new QFilter[]{qFilter});
            addFactorFormNames.addAll(Arrays.stream(assistantGroups).map(assistantGroup -> assistantGroup.getString("name")).collect(Collectors.toList()));
        }
        // No added entries means the template scan is skipped and the empty tip is returned.
        if (addFactorFormIds.size() == 0 && addFactorAsstIds.size() == 0){
            return scanTips;
        }

        // 底层单据影响的辅助数据凭证模版简表
        // 过滤所有凭证模版
        QFilter qFilter = QFilter.of("1=1");
        Set<String> vchTemplateNumbers = new HashSet<>();
        // 加载所有凭证模版
        DynamicObject[] aiVchTemplates = BusinessDataServiceHelper.load("ai_vchtemplate", "id,number,name,fxml,fxmllang", new QFilter[]{qFilter});
        for (DynamicObject aiVchTemplate : aiVchTemplates) {
            ILocaleValue<String> langJsons = (ILocaleValue) aiVchTemplate.get("fxmllang");
            String fxml = aiVchTemplate.getString("fxml");
            if (StringUtils.isEmpty(fxml) || langJsons == null){
                continue;
            }

            // fxml解析成vchTemplate
            VCHTemplate vchTemplate = VCHTemplate.deserializeFromString(fxml, langJsons);
            // bizGroups
            List<VchTplBizGroup> bizGroups = vchTemplate.getBizGroups();
            for (VchTplBizGroup bizGroup : bizGroups) {
                // vchEntrys
                List<VchTplEntry> vchEntrys = bizGroup.getVchEntrys();
                for (VchTplEntry vchEntry : vchEntrys) {
                    // asst
                    VchTplAsst asst = vchEntry.getAsst();
                    if (asst == null){
                        continue;
                    }
                    // itemClassMaps
                    List<AbstractVchTplItemMap> itemClassMaps = asst.getItemClassMaps();
                    if (itemClassMaps.size() == 0){
                        continue;
                    }
                    // 辅助维度映射影响因素
                    Optional<AbstractVchTplItemMap> first;
                    // An item map matches when its assistant dimension mapping id equals the
                    // record id; unlike the cash flow scan there is no source type test, and one
                    // match per entry is enough.
                    first = itemClassMaps.stream().filter(o->o.getAsstDimMapID()== baseBillId ).findFirst();
                    if (first.isPresent()){
                        String number = aiVchTemplate.getString("number");
                        vchTemplateNumbers.add(number);
                    }
                }
            }
        }
        // Uses resource key VoucherAbnormalScanUtils_1, which speaks of influence factors rather
        // than source data; both conditions must hold as in the first scan.
        if (vchTemplateNumbers.size()>0 && addFactorFormNames.size()>0){
            // 已添加“%1$s”影响因素，请同步修改引用的凭证模版：“%2$s”。
            scanTips = String.format(ResManager.loadKDString("已添加“%1$s”影响因素，请同步修改引用的凭证模版：“%2$s”。",
                            "VoucherAbnormalScanUtils_1", "fi-ai-business"),
                    String.join(",",addFactorFormNames), String.join(";",vchTemplateNumbers));
        }
        // Empty when nothing was added, no names were resolved or no template refers to this
        // record.
        return scanTips;
    }

    /**
     * 科目类型映射 - 凭证模版异常扫描
     * @param baseDynObj 底层单据
     * @return 扫描info
     */

    public static String VoucherTplAbnormalScanByAccountType(DynamicObject baseDynObj){
        // 底层单据id
        long baseBillId = baseDynObj.getLong("id");

        // 最新底层单据明细 + 辅助数据
        List<String> factorFormIds = new ArrayList<>();
        // Reads the same two factor fields as the assistant dimension scan.
        List<String> factorAsstIds = new ArrayList<>();
        String factorValueBase = baseDynObj.getString("factorvalue_basedata");
        if (StringUtils.isNotEmpty(factorValueBase)){
            String[] formIds = factorValueBase.split(",");
            factorFormIds.addAll(Arrays.asList(formIds));
        }
        String factorValueAsst = baseDynObj.getString("factorvalue_asstdata");
        if (StringUtils.isNotEmpty(factorValueAsst)){
            String[] asstIds = factorValueAsst.split(",");
            factorAsstIds.addAll(Arrays.asList(asstIds));
        }

        // 旧版底层单据明细 + 辅助数据
        List<String> oldFactorFormIds = new ArrayList<>();
        List<String> oldFactorAsstIds = new ArrayList<>();
        QFilter queryqFilter = new QFilter("id", "=", baseBillId);
        // The stored copy comes from ai_accountmaptype, keyed by the same id as the edited object.
        DynamicObject oldAccountMapType = QueryServiceHelper.queryOne("ai_accountmaptype", "factorvalue_basedata,factorvalue_asstdata", new QFilter[]{queryqFilter});
        String oldFactorValueBase = oldAccountMapType.getString("factorvalue_basedata");
        if (StringUtils.isNotEmpty(oldFactorValueBase)){
            String[] formIds = oldFactorValueBase.split(",");
            oldFactorFormIds.addAll(Arrays.asList(formIds));
        }
        String oldFactorValueAsst = oldAccountMapType.getString("factorvalue_asstdata");
        if (StringUtils.isNotEmpty(oldFactorValueAsst)){
            String[] asstIds = oldFactorValueAsst.split(",");
            oldFactorAsstIds.addAll(Arrays.asList(asstIds));
        }

        // 提示信息
        String scanTips = "";

        List<String> addFactorFormNames = new ArrayList<>(); // 新增项目
        // Example: stored "a,b", current "a,b" gives no added form numbers; together with no added
        // assistant ids this returns at once.
        List<String> addFactorFormIds = factorFormIds.stream().filter(o->!oldFactorFormIds.contains(o)).collect(Collectors.toList());
        for (String addFactorFormId : addFactorFormIds) {
            String id = MetadataDao.getIdByNumber(addFactorFormId, MetaCategory.Form);
            FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            if (formMeta.getName()!=null){
                addFactorFormNames.add(formMeta.getName().getLocaleValue());
            }
        }
        // Parsed after the string diff, so the same exact-match and NumberFormatException rules
        // apply here.
        List<Long> addFactorAsstIds = factorAsstIds.stream().filter(o->!oldFactorAsstIds.contains(o)).map(Long::parseLong).collect(Collectors.toList());
        if (addFactorAsstIds.size()>0){
            QFilter qFilter = new QFilter("id", "in", addFactorAsstIds);
            DynamicObject[] assistantGroups = BusinessDataServiceHelper.load("bos_assistantdatagroup", "name", new QFilter[]{qFilter});
            addFactorFormNames.addAll(Arrays.stream(assistantGroups).map(assistantGroup -> assistantGroup.getString("name")).collect(Collectors.toList()));
        }
        // Returns before the account table lookup and template loading when nothing was added.
        if (addFactorFormIds.size() == 0 && addFactorAsstIds.size() == 0){
            return scanTips;
        }

        // 底层单据影响的辅助数据凭证模版简表
        List<Long> acctAbleIds = new ArrayList<>();
        // Account table ids come from the record's multi-select mulaccttable rows; rows whose
        // fbasedataid is null are dropped.
        DynamicObjectCollection mulAcctAbles = baseDynObj.getDynamicObjectCollection("mulaccttable");
        if (mulAcctAbles.size() > 0 ){
            acctAbleIds = mulAcctAbles.stream()
                    .filter(o->o.getDynamicObject("fbasedataid")!= null)
                    .map(o -> o.getDynamicObject("fbasedataid").getLong("id"))
                    .collect(Collectors.toList());
        }
        // 按科目表过滤凭证模版
        QFilter qFilter = QFilter.of("1=1");
        // Templates are narrowed to those whose faccttableid is among the selected tables; with no
        // selected tables the filter stays "1=1" and every template is loaded.
        if (acctAbleIds.size()>0){
            qFilter.and("faccttableid", "in", acctAbleIds);
        }
        Set<String> vchTemplateNumbers = new HashSet<>();
        // 加载科目表对应的凭证模版
        DynamicObject[] aiVchTemplates = BusinessDataServiceHelper.load("ai_vchtemplate", "id,number,name,fxml,fxmllang", new QFilter[]{qFilter});
        for (DynamicObject aiVchTemplate : aiVchTemplates) {
            ILocaleValue<String> langJsons = (ILocaleValue) aiVchTemplate.get("fxmllang");
            String fxml = aiVchTemplate.getString("fxml");
            // As in the other scans, a template missing fxml or its language payload is skipped.
            if (StringUtils.isEmpty(fxml) || langJsons == null){
                continue;
            }

            // fxml解析成vchTemplate
            VCHTemplate vchTemplate = VCHTemplate.deserializeFromString(fxml, langJsons);
            // bizGroups
            List<VchTplBizGroup> bizGroups = vchTemplate.getBizGroups();
            for (VchTplBizGroup bizGroup : bizGroups) {
                // vchEntrys
                List<VchTplEntry> vchEntrys = bizGroup.getVchEntrys();
                // Groups with no entries are skipped; here the reference sits on the entry itself
                // rather than on a nested setting.
                if (vchEntrys.size() == 0){
                    continue;
                }
                // 科目类型映射影响因素
                Optional<VchTplEntry> first;
                // An entry matches when its account set exists, its source type is "mapping",
                // ignoring case, and its mapping id equals the record id; findFirst stops at the
                // first such entry in each group.
                first = vchEntrys.stream().filter(o->o.getAcctsSet() != null)
                        .filter(o->StringUtils.equalsIgnoreCase(o.getAcctsSet().getSourcetype(),"mapping"))
                        .filter(o->o.getAcctsSet().getMappingid() == baseBillId).findFirst();
                if (first.isPresent()){
                    String number = aiVchTemplate.getString("number");
                    vchTemplateNumbers.add(number);
                }
            }
        }
        // Same tip text and key as the assistant dimension scan, filled with the resolved names
        // and the matching template numbers.
        if (vchTemplateNumbers.size()>0 && addFactorFormNames.size()>0){
            // 已添加“%1$s”影响因素，请同步修改引用的凭证模版：“%2$s”。
            scanTips = String.format(ResManager.loadKDString("已添加“%1$s”影响因素，请同步修改引用的凭证模版：“%2$s”。",
                            "VoucherAbnormalScanUtils_1", "fi-ai-business"),
                    String.join(",",addFactorFormNames), String.join(";",vchTemplateNumbers));
        }
        // Empty when nothing was added, no names were resolved or no template in the chosen
        // account tables refers to this record.
        return scanTips;
    }
}
