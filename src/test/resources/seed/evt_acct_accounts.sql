-- Event generation whose accounting rule takes its accounts from a condition setting and a value
-- mapping (ids 83xxx): event rule 83001 on fah_demo_bill has an expense line (83011, LT-AA-EXP 83095)
-- and a payment line (83012, LT-AA-PAY 83096) of the entry amount in CNY (83120). Dispatch scheme
-- 83301 (no dispatch field) sends every entry to the rule. Accounting rule 83401 books both lines in
-- book 83501 (March 2026): the debit account (branch 83162) comes from the published ACCOUNT_RULE
-- condition setting CS-AA-DR (condition_acct.json; the test puts its id into value set 83172):
-- expense item Travel 6602, else pay mode CASH 6601, else 6603; the credit account (branch 83161)
-- comes from mapping group 83700 by org (mapping 83001 of org 83100): pay mode CASH 1001, CHEQUE
-- and CARD 1002.
-- Bills of org 83100: 83701 CASH (Office 100, Travel 50), 83702 CHEQUE (Office 80), 83703 CARD
-- (Travel 30).
delete from t_fah_task_fail_bills where fsrcbillid between 83701 and 83703;
delete from t_fah_ae_lines where fid in (select fid from t_fah_ae_headers where fsrc_billid between 83701 and 83703);
delete from t_fah_ae_headers where fsrc_billid between 83701 and 83703;
delete from t_fah_event_line where fid in (select fid from t_fah_event_header where fsrc_billid between 83701 and 83703);
delete from t_fah_event_line_tmp where fid in (select fid from t_fah_event_header where fsrc_billid between 83701 and 83703);
delete from t_fah_event_header where fsrc_billid between 83701 and 83703;
delete from t_fah_demo_bill_e where fid between 83701 and 83703;
delete from t_fah_demo_bill where fid between 83701 and 83703;
delete from t_fah_regbill_en where fid in (select fid from t_fah_regbill where fsrcbilltype = 'fah_demo_bill');
delete from t_fah_regbill where fsrcbilltype = 'fah_demo_bill';
delete from t_fah_bookdate_writeback where fbilltype = 'fah_demo_bill';
delete from t_fah_evt_disp_rule where fdispatchid = 83301;
delete from t_fah_evt_disp_suben where fid = 83331;
delete from t_fah_evt_disp_en where fdispatchid = 83301;
delete from t_fah_valmap_type_org where fmaptypeid in (83301, 83001);
delete from t_fah_evt_disp_scheme where fsourcebill = 'fah_demo_bill';
delete from t_fah_evtline_gen_rule where fid = 83001;
delete from t_fah_evt_gen_rule where fid = 83001;
delete from t_fah_dynextfld_valset_en where fid = 83171;
delete from t_fah_dynextfld_valset where fruleid in (83001, 83401);
delete from t_fah_dynextfld_valset where fruleid in (select fid from t_fah_mulconditions where fnumber = 'CS-AA-DR');
delete from t_fah_mulcondition_out where fid in (select fid from t_fah_mulconditions where fnumber = 'CS-AA-DR');
delete from t_fah_mulcondition_en where fid in (select fid from t_fah_mulconditions where fnumber = 'CS-AA-DR');
delete from t_fah_mulconditions where fnumber = 'CS-AA-DR';
delete from t_fah_flex_mapval where fmaptypeid = 83001;
delete from t_fah_flex_struc where fid = 83010;
delete from t_fah_valmap_struc where fid = 83010;
delete from t_fah_valmap_type where fid = 83001;
delete from t_fah_evt_acctline where facctruleid = 83401;
delete from t_fah_evt_acctpublicinfo where facctruleid = 83401;
delete from t_fah_evt_acctgroup where facctruleid = 83401;
delete from t_fah_evt_acctrule where fid = 83401;
delete from t_fah_evt_accountpurpose where fid = 83490;
delete from t_fah_evt_accountbookcfg where fid = 83490;
delete from t_bd_account where fid between 83601 and 83605;
delete from t_bd_accounttype where fid in (83611, 83612);
delete from t_bd_accounttable where fid = 83520;
delete from t_bd_period where fid = 83550;
delete from t_gl_vouchertype where fid = 83560;
delete from t_bd_currency where fid = 83120;
delete from t_sec_user where fid = 83570;
delete from t_bd_accountbooks where fid = 83501;
delete from t_bd_accountingsysbizorg where fid = 83300;
delete from t_bd_accountingsys where fid = 83300;
delete from t_fah_evt_linetype where fid in (83095, 83096);
delete from t_fah_biz_class where fid = 83090;
delete from t_fah_biz_type where fid = 83091;
delete from t_org_org where fid = 83100;
delete from t_meta_entityobject where fid = 'fah_demo_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
insert into t_org_org (fid, fnumber, fname) values (83100, 'ORG-AA', 'Account rule org');
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield, fwritebackplugin)
values (83201, '1', 'fah_demo_bill', 'ai', 'org', 'billstatus', ' ');
insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum)
values (83211, 83201, 1, 'C', 'bizdate', 'evtstatus');
insert into t_fah_bookdate_writeback (fid, fbilltype, fbookeddatefield, fformula, fenable)
values (83210, 'fah_demo_bill', 'bookeddate', 'bizdate', '1');

