/*
 * Stores and reads business data models (event categories), one head row per version with its
 * field groups and fields in child tables. It loads a version, finds latest, draft or published
 * versions by number, saves a version as a draft by rewriting its groups and fields, publishes a
 * version after validation, and deletes versions; writes run in a transaction.
 */
package kd.fi.v2.fah.dao.datamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.StatusEnum;
import kd.fi.v2.fah.models.modeling.impl.DataModelCfg;
import kd.fi.v2.fah.models.modeling.impl.DataModelFieldCfg;
import kd.fi.v2.fah.models.modeling.impl.DataModelFieldCollection;
import kd.fi.v2.fah.util.ExtDataModelUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * 业务数据模型(事件类别)的存取
 */
public class DataModelDaoImpl {

    /**
     * 由模型发布生成的事件单据实体编号的前缀
     */
    static final String Event_Entity_Prefix = "fah_e_";

    /**
     * Only static members; the class is never instantiated.
     */
    private DataModelDaoImpl() {
    }

    /**
     * 模型编号对应的事件单据标识, 如 abc 得到 fah_e_abc
     */
    public static String getTableName(String modelNumber) {
        // modelNumber is not checked, so null gives "fah_e_null".
        return Event_Entity_Prefix + modelNumber;
    }

    /**
     * 模型编号对应的事件单据元数据编号, 与 getTableName 相同
     */
    public static String getMetaEntityNumber(String modelNumber) {
        return getTableName(modelNumber);
    }

    /**
     * 外部数据模型实体, 每个版本一行(t_fah_ext_datamodel)
     */
    private static final String ENTITY = "fah_ext_datamodel";

    /**
     * Writes go straight to this table by SQL, while reads go through ENTITY. The column names
     * used here and the entity's properties must therefore stay in step.
     */
    private static final String HEAD_TABLE = "t_fah_ext_datamodel";

    /**
     * 字段分组(t_fah_ext_datamodel_grp)与字段(t_fah_ext_datamodel_fld), 以 fid 关联模型版本
     */
    private static final String GROUP_TABLE = "t_fah_ext_datamodel_grp";

    private static final String FIELD_TABLE = "t_fah_ext_datamodel_fld";

    /**
     * Head properties read by loadFromDBById; group.id and group.number come from the referenced
     * group.
     */
    private static final String HEAD_SELECT = "id,number,name,description,status,enable,latestversion,appversion,masterid,versionnum,group.id,group.number";

