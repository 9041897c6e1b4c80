-- Job "generate events and XLA entries for a bill type": the demo bill fah_demo_bill is registered
-- (61201: org field org, audited status C, event status field evtstatus) with a booked-date
-- write-back (61210: bookeddate = bizdate). Dispatch scheme 61301 of org 61100 sends the entries of
-- bills paying CASH to rule group 61331, i.e. event rule 61001: per entry one event with an expense
-- line (61011) and a payment line (61012) of the entry amount in currency 61120. Accounting rule
-- 61401 books them for purpose 61490 in book 61501 of org 61100 (period March 2026, voucher type
-- 61560, creator 61570): expenses 61602 debit, cash 61601 credit.
-- The expense line carries the business dimensions of combination 61080: the bill's org (61081,
-- flex field f6101) and the line currency (61082, flex field f6102).
-- Bills: 61701 (CASH, entries of 100 and 50) gets two events with an XLA entry each; 61702 (BANK)
-- matches no rule of the scheme and is recorded as failed with that reason; 61703 (org 61101) is
-- not audited. 61704 (org 61102) falls under scheme 61303, which has no zones and so no rule, and
-- fails with that reason.
-- Reusable: after a CREATE_EVENT request on these bills, t_fah_ae_headers/_lines hold the two
-- entries of bill 61701 (status 4, voucher status 0), ready to be merged and pushed.
delete from t_fah_evt_tracker where fsrc_billtype = 'fah_demo_bill' and fsrc_billid between 61701 and 61704;
delete from t_ai_daptracker where fbilltype = 'fah_demo_bill' and fsourcebillid between 61701 and 61704;
delete from t_fah_ae_lines where fid in (select fid from t_fah_ae_headers where fsrc_billtype = 'fah_demo_bill' and fsrc_billid between 61701 and 61704);
delete from t_fah_ae_headers where fsrc_billtype = 'fah_demo_bill' and fsrc_billid between 61701 and 61704;
delete from t_fah_event_line where fid in (select fid from t_fah_event_header where fsrc_billtype = 'fah_demo_bill' and fsrc_billid between 61701 and 61704);
delete from t_fah_event_header where fsrc_billtype = 'fah_demo_bill' and fsrc_billid between 61701 and 61704;
delete from t_fah_demo_bill_e where fid between 61701 and 61704;
delete from t_fah_demo_bill where fid between 61701 and 61704;
delete from t_fah_regbill_en where fid in (select fid from t_fah_regbill where fsrcbilltype = 'fah_demo_bill');
delete from t_fah_regbill where fsrcbilltype = 'fah_demo_bill';
delete from t_fah_bookdate_writeback where fbilltype = 'fah_demo_bill';
delete from t_fah_evt_disp_rule where fdispatchid = 61301;
delete from t_fah_evt_disp_suben where fid = 61331;
delete from t_fah_evt_disp_en where fdispatchid = 61301;
delete from t_fah_valmap_type_org where fmaptypeid in (61301, 61303);
delete from t_fah_evt_disp_scheme where fsourcebill = 'fah_demo_bill';
delete from t_fah_evtline_dimgrp_cfg where fentryid in (61011, 61012);
delete from t_fah_evtline_gen_rule where fid = 61001;
delete from t_fah_dimgrp_type_en where fid = 61080;
delete from t_fah_dimgrp_type where fid = 61080;
delete from t_ai_asstacttype where fid in (61081, 61082);
delete from t_fah_dimgrp_values where fdimgrptypeid = 61080;
delete from t_fah_evt_gen_rule where fid = 61001;
delete from t_fah_dynextfld_valset where fruleid in (61001, 61401);
delete from t_fah_evt_acctline where facctruleid = 61401;
delete from t_fah_evt_acctpublicinfo where facctruleid = 61401;
delete from t_fah_evt_acctgroup where facctruleid = 61401;
delete from t_fah_evt_acctrule where fid = 61401;
delete from t_fah_evt_accountpurpose where fid = 61490;
delete from t_fah_evt_accountbookcfg where fid = 61490;
delete from t_bd_account where fid in (61601, 61602);
delete from t_bd_accounttype where fid in (61611, 61612);
delete from t_bd_accounttable where fid = 61520;
delete from t_bd_period where fid = 61550;
delete from t_gl_vouchertype where fid = 61560;
delete from t_bd_currency where fid = 61120;
delete from t_sec_user where fid = 61570;
delete from t_bd_accountbooks where fid = 61501;
delete from t_bd_accountingsysbizorg where fid = 61300;
delete from t_bd_accountingsys where fid = 61300;
delete from t_fah_evt_linetype where fid in (61095, 61096);
delete from t_fah_biz_class where fid = 61090;
delete from t_fah_biz_type where fid = 61091;
delete from t_org_org where fid in (61100, 61101, 61102);
delete from t_meta_entityobject where fid = 'fah_demo_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
insert into t_org_org (fid, fnumber, fname) values (61100, 'ORG-EVT', 'Event org');
insert into t_org_org (fid, fnumber, fname) values (61101, 'ORG-EVT2', 'Second event org');
insert into t_org_org (fid, fnumber, fname) values (61102, 'ORG-EVT3', 'Third event org');
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield, fwritebackplugin)
values (61201, '1', 'fah_demo_bill', 'ai', 'org', 'billstatus', ' ');
insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum)
values (61211, 61201, 1, 'C', 'bizdate', 'evtstatus');
insert into t_fah_bookdate_writeback (fid, fbilltype, fbookeddatefield, fformula, fenable)
values (61210, 'fah_demo_bill', 'bookeddate', 'bizdate', '1');

