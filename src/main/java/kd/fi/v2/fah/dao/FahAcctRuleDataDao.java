/*
 * Stateless static queries that read accounting rule data. They fetch one rule header, its
 * public-info groups and its lines, each filtered by the caller's QFilters. The selectors alias
 * reference fields to flat column names, so callers read for example "eventrule" or "acctgroup"
 * instead of dotted paths.
 */
package kd.fi.v2.fah.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FahAcctRuleDataDao {

  public static DynamicObject querySingleAcctRuleHead(QFilter[] filter) {
    // The "sourcebill" column is the id of the event rule's group, not a bill field.
    String selector =
        "id,number,name,status,enable,eventrule.id eventrule,eventrule.sourceentry sourceentry,creator.id creator,modifier.id modifier,createtime,modifytime,eventrule.group.id sourcebill";
    // queryOne returns one matching header row, so the filter should identify a single rule.
    DynamicObject acctRuleHead = QueryServiceHelper.queryOne("fah_acctrule", selector, filter);
    return acctRuleHead;
  }

  public static DynamicObjectCollection queryAcctPurpGroup(QFilter[] filter) {
    String selector =
        "id,acctgroup.acctpurpose.id acctpurpose,acctgroup.id acctgroup,acctorg,acctbook,acctdate,acctperiod,vouchertype, creator,bizdate,attachment,acctrule.id acctrule,groupmergerule.id groupmergerule,referenceinformation,extendfield,acctorgtype,acctorgmapping";
    DynamicObjectCollection acctPurpGroup = QueryServiceHelper.query("fah_evt_acctpublicinfo", selector,
        filter);
    return acctPurpGroup;
  }

  public static DynamicObjectCollection queryAcctRuleLineData(QFilter[] filter) {
    String selector =
        "id,acctgroup.acctpurpose.id acctpurpose,acctgroup.acctpurpose.isprofitcenter isprofitcenter,acctgroup.id acctgroup,dseq,eventlineruleid,acctdirection,amount,account,assgrp,summary,cashflowitem,quantity,measurement,unitprice,acctrule.id acctrule,biznumber,expiredate,currency,exchangerate,cashflowsupitem,cashflowitemassgrp,isneedmerge,amountreverse,entrydcreverse,comassist,extendfield,ebizdate";
    // Lines are sorted by dseq ascending so callers receive them in their configured order.
    DynamicObjectCollection acctRuleLineData = QueryServiceHelper.query("fah_evt_acctline", selector, filter,
        "dseq asc");
    return acctRuleLineData;
  }

}
