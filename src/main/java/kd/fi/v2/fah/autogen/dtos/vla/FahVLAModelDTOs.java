/*
 * Gives typed access to the columns of the t_fah_vla_model table on top of
 * AbstractBaseDTOCollection, following the same pattern as FahDataBaseSystemDTOs. Each accessor
 * pair reads or writes the column index taken from a FahVLAModelEnum constant, and the getters
 * cast the stored object to their declared type. dtoMeta, getTableName, getEntityName and
 * getPKColumn describe the table to the base class, createNewRowWithDefaultValue fills a new row,
 * and createViewDTO wraps the storage of this collection in a second instance. Besides the id,
 * name, audit and status columns, it carries structure references, version numbers, task ids, sync
 * state, error text and script text.
 */
package kd.fi.v2.fah.autogen.dtos.vla;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.vla.FahVLAModelEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/**
 * Inherits _getParamBufferColumnValue, _setParamBufferColumnValue and __getSqlParmaTableStorage
 * from AbstractBaseDTOCollection. No instance fields are declared here, so every accessor depends
 * entirely on those inherited methods.
 */
public class FahVLAModelDTOs  extends AbstractBaseDTOCollection {

   /**
    * Shared static metadata built once at class load from the table literal and FahVLAModelEnum.
    * It must name the same table as getTableName.
    */
   public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_vla_model", FahVLAModelEnum.class);

   public FahVLAModelDTOs() {
    //可直接new，但不建议使用;
   }

   /**
    * Forwards initSize unchanged to the base constructor.
    */
   public FahVLAModelDTOs(int initSize ){
      super(initSize);
   }

   /**
    * Reached only through createViewDTO, which hands it the storage of an existing collection.
    * Because it is private, outside code cannot wrap an arbitrary storage object in this type.
    */
   private FahVLAModelDTOs(IDataTableStorage srcSqlParamStorage){
      super(srcSqlParamStorage);
   }

   /**
    * Excluded from fastjson and Jackson serialization, like every getter in this class.
    */
   @JSONField(
       serialize = false
   )
   @JsonIgnore
   @Override
   public FahVLAModelDTOs createViewDTO() {
      // 创建一个关联到本对象仓储的视图对象
      return new FahVLAModelDTOs(__getSqlParmaTableStorage());
   }

   @JSONField( serialize = false)
   @JsonIgnore
   public SimpleBaseDTOMeta getDtoMeta() {
     // Returns the static dtoMeta, so every instance reports the same metadata object.
     return dtoMeta;
   }

   @JSONField(serialize = false)
   @JsonIgnore
   public String getEntityName() {
     // The entity name is the table name minus the t_ prefix, and the two are kept as separate
     // literals.
     return "fah_vla_model";
   }

   @JSONField( serialize = false)
   @JsonIgnore
   @Override
   public String getTableName() {
     return "t_fah_vla_model";
   }

   public int[] getPKColumn(){
      // Column 0 is the key, given as a literal rather than through FahVLAModelEnum.Id. A fresh
      // array is returned on each call, so callers may change it freely.
      return new int[]{0};
   }

   /**
    * 获取新建完成DTO的行数据内容,每列的数据必须与表元数据的列类型适配,如果列值允许为空,可以为null;
    */
   @JSONField( serialize = false)
   @JsonIgnore
   protected Object[] createNewRowWithDefaultValue(){
     // Delegates to FahVLAModelEnum, so default column values are defined next to the column list.
     return FahVLAModelEnum.createNewRowWithDefaultValue();
   }

