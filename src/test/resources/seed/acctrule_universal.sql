-- Job "query and save the universal accounting-rule configuration": source bill type
-- demo_univ_bill with an enabled registration (36601), its universal configuration (36670, not
-- yet published) and one dispatch scheme (36680). Two event rules: EU36610 with two lines (line
-- type 36640 linked to dimension combination 36650, whose two dimensions 36660/36661 are custom
-- group 0 rows) and accounting rule 36630 (purpose 36690, one public info row and two lines), and
-- the system rule EU36620 with one line and no accounting rule. Value sets: 36711-36713 for the
-- event rule, 36721-36722 for the accounting rule.
delete from t_fah_evtline_dimgrp_cfg where fentryid in (select fentryid from t_fah_evtline_gen_rule
    where fid in (select fid from t_fah_evt_gen_rule where fsourcebill = 'demo_univ_bill'));
delete from t_fah_evtline_relation where fentryid in (select fentryid from t_fah_evtline_gen_rule
    where fid in (select fid from t_fah_evt_gen_rule where fsourcebill = 'demo_univ_bill'));
delete from t_fah_evtline_gen_rule where fid in (select fid from t_fah_evt_gen_rule where fsourcebill = 'demo_univ_bill');
delete from t_fah_dynextfld_valset where fruleid in (36610, 36620, 36630);
delete from t_fah_evt_gen_rule where fsourcebill = 'demo_univ_bill';
delete from t_fah_evt_acctline where facctruleid = 36630;
delete from t_fah_evt_acctpublicinfo where facctruleid = 36630;
delete from t_fah_evt_acctgroup where facctruleid = 36630;
delete from t_fah_evt_acctrule where fid = 36630;
delete from t_fah_regbill_en where fid = 36601;
delete from t_fah_regbill where fid = 36601;
delete from t_fah_acctrule_universal where fid = 36670;
delete from t_fah_evt_disp_scheme where fid = 36680;
delete from t_fah_dimgrp_type_en where fid = 36650;
delete from t_fah_dimgrp_type_evtlnk where fid = 36650;
delete from t_fah_dimgrp_type where fid = 36650;
delete from t_ai_asstacttype where fid in (36660, 36661);
delete from t_fah_evt_linetype where fid = 36640;
delete from t_fah_evt_accountpurpose where fid = 36690;
delete from t_fah_biz_class where fid = 36691;
delete from t_fah_biz_type where fid = 36692;
delete from t_meta_entityobject where fid = 'demo_univ_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('demo_univ_bill', 'demo_univ_bill', 'Universal demo bill');
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield, fwritebackplugin,
    fissystem, fenablecustomdataplugin, fcustomdatapluginpath)
values (36601, '1', 'demo_univ_bill', 'ar', 'org', 'billstatus', 'demo.WriteBack', '0', '1', 'demo.CustomData');
insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum)
values (36602, 36601, 1, 'C', 'bizdate', 'evtstatus');
insert into t_fah_acctrule_universal (fid, fsrcbilltype, fstatus, fenable, fcreateevtflag)
values (36670, 'demo_univ_bill', 'A', '1', '0');
insert into t_fah_evt_disp_scheme (fid, fnumber, fname, fsourcebill) values (36680, 'DS36680', 'Demo scheme', 'demo_univ_bill');

