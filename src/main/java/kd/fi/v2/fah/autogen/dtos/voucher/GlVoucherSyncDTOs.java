/*
 * Holds voucher rows for the t_gl_voucher table and exposes each column as a typed property. Every
 * property is read from and written to a shared parameter buffer that the base collection owns, at
 * the column position that GlVoucherSyncEnum gives for that column. The static dtoMeta,
 * getTableName and getEntityName bind the collection to that table, and the same enum supplies
 * both column positions and default row values. createViewDTO builds a second collection over the
 * storage that __getSqlParmaTableStorage returns, using the private constructor. The getters and
 * the metadata accessors are hidden from fastjson and Jackson serialization.
 */
package kd.fi.v2.fah.autogen.dtos.voucher;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.v2.fah.autogen.enums.voucher.GlVoucherSyncEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/**
 * 凭证本同步
 */
public class GlVoucherSyncDTOs extends AbstractBaseDTOCollection
{

	/**
	 * DTO元数据
	 */
	public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_gl_voucher", GlVoucherSyncEnum.class);

	/**
	 *  DTO集合
	 *  绑定本dto meta
	 */
	public GlVoucherSyncDTOs()
	{
		// Delegates fully to the base class; this class declares no instance fields, so all
		// per-instance state lives in AbstractBaseDTOCollection, and metadata is reached through
		// getDtoMeta rather than passed in.
		super();
	}
	
	/**
	 *  重载，设置初始化大小
	 */
	public GlVoucherSyncDTOs(int objectSize)
	{
		// objectSize goes to the base class unchanged; there is no range check here, so only the
		// superclass decides what zero or negative sizes do.
		super(objectSize);
	}
	
	/**
	 *  将sql参数表的内容映射到数据集合
	 * @param srcSqlParamStorage sql参数表table实例
	 */
	private GlVoucherSyncDTOs(IDataTableStorage srcSqlParamStorage)
	{
		// Private, so the only way to build a collection over an existing storage object is
		// createViewDTO; outside code creates collections only through the default or sized
		// constructors.
		super(srcSqlParamStorage);
	}

    /**
     * Overrides with the covariant return type GlVoucherSyncDTOs, so callers get the typed column
     * accessors without a cast.
     */
    @Override
    @JSONField(serialize = false)
    @JsonIgnore
	public GlVoucherSyncDTOs createViewDTO()
	{
		// The storage object returned by __getSqlParmaTableStorage on this instance is passed as
		// is; no copy is made here, so whatever sharing exists is decided by the base constructor.
		return new GlVoucherSyncDTOs(__getSqlParmaTableStorage());
	}

	/** 获取dto元数据 */
	@JSONField(serialize = false)
	@JsonIgnore
	public SimpleBaseDTOMeta getDtoMeta()
	{
		// Returns the static dtoMeta, so every instance reports the same metadata object; it is
		// built once, when the class loads, from "t_gl_voucher" and GlVoucherSyncEnum.
		return dtoMeta;
	}
  
  /** 与本dto相关的实体名称 */
  @JSONField(serialize = false)
  @JsonIgnore
  public String getEntityName()
  {
  	// The entity name and table name are separate literals that differ only by the t_ prefix;
  	// renaming one does not update the other.
  	return "gl_voucher";
  }
  
  /** 与本dto相关的实体表名 */
  @Override
  @JSONField(serialize = false)
  @JsonIgnore
  public String getTableName()
  {
  	// Must stay equal to the table name passed to buildDtoMeta for dtoMeta, because the two are
  	// hard-coded independently.
  	return "t_gl_voucher";
  }

  /** dto主键在数据缓冲行中的列号 */
  public int[] getPKColumn() {
  	// The key is the single buffer column at index 0; a new array is allocated on every call, so a
  	// caller that edits the result cannot change the key reported to later callers.
  	return new int[]{0};
  }

  @JSONField(serialize = false)
  @JsonIgnore
  protected Object[] createNewRowWithDefaultValue(){
	  // Row defaults come from the same enum that supplies the column indexes used below, so the
	  // slots of a new row line up with what the getters and setters read and write.
	  return GlVoucherSyncEnum.createNewRowWithDefaultValue();
  }