insert into t_fah_biz_class (fid, fnumber, fname, fenable) values (61090, 'BC-PAY', 'Payments', '1');
insert into t_fah_biz_type (fid, fnumber, fname, fenable) values (61091, 'BT-PAY', 'Cash payment', '1');
insert into t_fah_evt_linetype (fid, fnumber, fname, fenable) values (61095, 'LT-EXP', 'Expense line', '1');
insert into t_fah_evt_linetype (fid, fnumber, fname, fenable) values (61096, 'LT-PAY', 'Payment line', '1');
insert into t_ai_asstacttype (fid, fnumber, fname, fflexfiled, fdatatype, fvaluesource)
values (61081, 'DIM-ORG', 'Organisation', 'f6101', '1', 'bos_org');
insert into t_ai_asstacttype (fid, fnumber, fname, fflexfiled, fdatatype, fvaluesource)
values (61082, 'DIM-CURR', 'Currency', 'f6102', '1', 'bd_currency');
alter table t_fah_dimgrp_values add column if not exists f6101 bigint;
alter table t_fah_dimgrp_values add column if not exists f6102 bigint;
insert into t_fah_dimgrp_type (fid, fnumber, fname) values (61080, 'DG-EXP', 'Expense dimensions');
insert into t_fah_dimgrp_type_en (fentryid, fid, fseq, fbizdimtypeid, fbizdimtypenum, fisenabled, fisrequired, fcustgrpid, fdiminnerid)
values (61083, 61080, 1, 61081, 'DIM-ORG', '1', '1', 0, 1);
insert into t_fah_dimgrp_type_en (fentryid, fid, fseq, fbizdimtypeid, fbizdimtypenum, fisenabled, fisrequired, fcustgrpid, fdiminnerid)
values (61084, 61080, 2, 61082, 'DIM-CURR', '1', '0', 0, 2);
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fmasterid, fsourcebill, fsourceentry, fbizorg, fbizdate, fneedacct,
    fbookeddate, feventclassid, feventtypeid, fstatus, fenable, fissystem)
values (61001, 'ER61001', 'Cash payment rule', 61001, 'fah_demo_bill', 'detailentry', 'org', 'bizdate', '1',
    'bizdate', 61090, 61091, 'C', '1', '0');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, fneedskipzeroamt, famountid, famount,
    fcurrencyid, fcurrency, fdimgrptypeid)
values (61011, 61001, 1, 61095, '1', '1', 61101, 'amount', 61102, 'currency', 61080);
insert into t_fah_evtline_dimgrp_cfg (fdetailid, fentryid, fseq, fdiminnerid, fsyspresetcfgid, fcustomcfgid)
values (61085, 61011, 0, 1, 61105, 0);
insert into t_fah_evtline_dimgrp_cfg (fdetailid, fentryid, fseq, fdiminnerid, fsyspresetcfgid, fcustomcfgid)
values (61086, 61011, 1, 2, 0, 61106);
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, fneedskipzeroamt, famountid, famount,
    fcurrencyid, fcurrency)