insert into t_fah_evt_linetype (fid, fnumber, fname, fenable) values (36640, 'LT-UNIV', 'Universal line', '1');
insert into t_fah_biz_class (fid, fnumber, fname) values (36691, 'EC-RCV', 'Receipts');
insert into t_fah_biz_type (fid, fnumber, fname) values (36692, 'ET-RCV', 'Customer receipt');
insert into t_fah_evt_accountpurpose (fid, fnumber, fname, fenable) values (36690, 'AP-UNIV', 'Universal purpose', '1');
insert into t_ai_asstacttype (fid, fnumber, fname, fflexfiled, fdatatype, fvaluesource, fassistanttype)
values (36660, 'DIM-CUST', 'Customer', 'f0001', '1', 'bd_customer', ' ');
insert into t_ai_asstacttype (fid, fnumber, fname, fflexfiled, fdatatype, fvaluesource, fassistanttype)
values (36661, 'DIM-PROJ', 'Project', 'f0002', '0', ' ', ' ');
insert into t_fah_dimgrp_type (fid, fnumber, fname) values (36650, 'DG-UNIV', 'Universal dimensions');
insert into t_fah_dimgrp_type_evtlnk (fpkid, fid, fbasedataid) values (36651, 36650, 36640);
insert into t_fah_dimgrp_type_en (fentryid, fid, fseq, fbizdimtypeid, fbizdimtypenum, fisenabled, fisrequired, fcustgrpid, fdiminnerid)
values (36652, 36650, 1, 36660, 'DIM-CUST', '1', '1', 0, 11);
insert into t_fah_dimgrp_type_en (fentryid, fid, fseq, fbizdimtypeid, fbizdimtypenum, fisenabled, fisrequired, fcustgrpid, fdiminnerid)
values (36653, 36650, 2, 36661, 'DIM-PROJ', '1', '0', 0, 12);
insert into t_fah_dimgrp_type_en (fentryid, fid, fseq, fbizdimtypeid, fbizdimtypenum, fisenabled, fisrequired, fcustgrpid, fdiminnerid)
values (36654, 36650, 1, 36660, 'DIM-CUST', '0', '0', 36659, 11);

insert into t_fah_evt_gen_rule (fid, fnumber, fname, fmasterid, fsourcebill, fsourceentry, fbizorg, fbizdate, fbookeddate,
    feventclassid, feventtypeid, fstatus, fenable, fissystem, fevtheadnote)
values (36610, 'EU36610', 'Receipt rule', 36610, 'demo_univ_bill', 'entry', 'org', 'bizdate', 'bizdate',
    36691, 36692, 'A', '1', '0', 'receipt');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, famountid, fcurrencyid, fdimgrptypeid)
values (36611, 36610, 1, 36640, '1', 36711, 36712, 36650);
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, famountid)
values (36612, 36610, 2, 36640, '1', 36713);
insert into t_fah_evtline_dimgrp_cfg (fdetailid, fentryid, fseq, fdiminnerid, fsyspresetcfgid, fcustomcfgid)
values (36615, 36611, 1, 11, 36714, 0);
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fmasterid, fsourcebill, fsourceentry, fbizorg, fbizdate, fbookeddate,
    feventclassid, feventtypeid, fstatus, fenable, fissystem)
values (36620, 'EU36620', 'Preset rule', 36620, 'demo_univ_bill', 'entry', 'org', 'bizdate', 'bizdate',
    36691, 36692, 'C', '1', '1');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, famountid)
values (36621, 36620, 1, 36640, '1', 36716);

insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue)
values (36701, 36610, 36711, '2', '4', 'entry.amount');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (36702, 36610, 36712, '1', '7', 'CNY', 'CNY');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue)
values (36703, 36610, 36713, '2', '4', 'entry.fee');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue)
values (36704, 36610, 36714, '2', '7', 'customer');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue)
values (36706, 36620, 36716, '2', '4', 'entry.amount');

insert into t_fah_evt_acctrule (fid, fnumber, fname, feventruleid, fenable, fissystem, fstatus)
values (36630, 'AU36630', 'Receipt acct rule', 36610, '1', '0', 'A');
insert into t_fah_evt_acctgroup (fid, facctruleid, fseq, facctpurposeid) values (36631, 36630, 1, 36690);
insert into t_fah_evt_acctpublicinfo (fid, facctruleid, facctgroupid, fvouchertype, facctorgtype)
values (36632, 36630, 36631, 36722, '0');
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, feventlineruleid, fdc, faccount)
values (36633, 36630, 36631, 1, 36611, 'D', 36721);
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, feventlineruleid, fdc, faccount)
values (36634, 36630, 36631, 2, 36612, 'C', 36721);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (36741, 36630, 36721, '1', '7', '1122', '1122');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fconstantvalue, ftextvalue)
values (36742, 36630, 36722, '1', '7', 'SK', 'SK');