    /**
     * 按id读出模型版本: key 为模型配置(含字段分组与字段), value 为模型头; 不存在时两者都为 null
     */
    public static PairTuple<DataModelCfg, DynamicObject> loadFromDBById(Long id) {
        // A null id skips the query. Both a null id and an id without a head row give the pair
        // (null, null).
        DynamicObject head = null == id ? null : QueryServiceHelper.queryOne(ENTITY, HEAD_SELECT,
                new QFilter[]{new QFilter("id", "=", id)});
        if (null == head) {
            return new PairTuple<>(null, null);
        }
        DataModelCfg cfg = new DataModelCfg();
        cfg.setId(head.getLong("id"));
        cfg.setNumber(head.getString("number"));
        cfg.setName(head.getString("name"));
        cfg.setMultiLangName(new LocaleString(head.getString("name")));
        cfg.setDescription(head.getString("description"));
        cfg.setStatus(head.getString("status"));
        // enable is stored as the text "1" or "0".
        cfg.setEnable("1".equals(head.getString("enable")));
        String appVersion = head.getString("appversion");
        // A blank or non-numeric stored value falls back to the OLD_APP code. For example, " 3"
        // gives 3, while "" or "v2" give OLD_APP.
        cfg.setAppVersion(StringUtils.isEmpty(appVersion) || !StringUtils.isNumeric(appVersion.trim())
                ? AppVersionEnum.OLD_APP.getCode() : Integer.parseInt(appVersion.trim()));
        cfg.setMasterId(head.getLong("masterid"));
        cfg.setVersionNum(head.getInt("versionnum"));
        long groupId = head.getLong("group.id");
        // A group id of 0 means "no group" and becomes null; save writes null back as 0.
        cfg.setGroup(groupId == 0L ? null : groupId);
        cfg.setGroupNumber(StringUtils.isEmpty(head.getString("group.number")) ? null : head.getString("group.number"));

        // Insertion order follows fseq, so the config receives its groups in stored order.
        Map<Long, DataModelFieldCollection> groups = new LinkedHashMap<>();
        try (DataSet rows = DB.queryDataSet(DataModelDaoImpl.class.getName(), FAHCommonConstant.AI,
                "select fentryid,fseq,fnumber,fname from " + GROUP_TABLE + " where fid = ? order by fseq", new Object[]{id})) {
            for (Row row : rows) {
                DataModelFieldCollection group = new DataModelFieldCollection();
                group.setId(row.getLong("fentryid"));
                group.setSeq(row.getInteger("fseq"));
                group.setNumber(row.getString("fnumber"));
                group.setName(row.getString("fname"));
                groups.put(group.getId(), group);
            }
        }
        // Fields are bucketed by their group entry id. A field whose fentryid matches no group row
        // is never attached.
        Map<Long, List<DataModelFieldCfg>> groupFields = new HashMap<>(groups.size());
        try (DataSet rows = DB.queryDataSet(DataModelDaoImpl.class.getName(), FAHCommonConstant.AI,
                "select fdetailid,fentryid,fseq,fnumber,fname,fapifield,fdatatype,fenable,frequired,frequiredcond,"
                        + "frefbaseprop,frefassistprop,fprops from " + FIELD_TABLE + " where fid = ? order by fentryid,fseq",
                new Object[]{id})) {
            for (Row row : rows) {
                DataModelFieldCfg field = new DataModelFieldCfg(row.getLong("fdetailid"), row.getString("fnumber"), row.getString("fname"));
                field.setMultiLangName(new LocaleString(row.getString("fname")));
                field.setSeq(row.getInteger("fseq"));
                field.setApifield(trimToNull(row.getString("fapifield")));
                field.setDataType(DataValueTypeEnum.getEnum(trimToNull(row.getString("fdatatype"))));
                field.setEnable("1".equals(row.getString("fenable")));
                field.setRequired("1".equals(row.getString("frequired")));
                field.setRequiredCondition(trimToNull(row.getString("frequiredcond")));
                field.setRefBaseProp(trimToNull(row.getString("frefbaseprop")));
                Long refAssistProp = row.getLong("frefassistprop");
                // Both null and 0 mean "no assist property", matching save, which writes null as
                // 0.
                field.setRefAssistProp(null == refAssistProp || 0L == refAssistProp ? null : refAssistProp);
                String props = trimToNull(row.getString("fprops"));
                if (null != props) {
                    // fprops holds a JSON object; a blank value leaves the field's props unset.
                    field.setProps(FahSerializeHelper.fromJsonString(props, LinkedHashMap.class));
                }
                groupFields.computeIfAbsent(row.getLong("fentryid"), k -> new ArrayList<>()).add(field);
            }
        }
        for (DataModelFieldCollection group : groups.values()) {
            // A group with no fields gets an empty list.
            group.addAll(groupFields.getOrDefault(group.getId(), Collections.emptyList()));
        }
        cfg.addAll(groups.values());
        return new PairTuple<>(cfg, head);
    }

    /**
     * 按编码取模型的最新版本(latestversion 为 1)的id、编码、名称、主id及版本号; 没有时返回 null
     */
    public static DynamicObject queryDataModelByNumberCommon(String number) {
        // latestversion is text; publish sets "1" on the published version and "0" on the others
        // under the same master.
        return QueryServiceHelper.queryOne(ENTITY, "id,number,name,masterid,versionnum,status",
                new QFilter[]{new QFilter("number", "=", number), new QFilter("latestversion", "=", "1")});
    }

