/*
 * Lists the target fields a condition configuration covers, split into five code lists. Which
 * lists apply depends on the configuration's purpose, such as BILL_FIELD, ACCOUNT_RULE,
 * REVERSE_ADD_ASST or EVT_LINE_CONDITION, and that purpose is not held in this class. All lists
 * start null and have no defaults. Each list has a plain getter that may return null and a Safe
 * getter that returns an empty list instead, so loops over a list left unset can use the Safe
 * form.
 */
package kd.fi.v2.fah.dto.openapi.condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 目标字段清单（开放 API 专用）
 *
 * {@link #billFieldNumbers}           单据字段编码列表（BILL_FIELD 用途）。
 * {@link #targetFieldOptions}         目标字段枚举列表（ACCOUNT_RULE 用途，对应 FahTargetFieldEnum.number）。
 * {@link #asstActTypeNumbers}         核算维度类型编码列表（ACCOUNT_RULE / REVERSE_ADD_ASST 用途，如 ["AST_DEPT","AST_PROJECT"]）。
 * {@link #cashFlowAsstActTypeNumbers} 现金流量核算维度类型编码列表（ACCOUNT_RULE / REVERSE_ADD_ASST 用途）。
 * {@link #evtLineTypeNumbers}         事件行类型编码列表（EVT_LINE_CONDITION 用途，如 ["EVT_LINE_001"]）。
 */
@ApiModel
public class TargetFieldsPayload implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam(value = "单据字段编码列表（BILL_FIELD 用途）", example = "[\"expensetype\", \"remark\"]")
    private List<String> billFieldNumbers;

    /**
     * Values are codes matching FahTargetFieldEnum.number but are held as strings, so an unknown
     * code is not rejected here.
     */
    @ApiParam(value = "目标字段枚举列表（ACCOUNT_RULE 用途，对应 FahTargetFieldEnum.number）", example = "[\"ACCT_NUMBER\", \"CASH_ITEM\"]")
    private List<String> targetFieldOptions;

    @ApiParam(value = "核算维度类型编码列表（ACCOUNT_RULE / REVERSE_ADD_ASST 用途）", example = "[\"AST_DEPT\", \"AST_PROJECT\"]")
    private List<String> asstActTypeNumbers;

    /**
     * The example is an empty array, which is one way to send no cash flow dimensions; the Safe
     * getter returns an empty list both for that and for null.
     */
    @ApiParam(value = "现金流量核算维度类型编码列表（ACCOUNT_RULE / REVERSE_ADD_ASST 用途）", example = "[]")
    private List<String> cashFlowAsstActTypeNumbers;

    @ApiParam(value = "事件行类型编码列表（EVT_LINE_CONDITION 用途）", example = "[\"EVT_LINE_001\"]")
    private List<String> evtLineTypeNumbers;

    public TargetFieldsPayload() {
    }

    public List<String> getBillFieldNumbers() {
        return billFieldNumbers;
    }

    public void setBillFieldNumbers(List<String> billFieldNumbers) {
        this.billFieldNumbers = billFieldNumbers;
    }

    public List<String> getTargetFieldOptions() {
        return targetFieldOptions;
    }

    public void setTargetFieldOptions(List<String> targetFieldOptions) {
        this.targetFieldOptions = targetFieldOptions;
    }

    public List<String> getAsstActTypeNumbers() {
        return asstActTypeNumbers;
    }

    public void setAsstActTypeNumbers(List<String> asstActTypeNumbers) {
        this.asstActTypeNumbers = asstActTypeNumbers;
    }

    public List<String> getCashFlowAsstActTypeNumbers() {
        return cashFlowAsstActTypeNumbers;
    }

    public void setCashFlowAsstActTypeNumbers(List<String> cashFlowAsstActTypeNumbers) {
        this.cashFlowAsstActTypeNumbers = cashFlowAsstActTypeNumbers;
    }

    public List<String> getEvtLineTypeNumbers() {
        return evtLineTypeNumbers;
    }

    public void setEvtLineTypeNumbers(List<String> evtLineTypeNumbers) {
        this.evtLineTypeNumbers = evtLineTypeNumbers;
    }

    /**
     * 防御性访问：确保 billFieldNumbers 非 null
     */
    public List<String> getBillFieldNumbersSafe() {
        // A null field gives a new empty list that is not stored, so items added to it are
        // dropped; a set list is returned as the same object.
        return billFieldNumbers != null ? billFieldNumbers : new ArrayList<>();
    }

    /**
     * 防御性访问：确保 targetFieldOptions 非 null
     */
    public List<String> getTargetFieldOptionsSafe() {
        return targetFieldOptions != null ? targetFieldOptions : new ArrayList<>();
    }

    /**
     * 防御性访问：确保 asstActTypeNumbers 非 null
     */
    public List<String> getAsstActTypeNumbersSafe() {
        return asstActTypeNumbers != null ? asstActTypeNumbers : new ArrayList<>();
    }

    /**
     * 防御性访问：确保 cashFlowAsstActTypeNumbers 非 null
     */
    public List<String> getCashFlowAsstActTypeNumbersSafe() {
        return cashFlowAsstActTypeNumbers != null ? cashFlowAsstActTypeNumbers : new ArrayList<>();
    }

    /**
     * 防御性访问：确保 evtLineTypeNumbers 非 null
     */
    public List<String> getEvtLineTypeNumbersSafe() {
        // Same null rule as the other Safe getters: each call on a null field makes a fresh empty
        // list.
        return evtLineTypeNumbers != null ? evtLineTypeNumbers : new ArrayList<>();
    }
}
