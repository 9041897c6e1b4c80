/*
 * Gives typed access to the columns of the t_fah_databasesystem table on top of
 * AbstractBaseDTOCollection. Every getter reads the value at the column index that the matching
 * FahDataBaseSystemEnum constant supplies and casts it to the declared type, and every setter
 * writes at that same index. The static dtoMeta, getTableName, getEntityName and getPKColumn
 * describe the table to the base class, and createNewRowWithDefaultValue supplies the contents of
 * a new row. createViewDTO builds a second collection over the storage object of this one through
 * the private constructor. Getters and the view factory are excluded from fastjson and Jackson
 * serialization, while the setters carry no such annotation.
 */
package kd.fi.v2.fah.autogen.dtos.vla;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.vla.FahDataBaseSystemEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

public class FahDataBaseSystemDTOs  extends AbstractBaseDTOCollection {

   /**
    * Built once when the class loads, from the same table literal that getTableName returns and
    * from the enum that lists the columns. All instances share it and getDtoMeta hands it out, so
    * a renamed table must be changed in both places.
    */
   public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_databasesystem", FahDataBaseSystemEnum.class);

   public FahDataBaseSystemDTOs() {
    //可直接new，但不建议使用;
   }

   /**
    * Forwards initSize unchanged to the base collection constructor.
    */
   public FahDataBaseSystemDTOs(int initSize ){
      super(initSize);
   }

   /**
    * Private, so the only way to reach it is createViewDTO, which passes in the storage returned
    * by __getSqlParmaTableStorage of an existing collection.
    */
   private FahDataBaseSystemDTOs(IDataTableStorage srcSqlParamStorage){
      super(srcSqlParamStorage);
   }

   /**
    * Both annotations mark the view factory as excluded from fastjson and Jackson serialization,
    * in line with the getters below.
    */
   @JSONField(
       serialize = false
   )
   @JsonIgnore
   @Override
   public FahDataBaseSystemDTOs createViewDTO() {
      // 创建一个关联到本对象仓储的视图对象
      return new FahDataBaseSystemDTOs(__getSqlParmaTableStorage());
   }

   @JSONField( serialize = false)
   @JsonIgnore
   public SimpleBaseDTOMeta getDtoMeta() {
     return dtoMeta;
   }

   @JSONField(serialize = false)
   @JsonIgnore
   public String getEntityName() {
     // The entity name is the table name without its t_ prefix. Both are separate literals, so
     // each must be edited on its own if either changes.
     return "fah_databasesystem";
   }

   @JSONField( serialize = false)
   @JsonIgnore
   @Override
   public String getTableName() {
     return "t_fah_databasesystem";
   }

   public int[] getPKColumn(){
      // Names column index 0 as the primary key with a literal rather than through a
      // FahDataBaseSystemEnum constant, so it holds only while the key column keeps that position.
      // A new array is built on each call, so a caller that changes it affects nobody else.
      return new int[]{0};
   }

   /**
    * 获取新建完成DTO的行数据内容,每列的数据必须与表元数据的列类型适配,如果列值允许为空,可以为null;
    */
   @JSONField( serialize = false)
   @JsonIgnore
   protected Object[] createNewRowWithDefaultValue(){
     // Delegates to the static method of FahDataBaseSystemEnum, so default values sit beside the
     // column definitions rather than in this class.
     return FahDataBaseSystemEnum.createNewRowWithDefaultValue();
   }