insert into t_fah_biz_class (fid, fnumber, fname, fenable) values (83090, 'BC-AA', 'Payments', '1');
insert into t_fah_biz_type (fid, fnumber, fname, fenable) values (83091, 'BT-AA', 'Payment', '1');
insert into t_fah_evt_linetype (fid, fnumber, fname, fenable) values (83095, 'LT-AA-EXP', 'Expense line', '1');
insert into t_fah_evt_linetype (fid, fnumber, fname, fenable) values (83096, 'LT-AA-PAY', 'Payment line', '1');
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fmasterid, fsourcebill, fsourceentry, fbizorg, fbizdate, fneedacct,
    fbookeddate, feventclassid, feventtypeid, fstatus, fenable, fissystem)
values (83001, 'ER83001', 'Payment rule', 83001, 'fah_demo_bill', 'detailentry', 'org', 'bizdate', '1',
    'bizdate', 83090, 83091, 'C', '1', '0');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, fneedskipzeroamt, famountid, famount,
    fcurrencyid, fcurrency)
values (83011, 83001, 1, 83095, '1', '1', 83101, 'amount', 83102, 'currency');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, fneedskipzeroamt, famountid, famount,
    fcurrencyid, fcurrency)
values (83012, 83001, 2, 83096, '1', '1', 83103, 'amount', 83104, 'currency');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype, fdynextfldcfgid)
values (83151, 83001, 83101, '2', '4', 'amount', 'fah_demo_bill', 1015);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fbilltype, fdynextfldcfgid)
values (83152, 83001, 83102, '1', '7', '{"dataType":"BaseProp","value":83120}', '83120', 'fah_demo_bill', 1016);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype, fdynextfldcfgid)
values (83153, 83001, 83103, '2', '4', 'amount', 'fah_demo_bill', 1015);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fbilltype, fdynextfldcfgid)
values (83154, 83001, 83104, '1', '7', '{"dataType":"BaseProp","value":83120}', '83120', 'fah_demo_bill', 1016);

insert into t_fah_evt_disp_scheme (fid, fnumber, fname, fmasterid, fsourcebill, fcreateorg, ffieldsetting, fenable, fstatus)
values (83301, 'DS83301', 'Demo bill dispatch', 83301, 'fah_demo_bill', 83100,
    '[{"zone":"detailentry","type":"1","enable":true,"fieldSettings":[]}]', '1', 'C');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, forgtype, fiscustom, ftargetbaseprop)
values (83302, 83301, 83100, '10', '0', 'fah_evt_dispatch_scheme');
insert into t_fah_evt_disp_en (fid, fnumber, fdispatchid, fvaluezone) values (83331, 'G1', 83301, 'detailentry');
insert into t_fah_evt_disp_suben (fentryid, fid, fseq, fevtgenruleid) values (83332, 83331, 1, 83001);
insert into t_fah_evt_disp_rule (fid, fdispatchid, forgid, fvaluezone, fdispgrp, fenable, fneedgenevt, feffectdate, fexpiredate,
    fserialnumber, fstatus)
