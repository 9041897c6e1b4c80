-- Event generation whose rule lines carry a generation condition (ids 82xxx): event rule 82001 on
-- fah_demo_bill has an expense line (82011, line type LT-LC-EXP 82095) and a payment line (82012,
-- LT-LC-PAY 82096) of the entry amount in CNY (82120); line 82013 (LT-LC-FEE 82097) is disabled. The
-- lines' conditions are added by the test: a published event-line condition setting that targets
-- LT-LC-EXP and LT-LC-PAY (condition_lines.json), its value set naming the page field
-- fah_evt_gen_rule.entry_condition. Dispatch scheme 82301 (no dispatch field) sends every entry to
-- the rule; accounting rule 82401 books both lines in book 82501 (March 2026): expenses 82602
-- debit, cash 82601 credit.
-- Bills of org 82100: 82701 CASH (100, 50), 82702 CHEQUE (80), 82703 BANK (30), 82704 no pay mode
-- (20), 82705 empty pay mode (10).
delete from t_fah_task_fail_bills where fsrcbillid between 82701 and 82705;
delete from t_fah_dynextfld_valset where fruleid in (select fid from t_fah_mulconditions where fnumber = 'CS-LC-LINES');
delete from t_fah_mulcondition_out where fid in (select fid from t_fah_mulconditions where fnumber = 'CS-LC-LINES');
delete from t_fah_mulcondition_en where fid in (select fid from t_fah_mulconditions where fnumber = 'CS-LC-LINES');
delete from t_fah_mulconditions where fnumber = 'CS-LC-LINES';
delete from t_fah_ae_lines where fid in (select fid from t_fah_ae_headers where fsrc_billid between 82701 and 82705);
delete from t_fah_ae_headers where fsrc_billid between 82701 and 82705;
delete from t_fah_event_line where fid in (select fid from t_fah_event_header where fsrc_billid between 82701 and 82705);
delete from t_fah_event_line_tmp where fid in (select fid from t_fah_event_header where fsrc_billid between 82701 and 82705);
delete from t_fah_event_header where fsrc_billid between 82701 and 82705;
delete from t_fah_demo_bill_e where fid between 82701 and 82705;
delete from t_fah_demo_bill where fid between 82701 and 82705;
delete from t_fah_regbill_en where fid in (select fid from t_fah_regbill where fsrcbilltype = 'fah_demo_bill');
delete from t_fah_regbill where fsrcbilltype = 'fah_demo_bill';
delete from t_fah_bookdate_writeback where fbilltype = 'fah_demo_bill';
delete from t_fah_evt_disp_rule where fdispatchid = 82301;
delete from t_fah_evt_disp_suben where fid = 82331;
delete from t_fah_evt_disp_en where fdispatchid = 82301;
delete from t_fah_valmap_type_org where fmaptypeid = 82301;
delete from t_fah_evt_disp_scheme where fsourcebill = 'fah_demo_bill';
delete from t_fah_evtline_gen_rule where fid = 82001;
delete from t_fah_evt_gen_rule where fid = 82001;
delete from t_fah_dynextfld_valset where fruleid in (82001, 82401);
delete from t_fah_evt_acctline where facctruleid = 82401;
delete from t_fah_evt_acctpublicinfo where facctruleid = 82401;
delete from t_fah_evt_acctgroup where facctruleid = 82401;
delete from t_fah_evt_acctrule where fid = 82401;
delete from t_fah_evt_accountpurpose where fid = 82490;
delete from t_fah_evt_accountbookcfg where fid = 82490;
delete from t_bd_account where fid in (82601, 82602);
delete from t_bd_accounttype where fid in (82611, 82612);
delete from t_bd_accounttable where fid = 82520;
delete from t_bd_period where fid = 82550;
delete from t_gl_vouchertype where fid = 82560;
delete from t_bd_currency where fid = 82120;
delete from t_sec_user where fid = 82570;
delete from t_bd_accountbooks where fid = 82501;
delete from t_bd_accountingsysbizorg where fid = 82300;
delete from t_bd_accountingsys where fid = 82300;
delete from t_fah_evt_linetype where fid in (82095, 82096, 82097);
delete from t_fah_biz_class where fid = 82090;
delete from t_fah_biz_type where fid = 82091;
delete from t_org_org where fid = 82100;
delete from t_meta_entityobject where fid = 'fah_demo_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
insert into t_org_org (fid, fnumber, fname) values (82100, 'ORG-LC', 'Line condition org');
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield, fwritebackplugin)
values (82201, '1', 'fah_demo_bill', 'ai', 'org', 'billstatus', ' ');
insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum)
values (82211, 82201, 1, 'C', 'bizdate', 'evtstatus');
insert into t_fah_bookdate_writeback (fid, fbilltype, fbookeddatefield, fformula, fenable)
values (82210, 'fah_demo_bill', 'bookeddate', 'bizdate', '1');

