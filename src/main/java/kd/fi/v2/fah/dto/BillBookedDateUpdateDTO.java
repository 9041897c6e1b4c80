/*
 * Compiled pieces needed to write a booked date back to bills by a setting: the primary key field,
 * the select list, field positions, the formula value handler and the SQL executor of the update.
 */
package kd.fi.v2.fah.dto;

import kd.fi.v2.fah.getvaluehandle.simplevalue.FormulaGetValueHandle;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.util.FahBillBookedDateSqlExecutor;

/**
 * 按设置回写单据记账日期时所需的已编译信息: 主键字段、查询字段、字段位置、公式取值器和回写执行器
 */
public class BillBookedDateUpdateDTO {

    /**
     * Plain holder: every field starts null and is filled only through its setter; nothing here
     * validates or derives one field from another.
     */
    private String pkFieldNum;

    /**
     * Select list used to read the bills whose booked date is written back.
     */
    private String selector;

    /**
     * Field positions keyed by field name, used to find each field's value in a fetched row.
     */
    private BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfoMap;

    /**
     * Handler that computes the new booked date from the configured formula.
     */
    private FormulaGetValueHandle formulaGetValueHandle;

    /**
     * Executor that runs the SQL update writing the booked date back to the bills.
     */
    private FahBillBookedDateSqlExecutor billBookedDateSqlExecutor;

    public String getPkFieldNum() {
        return pkFieldNum;
    }

    public void setPkFieldNum(String pkFieldNum) {
        this.pkFieldNum = pkFieldNum;
    }

    public String getSelector() {
        return selector;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public BaseMutableArrayMapStorage<String, FieldAliasInfo> getFieldAliasInfoMap() {
        return fieldAliasInfoMap;
    }

    public void setFieldAliasInfoMap(BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfoMap) {
        this.fieldAliasInfoMap = fieldAliasInfoMap;
    }

    public FormulaGetValueHandle getFormulaGetValueHandle() {
        return formulaGetValueHandle;
    }

    public void setFormulaGetValueHandle(FormulaGetValueHandle formulaGetValueHandle) {
        this.formulaGetValueHandle = formulaGetValueHandle;
    }

    public FahBillBookedDateSqlExecutor getBillBookedDateSqlExecutor() {
        return billBookedDateSqlExecutor;
    }

    public void setBillBookedDateSqlExecutor(FahBillBookedDateSqlExecutor billBookedDateSqlExecutor) {
        this.billBookedDateSqlExecutor = billBookedDateSqlExecutor;
    }
}
