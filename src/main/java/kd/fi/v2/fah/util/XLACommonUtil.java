/*
 * Helpers for sub-ledger and voucher handling. viewSubLedger finds the sub-ledgers generated for
 * events and opens either a single bill or a list limited to them. setExpandFieldValue maps a JSON
 * object of extension values onto voucher property keys using extension field configuration cached
 * per thread. Along the way it turns base-data numbers into primary keys and cuts dates down to
 * whole days. autoSetExpandFieldValue writes that map onto the voucher, and loadBasedataByNumber
 * looks up a single primary key by number within the org's base-data filter.
 */
package kd.fi.v2.fah.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.v2.fah.dao.FahGenerateXLADataDao;
import kd.fi.v2.fah.dao.event.FahAcctRuleDaoImpl;
import kd.fi.v2.fah.dto.ExtendsFieldData;
import kd.fi.v2.fah.models.modeling.base.AbstractBasePropModelCfg;
import kd.fi.v2.fah.models.xla.GenerateXLAErrorCode;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

public class XLACommonUtil {

    private static final Log logger = LogFactory.getLog(XLACommonUtil.class);

    /**
     * 事件已生产子账，单张时打开子账，多张时打开子账列表
     */
    public static void viewSubLedger(IFormView formView, List<Object> eventIds, boolean isFormal) {
        // isFormal selects formal or temporary sub-ledgers, both for the lookup and for the form
        // that is opened.
        Set<Long> xlaIds = FahGenerateXLADataDao.getXlaIdsByEventIds(eventIds, isFormal);

        // With no sub-ledger, only a tip notification is shown and no form opens.
        if (xlaIds.isEmpty()){
            formView.showTipNotification(ResManager.loadKDString("此事件未生成子分类账。", "XLACommonUtil_0", "fi-ai-business"));
        }else {
            String formId = isFormal ? "fah_subledger" : "fah_subledger_tmp";
            // Exactly one ID opens that bill in view mode in a new main tab. Several IDs open a
            // list in a new tab with both filter panels hidden.
            if (xlaIds.size() == 1) {
                BillShowParameter showParameter = new BillShowParameter();
                showParameter.setFormId(formId);
                showParameter.setPkId(xlaIds.iterator().next());
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formView.showForm(showParameter);
            } else {
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId(formId);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setShowFilter(false);
                showParameter.setShowQuickFilter(false);
                // Each ID is added as a link query key, which restricts the list to these
                // sub-ledgers.
                xlaIds.forEach(showParameter::addLinkQueryPkId);
                formView.showForm(showParameter);
            }
        }
    }

