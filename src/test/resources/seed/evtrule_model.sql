-- Job "load an event rule as a model and write it back": event rule 36001 on the demo bill with two
-- lines (the first with amount, currency, condition and a second amount, one relation row and two
-- dimension rows of combination 36096), its value sets, a change-history backup number 2, and
-- accounting rule 36401 whose one line points at line 36011.
-- The rule, its accounting rule and the copies made of them (numbers ER36001_n, AR36401_n) go first.
delete from t_fah_evtline_dimgrp_cfg where fentryid in (select fentryid from t_fah_evtline_gen_rule
    where fid in (select fid from t_fah_evt_gen_rule where fnumber like 'ER36001%'));
delete from t_fah_evtline_relation where fentryid in (select fentryid from t_fah_evtline_gen_rule
    where fid in (select fid from t_fah_evt_gen_rule where fnumber like 'ER36001%'));
delete from t_fah_evtline_gen_rule where fid in (select fid from t_fah_evt_gen_rule where fnumber like 'ER36001%');
delete from t_fah_dynextfld_valset where fruleid in (select fid from t_fah_evt_gen_rule where fnumber like 'ER36001%');
delete from t_fah_evt_gen_rule where fnumber like 'ER36001%';
delete from t_fah_rule_change_his where fruleid = 36001;
delete from t_fah_evt_acctline where facctruleid in (select fid from t_fah_evt_acctrule where fnumber like 'AR36401%');
delete from t_fah_evt_acctpublicinfo where facctruleid in (select fid from t_fah_evt_acctrule where fnumber like 'AR36401%');
delete from t_fah_evt_acctgroup where facctruleid in (select fid from t_fah_evt_acctrule where fnumber like 'AR36401%');
delete from t_fah_dynextfld_valset where fruleid in (select fid from t_fah_evt_acctrule where fnumber like 'AR36401%');
delete from t_fah_evt_acctrule where fnumber like 'AR36401%';
delete from t_meta_entityobject where fid = 'fah_demo_bill';
delete from t_fah_evt_linetype where fid in (36095, 36097);
delete from t_fah_dimgrp_type where fid = 36096;
delete from t_sec_user where fid = 36099;
delete from t_fah_evt_accountpurpose where fid = 36490;
delete from t_fah_biz_class where fid = 36090;
delete from t_fah_biz_type where fid = 36091;

insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
insert into t_fah_evt_linetype (fid, fnumber, fname, fenable) values (36095, 'LT-PAY', 'Payment line', '1');
insert into t_fah_evt_linetype (fid, fnumber, fname, fenable) values (36097, 'LT-FEE', 'Fee line', '1');
insert into t_fah_dimgrp_type (fid, fnumber, fname) values (36096, 'DG-PAY', 'Payment dimensions');
insert into t_sec_user (fid, fnumber, fname) values (36099, 'demo.user', 'Demo user');
insert into t_fah_evt_accountpurpose (fid, fnumber, fname, fenable) values (36490, 'AP-MAIN', 'Main purpose', '1');
insert into t_fah_biz_class (fid, fnumber, fname) values (36090, 'EC-PAY', 'Payments');
insert into t_fah_biz_type (fid, fnumber, fname) values (36091, 'ET-PAY', 'Supplier payment');
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fmasterid, fsourcebill, fsourceentry, fbizorg, fbizdate, fneedacct,
    fbookeddate, feventclassid, feventtypeid, fstatus, fenable, fissystem, fcreatorid, fevtheadnote)
values (36001, 'ER36001', 'Demo pay rule', 36001, 'fah_demo_bill', 'detailentry', 'org', 'bizdate', '1',
    'bizdate', 36090, 36091, 'C', '1', '0', 36099, 'pay head');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, fneedskipzeroamt, famountid, famount,
    fcurrencyid, fcurrency, famountid1, famount1, fconditionid, fdimgrptypeid)
values (36011, 36001, 1, 36095, '1', '1', 36101, 'amount', 36102, 'currency', 36104, 'amount', 36103, 36096);
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, fneedskipzeroamt, famountid, famount)
values (36012, 36001, 2, 36097, '0', '0', 36106, 'amount');
insert into t_fah_evtline_relation (fdetailid, fentryid, fseq, frelevtruleid, frelbilltype, frelationtype, frelationdetails)
values (36021, 36011, 0, 36002, 'fah_demo_bill', '1', 'billno=billno');
insert into t_fah_evtline_dimgrp_cfg (fdetailid, fentryid, fseq, fdiminnerid, fsyspresetcfgid, fcustomcfgid)
values (36031, 36011, 0, 1, 36105, 0);
insert into t_fah_evtline_dimgrp_cfg (fdetailid, fentryid, fseq, fdiminnerid, fsyspresetcfgid, fcustomcfgid)
values (36032, 36011, 1, 2, 0, 36107);

insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (36201, 36001, 36101, '2', '4', 'detailentry.amount', 'fah_demo_bill');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fbilltype)
values (36202, 36001, 36102, '1', '7', 'CNY', 'CNY', 'fah_demo_bill');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (36203, 36001, 36103, '7', '6', 'paymode', 'fah_demo_bill');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (36204, 36001, 36104, '2', '4', 'detailentry.amount', 'fah_demo_bill');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (36205, 36001, 36105, '2', '7', 'org', 'fah_demo_bill');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (36206, 36001, 36106, '2', '4', 'detailentry.amount', 'fah_demo_bill');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (36207, 36001, 36107, '2', '0', 'detailentry.expenseitem', 'fah_demo_bill');
insert into t_fah_rule_change_his (fid, fruletype, fruleid, fbackupseqno) values (36301, 'fah_evt_gen_rule', 36001, 2);
insert into t_fah_evt_acctrule (fid, fnumber, fname, feventruleid, fenable, fissystem, fstatus)
values (36401, 'AR36401', 'Demo pay acct rule', 36001, '1', '0', 'C');
insert into t_fah_evt_acctgroup (fid, facctruleid, fseq, facctpurposeid) values (36411, 36401, 1, 36490);
insert into t_fah_evt_acctpublicinfo (fid, facctruleid, facctgroupid, fvouchertype, facctorgtype)
values (36421, 36401, 36411, 36502, '1');
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, feventlineruleid, fdc, faccount, famount)
values (36431, 36401, 36411, 1, 36011, 'D', 36501, 36503);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (36511, 36401, 36501, '1', '7', '1002', '1002');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (36512, 36401, 36502, '1', '7', 'JZ', 'JZ');