insert into t_fah_biz_class (fid, fnumber, fname, fenable) values (82090, 'BC-LC', 'Payments', '1');
insert into t_fah_biz_type (fid, fnumber, fname, fenable) values (82091, 'BT-LC', 'Payment', '1');
insert into t_fah_evt_linetype (fid, fnumber, fname, fenable) values (82095, 'LT-LC-EXP', 'Expense line', '1');
insert into t_fah_evt_linetype (fid, fnumber, fname, fenable) values (82096, 'LT-LC-PAY', 'Payment line', '1');
insert into t_fah_evt_linetype (fid, fnumber, fname, fenable) values (82097, 'LT-LC-FEE', 'Fee line', '1');
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fmasterid, fsourcebill, fsourceentry, fbizorg, fbizdate, fneedacct,
    fbookeddate, feventclassid, feventtypeid, fstatus, fenable, fissystem)
values (82001, 'ER82001', 'Conditional payment rule', 82001, 'fah_demo_bill', 'detailentry', 'org', 'bizdate', '1',
    'bizdate', 82090, 82091, 'C', '1', '0');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, fneedskipzeroamt, famountid, famount,
    fcurrencyid, fcurrency)
values (82011, 82001, 1, 82095, '1', '1', 82101, 'amount', 82102, 'currency');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, fneedskipzeroamt, famountid, famount,
    fcurrencyid, fcurrency)
values (82012, 82001, 2, 82096, '1', '1', 82103, 'amount', 82104, 'currency');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, fneedskipzeroamt, famountid, famount,
    fcurrencyid, fcurrency)
values (82013, 82001, 3, 82097, '0', '1', 82105, 'amount', 82106, 'currency');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype, fdynextfldcfgid)
values (82151, 82001, 82101, '2', '4', 'amount', 'fah_demo_bill', 1015);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fbilltype, fdynextfldcfgid)
values (82152, 82001, 82102, '1', '7', '{"dataType":"BaseProp","value":82120}', '82120', 'fah_demo_bill', 1016);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype, fdynextfldcfgid)
values (82153, 82001, 82103, '2', '4', 'amount', 'fah_demo_bill', 1015);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fbilltype, fdynextfldcfgid)
values (82154, 82001, 82104, '1', '7', '{"dataType":"BaseProp","value":82120}', '82120', 'fah_demo_bill', 1016);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype, fdynextfldcfgid)
values (82155, 82001, 82105, '2', '4', 'amount', 'fah_demo_bill', 1015);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fbilltype, fdynextfldcfgid)
values (82156, 82001, 82106, '1', '7', '{"dataType":"BaseProp","value":82120}', '82120', 'fah_demo_bill', 1016);

insert into t_fah_evt_disp_scheme (fid, fnumber, fname, fmasterid, fsourcebill, fcreateorg, ffieldsetting, fenable, fstatus)
values (82301, 'DS82301', 'Demo bill dispatch', 82301, 'fah_demo_bill', 82100,
    '[{"zone":"detailentry","type":"1","enable":true,"fieldSettings":[]}]', '1', 'C');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, forgtype, fiscustom, ftargetbaseprop)
values (82302, 82301, 82100, '10', '0', 'fah_evt_dispatch_scheme');
insert into t_fah_evt_disp_en (fid, fnumber, fdispatchid, fvaluezone) values (82331, 'G1', 82301, 'detailentry');
insert into t_fah_evt_disp_suben (fentryid, fid, fseq, fevtgenruleid) values (82332, 82331, 1, 82001);
insert into t_fah_evt_disp_rule (fid, fdispatchid, forgid, fvaluezone, fdispgrp, fenable, fneedgenevt, feffectdate, fexpiredate,
    fserialnumber, fstatus)
values (82351, 82301, 82100, 'detailentry', 82331, '1', '1', '2000-01-01 00:00:00', '2999-12-31 00:00:00', 1, 'C');

insert into t_bd_accountingsys (fid, fnumber, fname) values (82300, 'SYS-LC', 'Line condition system');
insert into t_bd_accountingsysbizorg (fentryid, fid, fseq, fbizorgid, fbizacctorgid) values (82311, 82300, 1, 82100, 82100);
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, faccountingsysid, fbasecurrencyid, faccounttableid,
    fperiodtypeid, fexratetableid, fcurperiodid, fisbizunit, fenable)