values (83351, 83301, 83100, 'detailentry', 83331, '1', '1', '2000-01-01 00:00:00', '2999-12-31 00:00:00', 1, 'C');

insert into t_bd_accountingsys (fid, fnumber, fname) values (83300, 'SYS-AA', 'Account rule system');
insert into t_bd_accountingsysbizorg (fentryid, fid, fseq, fbizorgid, fbizacctorgid) values (83311, 83300, 1, 83100, 83100);
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, faccountingsysid, fbasecurrencyid, faccounttableid,
    fperiodtypeid, fexratetableid, fcurperiodid, fisbizunit, fenable)
values (83501, 'BOOK-AA', 83100, 83510, 83300, 83120, 83520, 83530, 83540, 83550, '1', '1');
insert into t_bd_currency (fid, fnumber, fname, famtprecision, fenable) values (83120, 'CNY', 'Yuan', 2, '1');
insert into t_bd_accounttable (fid, fnumber, fname) values (83520, 'AT-AA', 'Accounts');
insert into t_bd_accounttype (fid, fnumber, fname, faccounttype) values (83611, 'ASSET', 'Assets', '1');
insert into t_bd_accounttype (fid, fnumber, fname, faccounttype) values (83612, 'PL', 'Profit and loss', '4');
insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, forgid, flongnumber, faccounttypeid, fiscash, fstartdate, fenddate)
values (83601, '1001', 'Cash', 83520, 83601, 83100, '1001', 83611, '1', '2000-01-01 00:00:00', '2999-12-31 00:00:00');
insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, forgid, flongnumber, faccounttypeid, fstartdate, fenddate)
values (83602, '1002', 'Bank', 83520, 83602, 83100, '1002', 83611, '2000-01-01 00:00:00', '2999-12-31 00:00:00');
insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, forgid, flongnumber, faccounttypeid, fstartdate, fenddate)
values (83603, '6601', 'Office expenses', 83520, 83603, 83100, '6601', 83612, '2000-01-01 00:00:00', '2999-12-31 00:00:00');
insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, forgid, flongnumber, faccounttypeid, fstartdate, fenddate)
values (83604, '6602', 'Travel expenses', 83520, 83604, 83100, '6602', 83612, '2000-01-01 00:00:00', '2999-12-31 00:00:00');
insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, forgid, flongnumber, faccounttypeid, fstartdate, fenddate)
values (83605, '6603', 'Other expenses', 83520, 83605, 83100, '6603', 83612, '2000-01-01 00:00:00', '2999-12-31 00:00:00');
insert into t_bd_period (fid, fnumber, fname, ftypeid, fbegindate, fenddate) values (83550, '2026-03', 'March 2026', 83530, '2026-03-01 00:00:00', '2026-03-31 00:00:00');
insert into t_gl_vouchertype (fid, fnumber, fname) values (83560, 'JZ', 'Journal');
insert into t_sec_user (fid, fnumber, fname) values (83570, 'aa.user', 'Account rule user');
insert into t_fah_evt_accountpurpose (fid, fnumber, fname, fenable) values (83490, 'AP-AA', 'Main purpose', '1');
insert into t_fah_evt_accountbookcfg (fentryid, fid, fseq, faccountbookid) values (83491, 83490, 1, 83501);
insert into t_fah_evt_acctrule (fid, fnumber, fname, feventruleid, fenable, fissystem, fstatus)
values (83401, 'AR83401', 'Payment accounting', 83001, '1', '0', 'C');
insert into t_fah_evt_acctgroup (fid, facctruleid, fseq, facctpurposeid) values (83411, 83401, 1, 83490);
insert into t_fah_evt_acctpublicinfo (fid, facctruleid, facctgroupid, facctorgtype, fvouchertype, fcreator)
values (83421, 83401, 83411, '0', 83164, 83165);
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, feventlineruleid, fdc, faccount, famount, fcurrency,
    fexchangerate, fsummary)