    /**
     * 按编码取未发布的草稿版本(状态不是已发布)的id; 没有时返回 null
     */
    public static DynamicObject queryUnpublishedRecordByNumber(String number) {
        // Any status other than published counts as a draft here.
        return QueryServiceHelper.queryOne(ENTITY, "id,number,masterid",
                new QFilter[]{new QFilter("number", "=", number), new QFilter("status", "!=", StatusEnum.PUBLISHED.getCode())});
    }

    /**
     * 按编码取最新的已发布版本的id、主id及版本号; 没有时返回 null
     */
    public static DynamicObject getLatestPublishedVersion(String number) {
        // save resets a re-saved published version to the saved status without clearing
        // flatestversion. In that case this query finds nothing, while
        // queryDataModelByNumberCommon still returns the row.
        return QueryServiceHelper.queryOne(ENTITY, "id,number,masterid,versionnum",
                new QFilter[]{new QFilter("number", "=", number), new QFilter("status", "=", StatusEnum.PUBLISHED.getCode()),
                        new QFilter("latestversion", "=", "1")});
    }

    /**
     * 读出模型版本的模型头
     */
    public static DynamicObject loadSingleDataModelById(Long id) {
        // Loads the full entity with all properties, unlike the query methods above, which return
        // only selected fields.
        return BusinessDataServiceHelper.loadSingle(id, ENTITY);
    }

    /**
     * 删除模型版本及其字段分组、字段
     */
    public static void deleteModelAndGroupEntryInfo(long id) {
        // Fields and groups are deleted before the head, all inside one transaction.
        try (TXHandle h = TX.required()) {
            DB.update(FAHCommonConstant.AI, "delete from " + FIELD_TABLE + " where fid = ?", new Object[]{id});
            DB.update(FAHCommonConstant.AI, "delete from " + GROUP_TABLE + " where fid = ?", new Object[]{id});
            DB.update(FAHCommonConstant.AI, "delete from " + HEAD_TABLE + " where fid = ?", new Object[]{id});
        }
    }

    /**
     * 迁入已发布过的模型时, 在其主id下先存一条暂存状态的新版本模型头(字段随后由 save 写入)
     *
     * @return 新版本的id
     */
    public static long saveNewDataModelForImport(DataModelCfg cfg) {
        // When the config has no master id, the new version becomes its own master. The head is
        // inserted as saved, not latest, with version 0.
        long id = DB.genLongId(HEAD_TABLE);
        insertHead(id, cfg, null == cfg.getMasterId() || 0L == cfg.getMasterId() ? id : cfg.getMasterId());
        return id;
    }