values (61012, 61001, 2, 61096, '1', '1', 61103, 'amount', 61104, 'currency');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (61151, 61001, 61101, '2', '4', 'amount', 'fah_demo_bill');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fbilltype)
values (61152, 61001, 61102, '1', '7', '{"dataType":"BaseProp","value":61120}', '61120', 'fah_demo_bill');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (61153, 61001, 61103, '2', '4', 'amount', 'fah_demo_bill');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (61155, 61001, 61105, '2', '7', 'org', 'fah_demo_bill');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fbilltype)
values (61156, 61001, 61106, '1', '7', '{"dataType":"BaseProp","value":61120}', '61120', 'fah_demo_bill');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue, fbilltype)
values (61154, 61001, 61104, '1', '7', '{"dataType":"BaseProp","value":61120}', '61120', 'fah_demo_bill');

insert into t_fah_evt_disp_scheme (fid, fnumber, fname, fmasterid, fsourcebill, fcreateorg, ffieldsetting, fenable, fstatus)
values (61301, 'DS61301', 'Demo bill dispatch', 61301, 'fah_demo_bill', 61100,
    '[{"zone":"detailentry","type":"1","enable":true,"fieldSettings":[{"fieldname":"paymode","fieldsource":"paymode","dbfield":"ftxtattr1"}]}]',
    '1', 'C');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, forgtype, fiscustom, ftargetbaseprop)
values (61302, 61301, 61100, '10', '0', 'fah_evt_dispatch_scheme');
insert into t_fah_evt_disp_scheme (fid, fnumber, fname, fmasterid, fsourcebill, fcreateorg, ffieldsetting, fenable, fstatus)
values (61303, 'DS61303', 'Demo bill dispatch without rules', 61303, 'fah_demo_bill', 61102, '[]', '1', 'C');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, forgtype, fiscustom, ftargetbaseprop)
values (61304, 61303, 61102, '10', '0', 'fah_evt_dispatch_scheme');
insert into t_fah_evt_disp_en (fid, fnumber, fdispatchid, fvaluezone) values (61331, 'G1', 61301, 'detailentry');
insert into t_fah_evt_disp_suben (fentryid, fid, fseq, fevtgenruleid) values (61332, 61331, 1, 61001);
insert into t_fah_evt_disp_rule (fid, fdispatchid, forgid, fvaluezone, fdispgrp, fenable, fneedgenevt, feffectdate, fexpiredate,
    fserialnumber, fstatus, ftxtattr1)
values (61351, 61301, 61100, 'detailentry', 61331, '1', '1', '2000-01-01 00:00:00', '2999-12-31 00:00:00', 1, 'C', 'CASH');

insert into t_bd_accountingsys (fid, fnumber, fname) values (61300, 'SYS-EVT', 'Event accounting system');
insert into t_bd_accountingsysbizorg (fentryid, fid, fseq, fbizorgid, fbizacctorgid) values (61311, 61300, 1, 61100, 61100);
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, faccountingsysid, fbasecurrencyid, faccounttableid,
    fperiodtypeid, fexratetableid, fcurperiodid, fisbizunit, fenable)