    /**
     * 自动设置凭证扩展字段值
     *
     * @param voucher 查询到的凭证
     * @param extFieldstr json字符串扩展信息
     * @param orgId   会计主体
     */
    public static void autoSetExpandFieldValue(DynamicObject voucher, String extFieldstr, Long orgId) {
        // All values are computed before any is set. An empty map leaves the voucher unchanged,
        // and base-data fields are set under their key plus "_id".
        Map<String, Object> objectMap = setExpandFieldValue(voucher, extFieldstr, orgId);
        if (objectMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Object> entry : objectMap.entrySet()) {
            voucher.set(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 设置凭证扩展字段值
     *
     * @param voucher 查询到的凭证
     * @param extFieldstr json字符串扩展信息
     * @param orgId   会计主体
     */
    public static Map<String, Object> setExpandFieldValue(DynamicObject voucher, String extFieldstr, Long orgId) {
        // Always returns a mutable map. It is empty for a null voucher, blank JSON or an empty
        // extension field configuration.
        Map<String, Object> result = new HashMap<>();
        if (voucher == null) {
            return result;
        }
        if (!StringUtils.isBlank(extFieldstr)) {
            List<String> errors = new ArrayList<>();
            // The JSON is read as a map from extension field number to raw value.
            Map<String, Object> extFieldsValue = FahSerializeHelper.fromJsonString(extFieldstr, Map.class);
            // The configuration is loaded once per thread under a fixed cache key and reused by
            // later calls on that thread.
            List<ExtendsFieldData> extendsFieldData = (List<ExtendsFieldData>) ThreadCache.get("acctruleextendfieldsetvalue", FahAcctRuleDaoImpl::queryExtendsFieldData);
            if (extendsFieldData.isEmpty()){
                return result;
            }

            // Maps each field number to its voucher property key. Collectors.toMap throws
            // IllegalStateException if two entries share a number.
            Map<String, String> keyAndVoucherFieldMap = extendsFieldData.stream().collect(Collectors.toMap(AbstractBasePropModelCfg::getNumber, ExtendsFieldData::getVoucherKey));

            IDataEntityType voucherType = voucher.getDataEntityType();
            DataEntityPropertyCollection propertys = voucherType.getProperties();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            for (Map.Entry<String, Object> entry : extFieldsValue.entrySet()) {
                String voucherFieldKey = keyAndVoucherFieldMap.get(entry.getKey());
                // JSON entries whose mapped key is not a property of the voucher type are skipped.
                if (propertys.containsKey(voucherFieldKey)) {
                    Object value = entry.getValue();
                    IDataEntityProperty prop = propertys.get(voucherFieldKey);
                    Class<?> type = prop.getPropertyType();

                    // For base-data properties, a String value is taken as a number and resolved
                    // to a primary key, cached per thread by org, entity and value; the key may be
                    // null when nothing matches. Any other value is used as the ID directly.
                    if (type.equals(DynamicObject.class)) {
                        BasedataProp baseProp = (BasedataProp) prop;
                        result.put(voucherFieldKey + "_id", value instanceof String
                                ? ThreadCache.get("setexpandfieldvalueutil" + orgId + baseProp.getBaseEntityId() + value, () -> loadBasedataByNumber(orgId, value, baseProp))
                                : value);
                    } else if (type.equals(Date.class)) {
                        Date date = null;
                        // Strings are parsed with the yyyy-MM-dd pattern. A parse failure is
                        // logged and raised as a KDBizException built from the error code's
                        // message template.
                        if (value instanceof String) {
                            try {
                                date = sdf.parse(value + "");
                            } catch (ParseException e) {
                                String errorTemplate = GenerateXLAErrorCode.XLA_EXPANDFIELD_DATE_PARSE_ERROR.getErrorMessage();
                                String errorMsg = String.format(errorTemplate, entry.getKey(), value);
                                logger.warn("FAH expand field date parse error: key={}, value={}", entry.getKey(), value);
                                throw new KDBizException(errorMsg);
                            }
                        } else if (value instanceof Long) {
                            // A Long is taken as epoch milliseconds.
                            date = new Date((Long) value);
                        } else {
                            // Any other value is cast to Date, so a null value is stored as null.
                            date = (Date) value;
                        }
                        if(date != null) {
                            try {
                                // Formatting and then parsing again drops the time of day, leaving
                                // midnight in the JVM default time zone.
                                date = sdf.parse(sdf.format(date));
                            } catch (ParseException e) {
                                String errorTemplate = GenerateXLAErrorCode.XLA_EXPANDFIELD_DATE_PARSE_ERROR.getErrorMessage();
                                String errorMsg = String.format(errorTemplate, entry.getKey(), value);
                                logger.warn("FAH expand field date format error: key={}, value={}", entry.getKey(), value);
                                throw new KDBizException(errorMsg);
                            }
                        }
                        result.put(voucherFieldKey, date);
                    } else {
                        // Values of all other property types are stored unchanged, with no
                        // conversion.
                        result.put(voucherFieldKey, value);
                    }
                }
            }
            if(!errors.isEmpty()){
                logger.warn("FAH expand field errors: {}", errors);
            }
            return result;
        }
        return result;
    }

    /**
     * Requests at most one primary key whose number property equals value. The org's base-data
     * filter is applied only when one exists, and the method returns null when nothing matches.
     */
    private static Object loadBasedataByNumber(Long orgId, Object value, BasedataProp baseProp) {
        String entityId = baseProp.getBaseEntityId();
        String numberProp = baseProp.getNumberProp();
        List<QFilter> filterList = new ArrayList<>(2);
        QFilter numberFilter = new QFilter(numberProp, "=", value);
        filterList.add(numberFilter);
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter(entityId, orgId);
        if (orgFilter != null) {
            filterList.add(orgFilter);
        }
        List<Object> id = QueryServiceHelper.queryPrimaryKeys(entityId, filterList.toArray(new QFilter[0]), numberProp, 1);
        return id.isEmpty() ? null : id.get(0);
    }

}