	// 基础属性
	/**
	 * 获取 Id
	 *
	 * @return Long
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getId(){
		// Every getter follows this pattern: take the enum constant's DB field index, read that
		// slot from the parameter buffer, then cast. An empty slot holding null yields null, but a
		// slot holding another type, for example an Integer in this Long column, throws
		// ClassCastException at the cast.
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.Id.getDBFieldIndex());
	}

	/**
	 * 设置 Id
	 *
	 */
	public void setId(Long _id){
		// Every setter writes its argument into the same slot its getter reads, with no null check
		// or validation here, so passing null simply stores null in that column.
		this._setParamBufferColumnValue(GlVoucherSyncEnum.Id.getDBFieldIndex(),_id);
	}
	/**
	 * 获取 number
	 *
	 * @return String
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public String getNumber(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.Number.getDBFieldIndex());
	}

	/**
	 * 设置 number
	 *
	 */
	public void setNumber(String _number){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.Number.getDBFieldIndex(),_number);
	}
	/**
	 * 获取 booktypeid
	 *
	 * @return Long
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getBookTypeId(){
		// Book type, book, organization, period and voucher type are each stored as a Long id;
		// nothing in this class checks that an id refers to an existing record.
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.BookTypeId.getDBFieldIndex());
	}

	/**
	 * 设置 booktypeid
	 *
	 */
	public void setBookTypeId(Long _bookTypeId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.BookTypeId.getDBFieldIndex(),_bookTypeId);
	}
	/**
	 * 获取 bookid
	 *
	 * @return Long
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getBookId(){
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.BookId.getDBFieldIndex());
	}

	/**
	 * 设置 bookid
	 *
	 */
	public void setBookId(Long _bookId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.BookId.getDBFieldIndex(),_bookId);
	}
	/**
	 * 获取 orgid
	 *
	 * @return Long
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getOrgId(){
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.OrgId.getDBFieldIndex());
	}

	/**
	 * 设置 orgid
	 *
	 */
	public void setOrgId(Long _orgId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.OrgId.getDBFieldIndex(),_orgId);
	}
	/**
	 * 获取 periodid
	 *
	 * @return Long
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getPeriodId(){
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.PeriodId.getDBFieldIndex());
	}

	/**
	 * 设置 periodid
	 *
	 */
	public void setPeriodId(Long _periodId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.PeriodId.getDBFieldIndex(),_periodId);
	}
	/**
	 * 获取 typeid
	 *
	 * @return Long
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getTypeId(){
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.TypeId.getDBFieldIndex());
	}

	/**
	 * 设置 typeid
	 *
	 */
	public void setTypeId(Long _typeId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.TypeId.getDBFieldIndex(),_typeId);
	}
	/**
	 * 获取 billstatus
	 *
	 * @return String
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public String getBillStatus(){
		// Status is held as free text rather than an enum, so the setter accepts any String; no
		// set of allowed codes is enforced here.
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.BillStatus.getDBFieldIndex());
	}

	/**
	 * 设置 billstatus
	 *
	 */
	public void setBillStatus(String _billStatus){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.BillStatus.getDBFieldIndex(),_billStatus);
	}
	/**
	 * 获取 description
	 *
	 * @return String
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public String getDescription(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.Description.getDBFieldIndex());
	}

	/**
	 * 设置 description
	 *
	 */
	public void setDescription(String _description){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.Description.getDBFieldIndex(),_description);
	}
	/**
	 * 获取 bizdate
	 *
	 * @return Date
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Date getBizDate(){
		// Dates come back as java.util.Date; a java.sql.Timestamp stored in the slot also passes
		// this cast, because it extends Date.
		return (Date) this._getParamBufferColumnValue(GlVoucherSyncEnum.BizDate.getDBFieldIndex());
	}

	/**
	 * 设置 bizdate
	 *
	 */
	public void setBizDate(Date _bizDate){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.BizDate.getDBFieldIndex(),_bizDate);
	}
	/**
	 * 获取 bookeddate
	 *
	 * @return Date
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Date getBookedDate(){
		return (Date) this._getParamBufferColumnValue(GlVoucherSyncEnum.BookedDate.getDBFieldIndex());
	}

	/**
	 * 设置 bookeddate
	 *
	 */
	public void setBookedDate(Date _bookedDate){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.BookedDate.getDBFieldIndex(),_bookedDate);
	}
	/**
	 * 获取 creatorid
	 *
	 * @return Long
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getCreatorId(){
		// User columns such as creator, auditor, poster, canceller, modifier, cashier and
		// submitter are Long ids, written independently of the matching time or date columns;
		// setting one never fills the other.
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.CreatorId.getDBFieldIndex());
	}

	/**
	 * 设置 creatorid
	 *
	 */
	public void setCreatorId(Long _creatorId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.CreatorId.getDBFieldIndex(),_creatorId);
	}
	/**
	 * 获取 createtime
	 *
	 * @return Date
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Date getCreateTime(){
		return (Date) this._getParamBufferColumnValue(GlVoucherSyncEnum.CreateTime.getDBFieldIndex());
	}

	/**
	 * 设置 createtime
	 *
	 */
	public void setCreateTime(Date _createTime){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.CreateTime.getDBFieldIndex(),_createTime);
	}
	/**
	 * 获取 auditorid
	 *
	 * @return Long
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getAuditorId(){
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.AuditorId.getDBFieldIndex());
	}

	/**
	 * 设置 auditorid
	 *
	 */
	public void setAuditorId(Long _auditorId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.AuditorId.getDBFieldIndex(),_auditorId);
	}
	/**
	 * 获取 posterid
	 *
	 * @return Long
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getPosterId(){
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.PosterId.getDBFieldIndex());
	}

	/**
	 * 设置 posterid
	 *
	 */
	public void setPosterId(Long _posterId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.PosterId.getDBFieldIndex(),_posterId);
	}
	/**
	 * 获取 cancellerid
	 *
	 * @return Long
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getCancellerId(){
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.CancellerId.getDBFieldIndex());
	}

	/**
	 * 设置 cancellerid
	 *
	 */
	public void setCancellerId(Long _cancellerId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.CancellerId.getDBFieldIndex(),_cancellerId);
	}
	/**
	 * 获取 modifierid
	 *
	 * @return Long
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getModifierId(){
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.ModifierId.getDBFieldIndex());
	}

	/**
	 * 设置 modifierid
	 *
	 */
	public void setModifierId(Long _modifierId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.ModifierId.getDBFieldIndex(),_modifierId);
	}
	/**
	 * 获取 modifytime
	 *
	 * @return Date
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Date getModifytime(){
		return (Date) this._getParamBufferColumnValue(GlVoucherSyncEnum.Modifytime.getDBFieldIndex());
	}

	/**
	 * 设置 modifytime
	 *
	 */
	public void setModifytime(Date _modifytime){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.Modifytime.getDBFieldIndex(),_modifytime);
	}
	/**
	 * 获取 cashierid
	 *
	 * @return Long
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Long getCashierId(){
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.CashierId.getDBFieldIndex());
	}

	/**
	 * 设置 cashierid
	 *
	 */
	public void setCashierId(Long _cashierId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.CashierId.getDBFieldIndex(),_cashierId);
	}
	/**
	 * 获取 auditdate
	 *
	 * @return Date
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public Date getAuditDate(){
		return (Date) this._getParamBufferColumnValue(GlVoucherSyncEnum.AuditDate.getDBFieldIndex());
	}

	/**
	 * 设置 auditdate
	 *
	 */
	public void setAuditDate(Date _auditDate){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.AuditDate.getDBFieldIndex(),_auditDate);
	}

	/**
	 * Flag columns such as this one are typed String, not Boolean, so callers must supply the
	 * column's text value; a Boolean argument does not compile against the setter.
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public String getIsCheck(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.IsCheck.getDBFieldIndex());
	}

	/**
	 * 设置 ischeck
	 *
	 */
	public void setIsCheck(String _ischeck){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.IsCheck.getDBFieldIndex(),_ischeck);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getHasReverse(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.HasReverse.getDBFieldIndex());
	}

	/**
	 * 设置 hasreverse
	 *
	 */
	public void setHasReverse(String _hasReverse){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.HasReverse.getDBFieldIndex(),_hasReverse);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getIsReverse(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.IsReverse.getDBFieldIndex());
	}

	/**
	 * 设置 isreverse
	 *
	 */
	public void setIsReverse(String _isreverse){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.IsReverse.getDBFieldIndex(),_isreverse);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getSourceType(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.SourceType.getDBFieldIndex());
	}

	/**
	 * 设置 sourcetype
	 *
	 */
	public void setSourceType(String _sourceType){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.SourceType.getDBFieldIndex(),_sourceType);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getSourceSys(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.SourceSys.getDBFieldIndex());
	}

	/**
	 * 设置 sourcesys
	 *
	 */
	public void setSourceSys(String _sourceSys){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.SourceSys.getDBFieldIndex(),_sourceSys);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Integer getAttachments(){
		// Integer column: a Long stored in this slot fails the cast, because the wrapper types
		// never convert into each other.
		return (Integer) this._getParamBufferColumnValue(GlVoucherSyncEnum.Attachments.getDBFieldIndex());
	}

	/**
	 * 设置 attachments
	 *
	 */
	public void setAttachments(Integer _attachments){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.Attachments.getDBFieldIndex(),_attachments);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getSourceBillType(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.SourceBillType.getDBFieldIndex());
	}

	/**
	 * 设置 sourcebilltype
	 *
	 */
	public void setSourceBillType(String _sourceBillType){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.SourceBillType.getDBFieldIndex(),_sourceBillType);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getSourceBillId(){
		// The source bill id is a Long and the source bill type is a String; they sit in separate
		// slots and no method here sets them together.
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.SourceBillId.getDBFieldIndex());
	}

	/**
	 * 设置 sourcebillid
	 *
	 */
	public void setSourceBillId(Long _sourceBillId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.SourceBillId.getDBFieldIndex(),_sourceBillId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getVdescription(){
		// Vdescription and Description use different enum indexes, so writing one leaves the other
		// unchanged.
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.Vdescription.getDBFieldIndex());
	}

	/**
	 * 设置 vdescription
	 *
	 */
	public void setVdescription(String _vdescription){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.Vdescription.getDBFieldIndex(),_vdescription);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public BigDecimal getDebitLocAmount(){
		// Amounts are BigDecimal and are stored exactly as given, with no rounding or scale
		// change. Debit and credit totals are separate columns, and nothing here checks that they
		// balance.
		return (BigDecimal) this._getParamBufferColumnValue(GlVoucherSyncEnum.DebitLocAmount.getDBFieldIndex());
	}

	/**
	 * 设置 debitlocamount
	 *
	 */
	public void setDebitLocAmount(BigDecimal _debitLocAmount){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.DebitLocAmount.getDBFieldIndex(),_debitLocAmount);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public BigDecimal getCreditLocAmount(){
		return (BigDecimal) this._getParamBufferColumnValue(GlVoucherSyncEnum.CreditLocAmount.getDBFieldIndex());
	}

	/**
	 * 设置 creditlocamount
	 *
	 */
	public void setCreditLocAmount(BigDecimal _creditLocAmount){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.CreditLocAmount.getDBFieldIndex(),_creditLocAmount);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getLocCurrency(){
		// The local currency is a Long id, not a currency code string.
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.LocCurrency.getDBFieldIndex());
	}

	/**
	 * 设置 loccurrency
	 *
	 */
	public void setLocCurrency(Long _locCurrency){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.LocCurrency.getDBFieldIndex(),_locCurrency);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getIsPost(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.IsPost.getDBFieldIndex());
	}

	/**
	 * 设置 ispost
	 *
	 */
	public void setIsPost(String _ispost){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.IsPost.getDBFieldIndex(),_ispost);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getSuppStatus(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.SuppStatus.getDBFieldIndex());
	}

	/**
	 * 设置 suppstatus
	 *
	 */
	public void setSuppStatus(String _suppStatus){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.SuppStatus.getDBFieldIndex(),_suppStatus);
	}
	/**
	 * The posting, supplementary, main and error statuses are independent String columns; updating
	 * one never changes another.
	 */
	@JSONField(serialize = false)
	@JsonIgnore
	public String getMainStatus(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.MainStatus.getDBFieldIndex());
	}

	/**
	 * 设置 mainstatus
	 *
	 */
	public void setMainStatus(String _mainStatus){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.MainStatus.getDBFieldIndex(),_mainStatus);
	}
	@JSONField(serialize = false)
	@JsonIgnore
	public String getAgainstType(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.AgainstType.getDBFieldIndex());
	}

	/**
	 * 设置 againsttype
	 *
	 */
	public void setAgainstType(String _againstType){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.AgainstType.getDBFieldIndex(),_againstType);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Date getPostTime(){
		// Post time is a Date column of its own, separate from the poster id and the IsPost flag,
		// so the three can disagree unless callers set them together.
		return (Date) this._getParamBufferColumnValue(GlVoucherSyncEnum.PostTime.getDBFieldIndex());
	}

	/**
	 * 设置 posttime
	 *
	 */
	public void setPostTime(Date _postTime){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.PostTime.getDBFieldIndex(),_postTime);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getErrorStatus(){
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.ErrorStatus.getDBFieldIndex());
	}

	/**
	 * 设置 errorstatus
	 *
	 */
	public void setErrorStatus(String _errorStatus){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.ErrorStatus.getDBFieldIndex(),_errorStatus);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getSubmitterId(){
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.SubmitterId.getDBFieldIndex());
	}

	/**
	 * 设置 submitterid
	 *
	 */
	public void setSubmitterId(Long _submitterId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.SubmitterId.getDBFieldIndex(),_submitterId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getErrorMsg(){
		// Error text is stored as given, with no length limit or trimming applied in this class.
		return (String) this._getParamBufferColumnValue(GlVoucherSyncEnum.ErrorMsg.getDBFieldIndex());
	}

	/**
	 * 设置 errormsg
	 *
	 */
	public void setErrorMsg(String _errorMsg){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.ErrorMsg.getDBFieldIndex(),_errorMsg);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getSourceTenantId(){
		// Last column accessor. Adding a column takes an enum constant that supplies its index and
		// default, plus a getter and setter pair here that casts to the matching Java type.
		return (Long) this._getParamBufferColumnValue(GlVoucherSyncEnum.SourceTenantId.getDBFieldIndex());
	}

	/**
	 * 设置 sourcetenantid
	 *
	 */
	public void setSourceTenantId(Long _sourceTenantId){
		this._setParamBufferColumnValue(GlVoucherSyncEnum.SourceTenantId.getDBFieldIndex(),_sourceTenantId);
	}
}