values (61501, 'BOOK-EVT', 61100, 61510, 61300, 61120, 61520, 61530, 61540, 61550, '1', '1');
insert into t_bd_currency (fid, fnumber, fname, famtprecision, fenable) values (61120, 'CNY', 'Yuan', 2, '1');
insert into t_bd_accounttable (fid, fnumber, fname) values (61520, 'AT-EVT', 'Event accounts');
insert into t_bd_accounttype (fid, fnumber, fname, faccounttype) values (61611, 'ASSET', 'Assets', '1');
insert into t_bd_accounttype (fid, fnumber, fname, faccounttype) values (61612, 'PL', 'Profit and loss', '4');
insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, forgid, flongnumber, faccounttypeid, fiscash, fstartdate, fenddate)
values (61601, '1001', 'Cash', 61520, 61601, 61100, '1001', 61611, '1', '2000-01-01 00:00:00', '2999-12-31 00:00:00');
insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, forgid, flongnumber, faccounttypeid, fstartdate, fenddate)
values (61602, '6601', 'Expenses', 61520, 61602, 61100, '6601', 61612, '2000-01-01 00:00:00', '2999-12-31 00:00:00');
insert into t_bd_period (fid, fnumber, fname, ftypeid, fbegindate, fenddate) values (61550, '2026-03', 'March 2026', 61530, '2026-03-01 00:00:00', '2026-03-31 00:00:00');
insert into t_gl_vouchertype (fid, fnumber, fname) values (61560, 'JZ', 'Journal');
insert into t_sec_user (fid, fnumber, fname) values (61570, 'evt.user', 'Event user');
insert into t_fah_evt_accountpurpose (fid, fnumber, fname, fenable) values (61490, 'AP-EVT', 'Main purpose', '1');
insert into t_fah_evt_accountbookcfg (fentryid, fid, fseq, faccountbookid) values (61491, 61490, 1, 61501);
insert into t_fah_evt_acctrule (fid, fnumber, fname, feventruleid, fenable, fissystem, fstatus)
values (61401, 'AR61401', 'Cash payment accounting', 61001, '1', '0', 'C');
insert into t_fah_evt_acctgroup (fid, facctruleid, fseq, facctpurposeid) values (61411, 61401, 1, 61490);
insert into t_fah_evt_acctpublicinfo (fid, facctruleid, facctgroupid, facctorgtype, fvouchertype, fcreator)
values (61421, 61401, 61411, '0', 61164, 61165);
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, feventlineruleid, fdc, faccount, famount, fcurrency,
    fexchangerate, fsummary)
values (61431, 61401, 61411, 1, 61011, '1', 61162, 61163, 61166, 61167, 61168);
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, feventlineruleid, fdc, faccount, famount, fcurrency,
    fexchangerate, fsummary)
values (61432, 61401, 61411, 2, 61012, '2', 61161, 61163, 61166, 61167, 61168);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (61171, 61401, 61161, '1', '7', '{"dataType":"BaseProp","value":61601}', '61601');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (61172, 61401, 61162, '1', '7', '{"dataType":"BaseProp","value":61602}', '61602');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (61174, 61401, 61164, '1', '7', '{"dataType":"BaseProp","value":61560}', '61560');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (61175, 61401, 61165, '1', '7', '{"dataType":"BaseProp","value":61570}', '61570');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (61176, 61401, 61166, '1', '7', '{"dataType":"BaseProp","value":61120}', '61120');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (61177, 61401, 61167, '1', '3', '{"dataType":"Decimal","value":"1"}', '1');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (61178, 61401, 61168, '1', '0', '{"dataType":"String","value":"Cash payment"}', 'Cash payment');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (61173, 61401, 61163, '2', '4', 'amount', 'fah_demo_bill');

insert into t_fah_demo_bill (fid, fbillno, forgid, fbizdate, fbillstatus, fpaymode)
values (61701, 'PAY-61701', 61100, '2026-03-10 00:00:00', 'C', 'CASH');
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (61711, 61701, 1, 'Office', 100);
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (61712, 61701, 2, 'Travel', 50);
insert into t_fah_demo_bill (fid, fbillno, forgid, fbizdate, fbillstatus, fpaymode)
values (61702, 'PAY-61702', 61100, '2026-03-11 00:00:00', 'C', 'BANK');
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (61721, 61702, 1, 'Office', 80);
insert into t_fah_demo_bill (fid, fbillno, forgid, fbizdate, fbillstatus, fpaymode)
values (61703, 'PAY-61703', 61101, '2026-03-12 00:00:00', 'A', 'CASH');
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (61731, 61703, 1, 'Office', 30);
insert into t_fah_demo_bill (fid, fbillno, forgid, fbizdate, fbillstatus, fpaymode)
values (61704, 'PAY-61704', 61102, '2026-03-13 00:00:00', 'C', 'CASH');
insert into t_fah_demo_bill_e (fentryid, fid, fseq, fexpenseitem, famount) values (61741, 61704, 1, 'Office', 40);