  /**
   * id
   * @return Long
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Long getId() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Long) _getParamBufferColumnValue(FahDataBaseSystemEnum.Id.getDBFieldIndex());
   }

  /**
   * id
   * @param _id Long
   */
   public void setId(Long _id) {
      // Each setter writes its argument at the column index taken from the enum, and the getter of
      // the same name reads that index back with a cast. Storing an object of another type there,
      // say an Integer where getId expects Long, makes the getter throw ClassCastException.
      _setParamBufferColumnValue(FahDataBaseSystemEnum.Id.getDBFieldIndex(), _id);
   }
  /**
   * 数据库编码
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getNumber() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahDataBaseSystemEnum.Number.getDBFieldIndex());
   }

  /**
   * 数据库编码
   * @param _number String
   */
   public void setNumber(String _number) {
      _setParamBufferColumnValue(FahDataBaseSystemEnum.Number.getDBFieldIndex(), _number);
   }
  /**
   * 数据库名称
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getName() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahDataBaseSystemEnum.Name.getDBFieldIndex());
   }

  /**
   * 数据库名称
   * @param _name String
   */
   public void setName(String _name) {
      _setParamBufferColumnValue(FahDataBaseSystemEnum.Name.getDBFieldIndex(), _name);
   }
  /**
   * 状态
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getStatus() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahDataBaseSystemEnum.Status.getDBFieldIndex());
   }

  /**
   * 状态
   * @param _status String
   */
   public void setStatus(String _status) {
      // Status, and the Enable and IsExternalSystem flags below, are typed as String rather than
      // Boolean, so whatever values mark them are set and compared as text.
      _setParamBufferColumnValue(FahDataBaseSystemEnum.Status.getDBFieldIndex(), _status);
   }
  /**
   * 创建人ID
   * @return Long
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Long getCreatorid() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Long) _getParamBufferColumnValue(FahDataBaseSystemEnum.Creatorid.getDBFieldIndex());
   }

  /**
   * 创建人ID
   * @param _creatorid Long
   */
   public void setCreatorid(Long _creatorid) {
      // Creatorid and ModifierId are Long wrappers. Assigning a getter result to a primitive long
      // unboxes it and throws NullPointerException when the stored value is null.
      _setParamBufferColumnValue(FahDataBaseSystemEnum.Creatorid.getDBFieldIndex(), _creatorid);
   }
  /**
   * 修改人ID
   * @return Long
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Long getModifierId() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Long) _getParamBufferColumnValue(FahDataBaseSystemEnum.ModifierId.getDBFieldIndex());
   }

  /**
   * 修改人ID
   * @param _modifierId Long
   */
   public void setModifierId(Long _modifierId) {
      _setParamBufferColumnValue(FahDataBaseSystemEnum.ModifierId.getDBFieldIndex(), _modifierId);
   }
  /**
   * 是否启用
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getEnable() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahDataBaseSystemEnum.Enable.getDBFieldIndex());
   }

  /**
   * 是否启用
   * @param _enable String
   */
   public void setEnable(String _enable) {
      _setParamBufferColumnValue(FahDataBaseSystemEnum.Enable.getDBFieldIndex(), _enable);
   }
  /**
   * 创建时间
   * @return Date
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Date getCreateTime() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Date) _getParamBufferColumnValue(FahDataBaseSystemEnum.CreateTime.getDBFieldIndex());
   }

  /**
   * 创建时间
   * @param _createTime Date
   */
   public void setCreateTime(Date _createTime) {
      // CreateTime and Modifytime are read back as java.util.Date, so a java.sql.Timestamp, being
      // a subclass, also passes the getter cast.
      _setParamBufferColumnValue(FahDataBaseSystemEnum.CreateTime.getDBFieldIndex(), _createTime);
   }
  /**
   * 修改时间
   * @return Date
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Date getModifytime() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Date) _getParamBufferColumnValue(FahDataBaseSystemEnum.Modifytime.getDBFieldIndex());
   }

  /**
   * 修改时间
   * @param _modifytime Date
   */
   public void setModifytime(Date _modifytime) {
      _setParamBufferColumnValue(FahDataBaseSystemEnum.Modifytime.getDBFieldIndex(), _modifytime);
   }
  /**
   * 主版本ID
   * @return Long
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Long getMasterId() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Long) _getParamBufferColumnValue(FahDataBaseSystemEnum.MasterId.getDBFieldIndex());
   }

  /**
   * 主版本ID
   * @param _masterId Long
   */
   public void setMasterId(Long _masterId) {
      _setParamBufferColumnValue(FahDataBaseSystemEnum.MasterId.getDBFieldIndex(), _masterId);
   }
  /**
   * 数据库ip
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getDBIp() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahDataBaseSystemEnum.DBIp.getDBFieldIndex());
   }

  /**
   * 数据库ip
   * @param _dbip String
   */
   public void setDBIp(String _dbip) {
      _setParamBufferColumnValue(FahDataBaseSystemEnum.DBIp.getDBFieldIndex(), _dbip);
   }
  /**
   * 数据库端口
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getDBPort() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahDataBaseSystemEnum.DBPort.getDBFieldIndex());
   }

  /**
   * 数据库端口
   * @param _dbport String
   */
   public void setDBPort(String _dbport) {
      // The port is typed String like the IP, so a numeric port must be turned into text before it
      // is set, for example 5432 as "5432".
      _setParamBufferColumnValue(FahDataBaseSystemEnum.DBPort.getDBFieldIndex(), _dbport);
   }
  /**
   * 数据库routekey
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getDBRouteKey() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahDataBaseSystemEnum.DBRouteKey.getDBFieldIndex());
   }

  /**
   * 数据库routekey
   * @param _dbrouteKey String
   */
   public void setDBRouteKey(String _dbrouteKey) {
      _setParamBufferColumnValue(FahDataBaseSystemEnum.DBRouteKey.getDBFieldIndex(), _dbrouteKey);
   }
  /**
   * 注册序号
   * @return Integer
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public Integer getRegSeq() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(Integer) _getParamBufferColumnValue(FahDataBaseSystemEnum.RegSeq.getDBFieldIndex());
   }

  /**
   * 注册序号
   * @param _regSeq Integer
   */
   public void setRegSeq(Integer _regSeq) {
      // RegSeq is the only Integer column here. Passing a Long does not compile, and the getter
      // cast is to Integer.
      _setParamBufferColumnValue(FahDataBaseSystemEnum.RegSeq.getDBFieldIndex(), _regSeq);
   }
  /**
   * 数据库类型
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getDBType() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahDataBaseSystemEnum.DBType.getDBFieldIndex());
   }

  /**
   * 数据库类型
   * @param _dbtype String
   */
   public void setDBType(String _dbtype) {
      _setParamBufferColumnValue(FahDataBaseSystemEnum.DBType.getDBFieldIndex(), _dbtype);
   }
  /**
   * 是否外部系统 
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getIsExternalSystem() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahDataBaseSystemEnum.IsExternalSystem.getDBFieldIndex());
   }

  /**
   * 是否外部系统 
   * @param _isexternalSystem String
   */
   public void setIsExternalSystem(String _isexternalSystem) {
      _setParamBufferColumnValue(FahDataBaseSystemEnum.IsExternalSystem.getDBFieldIndex(), _isexternalSystem);
   }
  /**
   * 启用用户反写
   * @return String
   */
   @JSONField( serialize = false)
   @JsonIgnore
   public String getEnableUJSync() {
      // 这里不能new Integer之类的原生值比较，不能自动拆装箱，需要调用其equals
      return(String) _getParamBufferColumnValue(FahDataBaseSystemEnum.EnableUJSync.getDBFieldIndex());
   }

  /**
   * 启用用户反写
   * @param _enableUJSync String
   */
   public void setEnableUJSync(String _enableUJSync) {
      // This is the last accessor pair. Adding a column means adding a new enum constant plus a
      // matching getter and setter that use its getDBFieldIndex.
      _setParamBufferColumnValue(FahDataBaseSystemEnum.EnableUJSync.getDBFieldIndex(), _enableUJSync);
   }

    
}