values (83431, 83401, 83411, 1, 83011, '1', 83162, 83163, 83166, 83167, 83168);
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, feventlineruleid, fdc, faccount, famount, fcurrency,
    fexchangerate, fsummary)
values (83432, 83401, 83411, 2, 83012, '2', 83161, 83163, 83166, 83167, 83168);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fmappingtype, fmappinggroupid, fdynextfldcfgid)
values (83171, 83401, 83161, '4', '7', '1', 83700, 1001);
insert into t_fah_dynextfld_valset_en (fentryid, fid, fseq, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype, fmappingid,
    ftargetfieldseq, fmapinfieldnum)
values (83181, 83171, 1, '2', '0', 'paymode', 'fah_demo_bill', 83001, 0, 'paymode');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fdynextfldcfgid)
values (83172, 83401, 83162, '7', '7', '0', 1001);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fdynextfldcfgid)
values (83174, 83401, 83164, '1', '7', '{"dataType":"BaseProp","value":83560}', '83560', 1005);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fdynextfldcfgid)
values (83175, 83401, 83165, '1', '7', '{"dataType":"BaseProp","value":83570}', '83570', 1007);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (83176, 83401, 83166, '1', '7', '{"dataType":"BaseProp","value":83120}', '83120');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (83177, 83401, 83167, '1', '3', '{"dataType":"Decimal","value":"1"}', '1');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fdynextfldcfgid)
values (83178, 83401, 83168, '1', '0', '{"dataType":"String","value":"Payment"}', 'Payment', 1008);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (83173, 83401, 83163, '2', '4', 'amount', 'fah_demo_bill');

insert into t_fah_valmap_type (fid, fnumber, fname, forgid, fstrucid, fenable, fgroupid)
values (83001, 'MAP-AA-PAY', 'Pay mode accounts', 83100, 83010, '1', 83700);
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, fiscustom) values (83002, 83001, 83100, '0');
insert into t_fah_valmap_struc (fid, fnumber, fname, fenable) values (83010, 'STRUC-AA-PAY', 'Pay mode structure', '1');
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (83031, 83010, 0, 'paymode', 'Pay mode', '0', ' ', 0, 'fflexfield1', 1);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (83032, 83010, 0, 'account', 'Account', '12', 'bd_accountview', 83520, 'fflexfield2', 0);
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fhashcode, fenable, fflexfield1)
values (83021, 83001, 1, '1', 83100, 83100, 2888036154931047383, '1', 'CASH');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fenable, fflexfield2)
values (83022, 83001, 1, '0', 83100, 83100, '1', '1001');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fhashcode, fenable, fflexfield1)
values (83023, 83001, 2, '1', 83100, 83100, -7544237952476878093, '1', 'CHEQUE');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fenable, fflexfield2)
values (83024, 83001, 2, '0', 83100, 83100, '1', '1002');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fhashcode, fenable, fflexfield1)
values (83025, 83001, 3, '1', 83100, 83100, 3401210117511663552, '1', 'CARD');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fenable, fflexfield2)
values (83026, 83001, 3, '0', 83100, 83100, '1', '1002');

insert into t_fah_demo_bill (fid, fbillno, forgid, fbizdate, fbillstatus, fpaymode)
values (83701, 'AA-83701', 83100, '2026-03-10 00:00:00', 'C', 'CASH');
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (83711, 83701, 1, 'Office', 100);
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (83712, 83701, 2, 'Travel', 50);
insert into t_fah_demo_bill (fid, fbillno, forgid, fbizdate, fbillstatus, fpaymode)
values (83702, 'AA-83702', 83100, '2026-03-11 00:00:00', 'C', 'CHEQUE');
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (83721, 83702, 1, 'Office', 80);
insert into t_fah_demo_bill (fid, fbillno, forgid, fbizdate, fbillstatus, fpaymode)
values (83703, 'AA-83703', 83100, '2026-03-12 00:00:00', 'C', 'CARD');
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (83731, 83703, 1, 'Travel', 30);
