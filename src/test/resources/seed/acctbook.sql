-- Job "account books for an accounting purpose": business org 37100 belongs to accounting system
-- 37300 through accounting org 37200 and to system 37301 through accounting org 37201. Purpose
-- 37400 names books 37501 to 37505; of these only 37501 and 37502 are enabled business-unit books
-- whose org belongs to their own system (37503 pairs org 37201 with system 37300, 37504 is
-- disabled, 37505 is no business-unit book); book 37506 is not in the purpose.
-- Value setting branch 37600 maps the business org (bill field "org") through mapping group 37700
-- (mapping 37001, not by org) to accounting org 37201.
delete from t_fah_evt_accountbookcfg where fid = 37400;
delete from t_bd_accountbooks where fid between 37501 and 37506;
delete from t_bd_accountingsysbizorg where fid in (37300, 37301);
delete from t_bd_accountingsys where fid in (37300, 37301);
delete from t_org_org where fid in (37100, 37200, 37201);
delete from t_fah_dynextfld_valset_en where fid = 37601;
delete from t_fah_dynextfld_valset where fid = 37601;
delete from t_fah_flex_mapval where fmaptypeid = 37001;
delete from t_fah_flex_struc where fid = 37010;
delete from t_fah_valmap_struc where fid = 37010;
delete from t_fah_valmap_type_org where fmaptypeid = 37001;
delete from t_fah_valmap_type where fid = 37001;

insert into t_org_org (fid, fnumber, fname) values (37100, 'BU-SALES', 'Sales unit');
insert into t_org_org (fid, fnumber, fname) values (37200, 'AO-CN', 'Accounting org CN');
insert into t_org_org (fid, fnumber, fname) values (37201, 'AO-HK', 'Accounting org HK');

insert into t_bd_accountingsys (fid, fnumber, fname) values (37300, 'SYS-LOCAL', 'Local GAAP');
insert into t_bd_accountingsys (fid, fnumber, fname) values (37301, 'SYS-IFRS', 'IFRS');
insert into t_bd_accountingsysbizorg (fentryid, fid, fseq, fbizorgid, fbizacctorgid) values (37311, 37300, 1, 37100, 37200);
insert into t_bd_accountingsysbizorg (fentryid, fid, fseq, fbizorgid, fbizacctorgid) values (37312, 37301, 1, 37100, 37201);

insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, faccountingsysid, fbasecurrencyid, faccounttableid, fperiodtypeid, fexratetableid, fcurperiodid, fisbizunit, fenable)
values (37501, 'B1', 37200, 1, 37300, 1, 11, 21, 31, 41, '1', '1');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, faccountingsysid, fbasecurrencyid, faccounttableid, fperiodtypeid, fexratetableid, fcurperiodid, fisbizunit, fenable)
values (37502, 'B2', 37201, 2, 37301, 2, 12, 22, 32, 42, '1', '1');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, faccountingsysid, fbasecurrencyid, faccounttableid, fperiodtypeid, fexratetableid, fcurperiodid, fisbizunit, fenable)
values (37503, 'B3', 37201, 1, 37300, 2, 11, 21, 31, 43, '1', '1');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, faccountingsysid, fbasecurrencyid, faccounttableid, fperiodtypeid, fexratetableid, fcurperiodid, fisbizunit, fenable)
values (37504, 'B4', 37200, 1, 37300, 1, 11, 21, 31, 41, '1', '0');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, faccountingsysid, fbasecurrencyid, faccounttableid, fperiodtypeid, fexratetableid, fcurperiodid, fisbizunit, fenable)
values (37505, 'B5', 37200, 1, 37300, 1, 11, 21, 31, 41, '0', '1');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, faccountingsysid, fbasecurrencyid, faccounttableid, fperiodtypeid, fexratetableid, fcurperiodid, fisbizunit, fenable)
values (37506, 'B6', 37200, 1, 37300, 1, 11, 21, 31, 41, '1', '1');

insert into t_fah_evt_accountbookcfg (fentryid, fid, fseq, faccountbookid) values (37401, 37400, 1, 37501);
insert into t_fah_evt_accountbookcfg (fentryid, fid, fseq, faccountbookid) values (37402, 37400, 2, 37502);
insert into t_fah_evt_accountbookcfg (fentryid, fid, fseq, faccountbookid) values (37403, 37400, 3, 37503);
insert into t_fah_evt_accountbookcfg (fentryid, fid, fseq, faccountbookid) values (37404, 37400, 4, 37504);
insert into t_fah_evt_accountbookcfg (fentryid, fid, fseq, faccountbookid) values (37405, 37400, 5, 37505);

insert into t_fah_valmap_type (fid, fnumber, fname, forgid, fstrucid, fenable, fgroupid)
values (37001, 'MAP-ACCTORG', 'Accounting org mapping', 37100, 37010, '1', 37700);
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, fiscustom) values (37002, 37001, 37100, '0');
insert into t_fah_valmap_struc (fid, fnumber, fname, fenable) values (37010, 'STRUC-ACCTORG', 'Accounting org structure', '1');
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (37011, 37010, 0, 'bizorg', 'Business org', '7', 'bos_org', 0, 'fflexfield1', 1);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (37012, 37010, 0, 'acctorg', 'Accounting org', '7', 'bos_org', 0, 'fflexfield2', 0);
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fhashcode, fenable, fflexfield1)
values (37021, 37001, 1, '1', 37100, 37100, 442482267769446959, '1', '37100');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fenable, fflexfield2)
values (37022, 37001, 1, '0', 37100, 37100, '1', '37201');

insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, fmappingtype, fmappinggroupid, fasstactname)
values (37601, 0, 37600, '4', '7', '2', 37700, 'acctorg');
insert into t_fah_dynextfld_valset_en (fentryid, fid, fseq, fgetvaluetype, foutputdatatype, ftextvalue, fmappingid, ftargetfieldseq, fmapinfieldnum)
values (37611, 37601, 1, '2', '7', 'org', 37001, 0, 'bizorg');