  /**
   * id
   * @return Long
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Long getId() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Long) _getParamBufferColumnValue(FahVLAModelEnum.Id.getDBFieldIndex());
   }

  /**
   * id
   * @param _id Long
   */
   public void setId(Long _id) {
      // The setter stores _id at the enum's column index, and getId casts that slot back to Long.
      // Any other type in that slot makes getId throw ClassCastException.
      _setParamBufferColumnValue(FahVLAModelEnum.Id.getDBFieldIndex(), _id);
   }
  /**
   * VLA模型编码
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getNumber() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.Number.getDBFieldIndex());
   }

  /**
   * VLA模型编码
   * @param _number String
   */
   public void setNumber(String _number) {
      _setParamBufferColumnValue(FahVLAModelEnum.Number.getDBFieldIndex(), _number);
   }
  /**
   * VLA模型名称
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getName() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.Name.getDBFieldIndex());
   }

  /**
   * VLA模型名称
   * @param _name String
   */
   public void setName(String _name) {
      // Number and Name are plain String columns. Their setters pass the value straight to the
      // base class, with no trimming or length check in this class.
      _setParamBufferColumnValue(FahVLAModelEnum.Name.getDBFieldIndex(), _name);
   }
  /**
   * 描述
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getDescription() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.Description.getDBFieldIndex());
   }

  /**
   * 描述
   * @param _description String
   */
   public void setDescription(String _description) {
      _setParamBufferColumnValue(FahVLAModelEnum.Description.getDBFieldIndex(), _description);
   }
  /**
   * 是否启用
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getEnable() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.Enable.getDBFieldIndex());
   }

  /**
   * 是否启用
   * @param _enable String
   */
   public void setEnable(String _enable) {
      // Enable is stored as a String rather than a Boolean, so callers compare its flag values as
      // text with equals.
      _setParamBufferColumnValue(FahVLAModelEnum.Enable.getDBFieldIndex(), _enable);
   }
  /**
   * 引用结构ID
   * @return Long
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Long getRefStructureId() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Long) _getParamBufferColumnValue(FahVLAModelEnum.RefStructureId.getDBFieldIndex());
   }

  /**
   * 引用结构ID
   * @param _refStructureId Long
   */
   public void setRefStructureId(Long _refStructureId) {
      _setParamBufferColumnValue(FahVLAModelEnum.RefStructureId.getDBFieldIndex(), _refStructureId);
   }
  /**
   * 引用结构版本号
   * @return Integer
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Integer getRefStructureVerNum() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Integer) _getParamBufferColumnValue(FahVLAModelEnum.RefStructureVerNum.getDBFieldIndex());
   }

  /**
   * 引用结构版本号
   * @param _refStructureVerNum Integer
   */
   public void setRefStructureVerNum(Integer _refStructureVerNum) {
      // RefStructureId and RefStructureVerNum are separate columns with no coupling in this class.
      // Setting one leaves the other unchanged, so a caller that switches the referenced structure
      // must update both.
      _setParamBufferColumnValue(FahVLAModelEnum.RefStructureVerNum.getDBFieldIndex(), _refStructureVerNum);
   }
  /**
   * 注册过程表
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getRegCKTable() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.RegCKTable.getDBFieldIndex());
   }

  /**
   * 注册过程表
   * @param _regCKTable String
   */
   public void setRegCKTable(String _regCKTable) {
      _setParamBufferColumnValue(FahVLAModelEnum.RegCKTable.getDBFieldIndex(), _regCKTable);
   }
  /**
   * 激活版本
   * @return Integer
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Integer getActiveVersion() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Integer) _getParamBufferColumnValue(FahVLAModelEnum.ActiveVersion.getDBFieldIndex());
   }

  /**
   * 激活版本
   * @param _activeVersion Integer
   */
   public void setActiveVersion(Integer _activeVersion) {
      // ActiveVersion is an Integer object, so reading a null value into an int unboxes it and
      // throws NullPointerException.
      _setParamBufferColumnValue(FahVLAModelEnum.ActiveVersion.getDBFieldIndex(), _activeVersion);
   }
  /**
   * 创建人
   * @return Long
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Long getCreatorid() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Long) _getParamBufferColumnValue(FahVLAModelEnum.Creatorid.getDBFieldIndex());
   }

  /**
   * 创建人
   * @param _creatorid Long
   */
   public void setCreatorid(Long _creatorid) {
      // Creatorid and ModifierId are Long wrappers, and a null result assigned to a primitive long
      // throws NullPointerException.
      _setParamBufferColumnValue(FahVLAModelEnum.Creatorid.getDBFieldIndex(), _creatorid);
   }
  /**
   * 创建时间
   * @return Date
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Date getCreateTime() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Date) _getParamBufferColumnValue(FahVLAModelEnum.CreateTime.getDBFieldIndex());
   }

  /**
   * 创建时间
   * @param _createTime Date
   */
   public void setCreateTime(Date _createTime) {
      // CreateTime and ModifyTime are cast to java.util.Date, so a java.sql.Timestamp, as a
      // subclass, also passes the getter cast.
      _setParamBufferColumnValue(FahVLAModelEnum.CreateTime.getDBFieldIndex(), _createTime);
   }
  /**
   * 修改人
   * @return Long
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Long getModifierId() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Long) _getParamBufferColumnValue(FahVLAModelEnum.ModifierId.getDBFieldIndex());
   }

  /**
   * 修改人
   * @param _modifierId Long
   */
   public void setModifierId(Long _modifierId) {
      _setParamBufferColumnValue(FahVLAModelEnum.ModifierId.getDBFieldIndex(), _modifierId);
   }
  /**
   * 修改时间
   * @return Date
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Date getModifyTime() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Date) _getParamBufferColumnValue(FahVLAModelEnum.ModifyTime.getDBFieldIndex());
   }

  /**
   * 修改时间
   * @param _modifyTime Date
   */
   public void setModifyTime(Date _modifyTime) {
      // The accessor is named getModifyTime here with a capital T, unlike getModifytime in
      // FahDataBaseSystemDTOs, so code that handles both collections cannot share one accessor
      // name.
      _setParamBufferColumnValue(FahVLAModelEnum.ModifyTime.getDBFieldIndex(), _modifyTime);
   }
  /**
   * 最近一次全表同步任务ID
   * @return Long
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Long getLastCDCGrpTaskId() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Long) _getParamBufferColumnValue(FahVLAModelEnum.LastCDCGrpTaskId.getDBFieldIndex());
   }

  /**
   * 最近一次全表同步任务ID
   * @param _lastCDCGrpTaskId Long
   */
   public void setLastCDCGrpTaskId(Long _lastCDCGrpTaskId) {
      // LastCDCGrpTaskId is a Long like the other id columns, and it changes only when a caller
      // invokes this setter. Nothing in this class updates it on its own.
      _setParamBufferColumnValue(FahVLAModelEnum.LastCDCGrpTaskId.getDBFieldIndex(), _lastCDCGrpTaskId);
   }
  /**
   * 状态
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getStatus() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.Status.getDBFieldIndex());
   }

  /**
   * 状态
   * @param _status String
   */
   public void setStatus(String _status) {
      // Status, LastReleaseStatus and LastDataSyncStatus are three independent String columns, and
      // setting one never touches the others.
      _setParamBufferColumnValue(FahVLAModelEnum.Status.getDBFieldIndex(), _status);
   }
  /**
   * 主版本ID
   * @return Long
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Long getMasterId() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Long) _getParamBufferColumnValue(FahVLAModelEnum.MasterId.getDBFieldIndex());
   }

  /**
   * 主版本ID
   * @param _masterId Long
   */
   public void setMasterId(Long _masterId) {
      // MasterId is a Long column set on its own, and this class does not derive it from Id.
      _setParamBufferColumnValue(FahVLAModelEnum.MasterId.getDBFieldIndex(), _masterId);
   }
  /**
   * 最近一次发布状态
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getLastReleaseStatus() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.LastReleaseStatus.getDBFieldIndex());
   }

  /**
   * 最近一次发布状态
   * @param _lastReleaseStatus String
   */
   public void setLastReleaseStatus(String _lastReleaseStatus) {
      _setParamBufferColumnValue(FahVLAModelEnum.LastReleaseStatus.getDBFieldIndex(), _lastReleaseStatus);
   }
  /**
   * 最近一次实时数据同步状态
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getLastDataSyncStatus() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.LastDataSyncStatus.getDBFieldIndex());
   }

  /**
   * 最近一次实时数据同步状态
   * @param _lastDataSyncStatus String
   */
   public void setLastDataSyncStatus(String _lastDataSyncStatus) {
      _setParamBufferColumnValue(FahVLAModelEnum.LastDataSyncStatus.getDBFieldIndex(), _lastDataSyncStatus);
   }
  /**
   * 最近错误信息
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getLastErrorMsg() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.LastErrorMsg.getDBFieldIndex());
   }

  /**
   * 最近错误信息
   * @param _lastErrorMsg String
   */
   public void setLastErrorMsg(String _lastErrorMsg) {
      // LastErrorMsg, DataSyncScripts and DataSumScripts hold arbitrary text as String, and
      // nothing in this class bounds their length.
      _setParamBufferColumnValue(FahVLAModelEnum.LastErrorMsg.getDBFieldIndex(), _lastErrorMsg);
   }
  /**
   * 实时任务生成脚本
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getDataSyncScripts() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.DataSyncScripts.getDBFieldIndex());
   }

  /**
   * 实时任务生成脚本
   * @param _dataSyncScripts String
   */
   public void setDataSyncScripts(String _dataSyncScripts) {
      _setParamBufferColumnValue(FahVLAModelEnum.DataSyncScripts.getDBFieldIndex(), _dataSyncScripts);
   }
  /**
   * 数据合并脚本
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getDataSumScripts() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.DataSumScripts.getDBFieldIndex());
   }

  /**
   * 数据合并脚本
   * @param _dataSumScripts String
   */
   public void setDataSumScripts(String _dataSumScripts) {
      _setParamBufferColumnValue(FahVLAModelEnum.DataSumScripts.getDBFieldIndex(), _dataSumScripts);
   }
  /**
   * 方案ID
   * @return Long
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Long getSchemeId() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Long) _getParamBufferColumnValue(FahVLAModelEnum.SchemeId.getDBFieldIndex());
   }

  /**
   * 方案ID
   * @param _schemeId Long
   */
   public void setSchemeId(Long _schemeId) {
      // SchemeId is a Long reference, and nothing here checks it against another row.
      _setParamBufferColumnValue(FahVLAModelEnum.SchemeId.getDBFieldIndex(), _schemeId);
   }
  /**
   * 创建来源系统
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getCreateSrcSys() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.CreateSrcSys.getDBFieldIndex());
   }

  /**
   * 创建来源系统
   * @param _createSrcSys String
   */
   public void setCreateSrcSys(String _createSrcSys) {
      // CreateSrcSys and RequiredBizPK are Strings, so a numeric business key must be passed as
      // text, for example 1001 as "1001".
      _setParamBufferColumnValue(FahVLAModelEnum.CreateSrcSys.getDBFieldIndex(), _createSrcSys);
   }
  /**
   * 关联业务系统记录主键
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getRequiredBizPK() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.RequiredBizPK.getDBFieldIndex());
   }

  /**
   * 关联业务系统记录主键
   * @param _requiredBizPK String
   */
   public void setRequiredBizPK(String _requiredBizPK) {
      _setParamBufferColumnValue(FahVLAModelEnum.RequiredBizPK.getDBFieldIndex(), _requiredBizPK);
   }
  /**
   * 数据初始同步（存量）是否完成
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getInitialSyncCompleted() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahVLAModelEnum.InitialSyncCompleted.getDBFieldIndex());
   }

  /**
   * 数据初始同步（存量）是否完成
   * @param _initialSyncCompleted String
   */
   public void setInitialSyncCompleted(String _initialSyncCompleted) {
      // InitialSyncCompleted is a String flag, not a Boolean, and like the other flags it is set
      // and compared as text. It is the last column accessor in this class.
      _setParamBufferColumnValue(FahVLAModelEnum.InitialSyncCompleted.getDBFieldIndex(), _initialSyncCompleted);
   }

    
}