    /**
     * 保存模型版本(暂存状态): id 为空时新增一个版本(主id为空时取本版本id), 否则覆盖该版本的模型头并重写其
     * 字段分组与字段. 保存后模型的 id、masterId 为库中的值.
     *
     * @return 模型版本id
     */
    public static Long save(DataModelCfg cfg) {
        try (TXHandle h = TX.required()) {
          try {
            Long id = cfg.getId();
            // There are three cases. With no id, a new id is generated and the head inserted. With
            // an id that has no row, the head is inserted under that id. Otherwise the existing
            // head is updated.
            if (null == id || 0L == id || !QueryServiceHelper.exists(ENTITY, id)) {
                id = null == id || 0L == id ? DB.genLongId(HEAD_TABLE) : id;
                insertHead(id, cfg, null == cfg.getMasterId() || 0L == cfg.getMasterId() ? id : cfg.getMasterId());
            } else {
                // The master id defaults to the version's own id.
                long masterId = null == cfg.getMasterId() || 0L == cfg.getMasterId() ? id : cfg.getMasterId();
                // The update resets the status to saved but leaves flatestversion and fversionnum
                // unchanged.
                DB.update(FAHCommonConstant.AI, "update " + HEAD_TABLE + " set fnumber = ?, fname = ?, fdescription = ?,"
                                + " fgroupid = ?, fstatus = ?, fenable = ?, fappversion = ?, fmasterid = ?,"
                                + " fmodifierid = ?, fmodifytime = ? where fid = ?",
                        new Object[]{cfg.getNumber(), nvl(cfg.getName()), nvl(cfg.getDescription()),
                                null == cfg.getGroup() ? 0L : cfg.getGroup(), StatusEnum.SAVED.getCode(),
                                cfg.getEnable() ? "1" : "0", String.valueOf(appVersionOf(cfg)), masterId,
                                RequestContext.get().getCurrUserId(), new Date(), id});
            }
            // Groups and fields are fully rewritten. Old rows are removed and the new rows get
            // fresh ids, so ids held from an earlier load become stale.
            DB.update(FAHCommonConstant.AI, "delete from " + FIELD_TABLE + " where fid = ?", new Object[]{id});
            DB.update(FAHCommonConstant.AI, "delete from " + GROUP_TABLE + " where fid = ?", new Object[]{id});
            List<Object[]> groupRows = new ArrayList<>(cfg.size());
            List<Object[]> fieldRows = new ArrayList<>(16);
            // Sequence numbers restart at 0: once per model for groups and once per group for
            // fields. Stored order therefore follows collection order, not the configs' earlier
            // seq values.
            int groupSeq = 0;
            for (DataModelFieldCollection group : cfg.getCollections()) {
                long groupId = DB.genLongId(GROUP_TABLE);
                group.setId(groupId);
                groupRows.add(new Object[]{groupId, id, groupSeq++, group.getNumber(), nvl(group.getName())});
                int fieldSeq = 0;
                for (DataModelFieldCfg field : group.getCollections()) {
                    long fieldId = DB.genLongId(FIELD_TABLE);
                    field.setId(fieldId);
                    // A field without a data type is stored with the String code. Empty props are
                    // stored as null, which loading treats as "no props".
                    fieldRows.add(new Object[]{fieldId, id, groupId, fieldSeq++, field.getNumber(), nvl(field.getName()),
                            nvl(field.getApifield()), null == field.getDataType() ? DataValueTypeEnum.String.getCode() : field.getDataType().getCode(),
                            field.getEnable() ? "1" : "0", field.isRequired() ? "1" : "0", field.getRequiredCondition(),
                            nvl(field.getRefBaseProp()), null == field.getRefAssistProp() ? 0L : field.getRefAssistProp(),
                            field.getProps().isEmpty() ? null : FahSerializeHelper.toJsonString(field.getProps())});
                }
            }
            // Empty batches are skipped, so a model without groups or fields keeps only its head
            // row.
            if (!groupRows.isEmpty()) {
                DB.executeBatch(FAHCommonConstant.AI, "insert into " + GROUP_TABLE
                        + " (fentryid, fid, fseq, fnumber, fname) values (?, ?, ?, ?, ?)", groupRows);
            }
            if (!fieldRows.isEmpty()) {
                DB.executeBatch(FAHCommonConstant.AI, "insert into " + FIELD_TABLE
                        + " (fdetailid, fid, fentryid, fseq, fnumber, fname, fapifield, fdatatype, fenable, frequired,"
                        + " frequiredcond, frefbaseprop, frefassistprop, fprops) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", fieldRows);
            }
            cfg.setId(id);
            // The master id is read back so the config matches the stored value. For a new version
            // without a master, it equals the new id.
            DynamicObject head = QueryServiceHelper.queryOne(ENTITY, "masterid", new QFilter[]{new QFilter("id", "=", id)});
            cfg.setMasterId(head.getLong("masterid"));
            return id;
          } catch (RuntimeException | Error e) {
            // Any failure marks the transaction for rollback before rethrowing, so the head,
            // groups and fields are not left half written.
            h.markRollback();
            throw e;
          }
        }
    }