values (82501, 'BOOK-LC', 82100, 82510, 82300, 82120, 82520, 82530, 82540, 82550, '1', '1');
insert into t_bd_currency (fid, fnumber, fname, famtprecision, fenable) values (82120, 'CNY', 'Yuan', 2, '1');
insert into t_bd_accounttable (fid, fnumber, fname) values (82520, 'AT-LC', 'Accounts');
insert into t_bd_accounttype (fid, fnumber, fname, faccounttype) values (82611, 'ASSET', 'Assets', '1');
insert into t_bd_accounttype (fid, fnumber, fname, faccounttype) values (82612, 'PL', 'Profit and loss', '4');
insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, forgid, flongnumber, faccounttypeid, fiscash, fstartdate, fenddate)
values (82601, '1001', 'Cash', 82520, 82601, 82100, '1001', 82611, '1', '2000-01-01 00:00:00', '2999-12-31 00:00:00');
insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, forgid, flongnumber, faccounttypeid, fstartdate, fenddate)
values (82602, '6601', 'Expenses', 82520, 82602, 82100, '6601', 82612, '2000-01-01 00:00:00', '2999-12-31 00:00:00');
insert into t_bd_period (fid, fnumber, fname, ftypeid, fbegindate, fenddate) values (82550, '2026-03', 'March 2026', 82530, '2026-03-01 00:00:00', '2026-03-31 00:00:00');
insert into t_gl_vouchertype (fid, fnumber, fname) values (82560, 'JZ', 'Journal');
insert into t_sec_user (fid, fnumber, fname) values (82570, 'lc.user', 'Line condition user');
insert into t_fah_evt_accountpurpose (fid, fnumber, fname, fenable) values (82490, 'AP-LC', 'Main purpose', '1');
insert into t_fah_evt_accountbookcfg (fentryid, fid, fseq, faccountbookid) values (82491, 82490, 1, 82501);
insert into t_fah_evt_acctrule (fid, fnumber, fname, feventruleid, fenable, fissystem, fstatus)
values (82401, 'AR82401', 'Conditional payment accounting', 82001, '1', '0', 'C');
insert into t_fah_evt_acctgroup (fid, facctruleid, fseq, facctpurposeid) values (82411, 82401, 1, 82490);
insert into t_fah_evt_acctpublicinfo (fid, facctruleid, facctgroupid, facctorgtype, fvouchertype, fcreator)
values (82421, 82401, 82411, '0', 82164, 82165);
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, feventlineruleid, fdc, faccount, famount, fcurrency,
    fexchangerate, fsummary)
values (82431, 82401, 82411, 1, 82011, '1', 82162, 82163, 82166, 82167, 82168);
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, feventlineruleid, fdc, faccount, famount, fcurrency,
    fexchangerate, fsummary)
values (82432, 82401, 82411, 2, 82012, '2', 82161, 82163, 82166, 82167, 82168);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fdynextfldcfgid)
values (82171, 82401, 82161, '1', '7', '{"dataType":"BaseProp","value":82601}', '82601', 1001);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fdynextfldcfgid)
values (82172, 82401, 82162, '1', '7', '{"dataType":"BaseProp","value":82602}', '82602', 1001);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fdynextfldcfgid)
values (82174, 82401, 82164, '1', '7', '{"dataType":"BaseProp","value":82560}', '82560', 1005);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fdynextfldcfgid)
values (82175, 82401, 82165, '1', '7', '{"dataType":"BaseProp","value":82570}', '82570', 1007);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (82176, 82401, 82166, '1', '7', '{"dataType":"BaseProp","value":82120}', '82120');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (82177, 82401, 82167, '1', '3', '{"dataType":"Decimal","value":"1"}', '1');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fdynextfldcfgid)
values (82178, 82401, 82168, '1', '0', '{"dataType":"String","value":"Payment"}', 'Payment', 1008);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (82173, 82401, 82163, '2', '4', 'amount', 'fah_demo_bill');

insert into t_fah_demo_bill (fid, fbillno, forgid, fbizdate, fbillstatus, fpaymode)
values (82701, 'LC-82701', 82100, '2026-03-10 00:00:00', 'C', 'CASH');
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (82711, 82701, 1, 'Office', 100);
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (82712, 82701, 2, 'Travel', 50);
insert into t_fah_demo_bill (fid, fbillno, forgid, fbizdate, fbillstatus, fpaymode)
values (82702, 'LC-82702', 82100, '2026-03-11 00:00:00', 'C', 'CHEQUE');
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (82721, 82702, 1, 'Office', 80);
insert into t_fah_demo_bill (fid, fbillno, forgid, fbizdate, fbillstatus, fpaymode)
values (82703, 'LC-82703', 82100, '2026-03-12 00:00:00', 'C', 'BANK');
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (82731, 82703, 1, 'Office', 30);
insert into t_fah_demo_bill (fid, fbillno, forgid, fbizdate, fbillstatus, fpaymode)
values (82704, 'LC-82704', 82100, '2026-03-12 00:00:00', 'C', null);
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (82741, 82704, 1, 'Office', 20);
insert into t_fah_demo_bill (fid, fbillno, forgid, fbizdate, fbillstatus, fpaymode)
values (82705, 'LC-82705', 82100, '2026-03-13 00:00:00', 'C', '');
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (82751, 82705, 1, 'Office', 10);
