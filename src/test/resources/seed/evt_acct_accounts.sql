-- On top of evt_line_condition.sql (its rule lines without conditions): accounting rule 82401 takes
-- its accounts from a condition setting and a value mapping. The debit account (branch 82162) comes
-- from the published ACCOUNT_RULE condition setting CS-AA-DR (condition_acct.json; the test puts its
-- id into value set 83172): expense item Travel 6602, else pay mode CASH 6601, else 6603; the credit
-- account (branch 82161) comes from mapping group 83700 by org (mapping 83001 of org 82100): pay
-- mode CASH 1001, CHEQUE 1002. Both value sets name the page field fah_acctrule.account (1001).
delete from t_fah_dynextfld_valset_en where fid = 83171;
delete from t_fah_dynextfld_valset where fid in (82171, 82172, 83171, 83172);
delete from t_fah_dynextfld_valset where fruleid in (select fid from t_fah_mulconditions where fnumber = 'CS-AA-DR');
delete from t_fah_mulcondition_out where fid in (select fid from t_fah_mulconditions where fnumber = 'CS-AA-DR');
delete from t_fah_mulcondition_en where fid in (select fid from t_fah_mulconditions where fnumber = 'CS-AA-DR');
delete from t_fah_mulconditions where fnumber = 'CS-AA-DR';
delete from t_fah_flex_mapval where fmaptypeid = 83001;
delete from t_fah_flex_struc where fid = 83010;
delete from t_fah_valmap_struc where fid = 83010;
delete from t_fah_valmap_type_org where fmaptypeid = 83001;
delete from t_fah_valmap_type where fid = 83001;
delete from t_bd_account where fid in (83602, 83604, 83605);

insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, forgid, flongnumber, faccounttypeid, fstartdate, fenddate)
values (83602, '1002', 'Bank', 82520, 83602, 82100, '1002', 82611, '2000-01-01 00:00:00', '2999-12-31 00:00:00');
insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, forgid, flongnumber, faccounttypeid, fstartdate, fenddate)
values (83604, '6602', 'Travel expenses', 82520, 83604, 82100, '6602', 82612, '2000-01-01 00:00:00', '2999-12-31 00:00:00');
insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, forgid, flongnumber, faccounttypeid, fstartdate, fenddate)
values (83605, '6603', 'Other expenses', 82520, 83605, 82100, '6603', 82612, '2000-01-01 00:00:00', '2999-12-31 00:00:00');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fmappingtype, fmappinggroupid, fdynextfldcfgid)
values (83171, 82401, 82161, '4', '7', '1', 83700, 1001);
insert into t_fah_dynextfld_valset_en (fentryid, fid, fseq, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype, fmappingid,
    ftargetfieldseq, fmapinfieldnum)
values (83181, 83171, 1, '2', '0', 'paymode', 'fah_demo_bill', 83001, 0, 'paymode');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fdynextfldcfgid)
values (83172, 82401, 82162, '7', '7', '0', 1001);

insert into t_fah_valmap_type (fid, fnumber, fname, forgid, fstrucid, fenable, fgroupid)
values (83001, 'MAP-AA-PAY', 'Pay mode accounts', 82100, 83010, '1', 83700);
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, fiscustom) values (83002, 83001, 82100, '0');
insert into t_fah_valmap_struc (fid, fnumber, fname, fenable) values (83010, 'STRUC-AA-PAY', 'Pay mode structure', '1');
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (83031, 83010, 0, 'paymode', 'Pay mode', '0', ' ', 0, 'fflexfield1', 1);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (83032, 83010, 0, 'account', 'Account', '12', 'bd_accountview', 82520, 'fflexfield2', 0);
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fhashcode, fenable, fflexfield1)
values (83021, 83001, 1, '1', 82100, 82100, 2888036154931047383, '1', 'CASH');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fenable, fflexfield2)
values (83022, 83001, 1, '0', 82100, 82100, '1', '1001');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fhashcode, fenable, fflexfield1)
values (83023, 83001, 2, '1', 82100, 82100, -7544237952476878093, '1', 'CHEQUE');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fenable, fflexfield2)
values (83024, 83001, 2, '0', 82100, 82100, '1', '1002');