    /**
     * 发布模型版本: 校验不通过时不发布, 返回 {模型编码: 错误信息列表}; 通过时该版本成为已发布的最新版本
     * (版本号为同一主id下的最大版本号加1), 同一主id的其他版本不再是最新版本.
     *
     * @return 发布成功时为 null
     */
    public static Object publish(DynamicObject model) {
        long id = model.getLong("id");
        // Validation runs on the stored version; only the id is taken from the passed object.
        DataModelCfg cfg = loadFromDBById(id).getKey();
        if (null == cfg) {
            // A missing version returns a String, invalid data returns a Map and success returns
            // null, so callers must check which kind they got.
            return String.format("Data model %s does not exist.", id);
        }
        List<String> errors = ExtDataModelUtils.validateCanSave(cfg);
        if (!errors.isEmpty()) {
            Map<String, List<String>> result = new HashMap<>(1);
            result.put(cfg.getNumber(), errors);
            return result;
        }
        // The master id defaults to the version's own id, the same rule save uses.
        long masterId = null == cfg.getMasterId() || 0L == cfg.getMasterId() ? id : cfg.getMasterId();
        try (TXHandle h = TX.required()) {
            // The maximum covers every version under the master, this one included. With published
            // versions 1 and 2 and a draft at 0, publishing the draft gives 3; republishing
            // version 2 itself also gives 3.
            Integer maxVersion = DB.query(FAHCommonConstant.AI, "select max(fversionnum) from " + HEAD_TABLE + " where fmasterid = ?",
                    new Object[]{masterId}, rs -> rs.next() ? rs.getInt(1) : 0);
            // Every other version under the master stops being the latest before this one is
            // marked latest.
            DB.update(FAHCommonConstant.AI, "update " + HEAD_TABLE + " set flatestversion = '0' where fmasterid = ? and fid <> ?",
                    new Object[]{masterId, id});
            DB.update(FAHCommonConstant.AI, "update " + HEAD_TABLE + " set fstatus = ?, flatestversion = '1', fmasterid = ?,"
                            + " fversionnum = ?, fmodifierid = ?, fmodifytime = ? where fid = ?",
                    new Object[]{StatusEnum.PUBLISHED.getCode(), masterId, (null == maxVersion ? 0 : maxVersion) + 1,
                            RequestContext.get().getCurrUserId(), new Date(), id});
        }
        return null;
    }

    private static void insertHead(long id, DataModelCfg cfg, long masterId) {
        // The creator and the modifier get the same user and time.
        Date now = new Date();
        long userId = RequestContext.get().getCurrUserId();
        // New heads start as saved drafts that are not latest, with version 0; only publish
        // changes these values.
        DB.update(FAHCommonConstant.AI, "insert into " + HEAD_TABLE + " (fid, fnumber, fname, fdescription, fgroupid, fstatus,"
                        + " fenable, flatestversion, fappversion, fmasterid, fversionnum, fcreatorid, fcreatetime, fmodifierid,"
                        + " fmodifytime) values (?, ?, ?, ?, ?, ?, ?, '0', ?, ?, 0, ?, ?, ?, ?)",
                new Object[]{id, cfg.getNumber(), nvl(cfg.getName()), nvl(cfg.getDescription()),
                        null == cfg.getGroup() ? 0L : cfg.getGroup(), StatusEnum.SAVED.getCode(), cfg.getEnable() ? "1" : "0",
                        String.valueOf(appVersionOf(cfg)), masterId, userId, now, userId, now});
    }

    private static int appVersionOf(DataModelCfg cfg) {
        // A null app version is saved as the current last version. Loading, by contrast, falls
        // back to OLD_APP for a blank stored value.
        return null == cfg.getAppVersion() ? AppVersionEnum.getCurrentLastVersion().getCode() : cfg.getAppVersion();
    }

    private static String nvl(String text) {
        // Null or empty text is stored as a single space. A name saved empty is therefore read
        // back as " ", not null.
        return StringUtils.isEmpty(text) ? " " : text;
    }

    private static String trimToNull(String text) {
        // Returns the trimmed text, or null for null or blank text, so padding and blank values
        // never reach the config.
        return null == text || text.trim().isEmpty() ? null : text.trim();
    }
}
