-- Job "look up a value mapping": mapping 31001 (created by org 31100, usable by 31100, 31101 and
-- 31102) maps a customer number and a material id to an account number (account table 31201), an
-- assistant dimension value (dimension 31301), a cash flow item number and a common assistant
-- (group 31401). Line 1 is the default line of the creating org, line 2 the same input for org
-- 31101. The input rows hold the hash of ('C001', 880001). Line 3 of the creating org maps material
-- 880002 without a customer (stored as ' ', hash of (' ', 880002)).
delete from t_fah_flex_mapval where fmaptypeid = 31001;
delete from t_fah_flex_struc where fid = 31010;
delete from t_fah_valmap_struc where fid = 31010;
delete from t_fah_valmap_type_org where fmaptypeid = 31001;
delete from t_fah_valmap_type where fid = 31001;
delete from t_org_org where fid in (31100, 31101, 31102, 31103);
delete from t_bd_accounttable where fid = 31201;
delete from t_gl_cashflowitem where fid in (31701, 31702);

insert into t_org_org (fid, fnumber, fname) values (31100, 'ORG-HQ', 'Head office');
insert into t_org_org (fid, fnumber, fname) values (31101, 'ORG-EAST', 'East branch');
insert into t_org_org (fid, fnumber, fname) values (31102, 'ORG-WEST', 'West branch');
insert into t_org_org (fid, fnumber, fname) values (31103, 'ORG-SOUTH', 'South branch');
insert into t_bd_accounttable (fid, fnumber, fname) values (31201, 'T01', 'Standard accounts');
insert into t_gl_cashflowitem (fid, fnumber, fname) values (31701, 'CF01', 'Cash from sales');
insert into t_gl_cashflowitem (fid, fnumber, fname) values (31702, 'CF02', 'Cash from services');

insert into t_fah_valmap_type (fid, fnumber, fname, forgid, fstrucid, fenable, fgroupid)
values (31001, 'MAP-CUST', 'Customer mapping', 31100, 31010, '1', 31000);
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, fiscustom) values (31002, 31001, 31100, '0');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, fiscustom) values (31003, 31001, 31101, '1');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, fiscustom) values (31004, 31001, 31102, '0');

insert into t_fah_valmap_struc (fid, fnumber, fname, fenable) values (31010, 'STRUC-CUST', 'Customer structure', '1');
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (31011, 31010, 0, 'customer', 'Customer number', '0', ' ', 0, 'fflexfield1', 1);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (31012, 31010, 1, 'material', 'Material', '7', 'bd_material', 0, 'fflexfield2', 1);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (31013, 31010, 0, 'account', 'Account', '12', 'bd_accountview', 31201, 'fflexfield3', 0);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (31014, 31010, 1, 'asstdim', 'Customer dimension', '13', 'bd_asstacttype', 31301, 'fflexfield4', 0);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (31015, 31010, 2, 'cashflow', 'Cash flow item', '15', 'gl_cashflowitem', 0, 'fflexfield5', 0);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (31016, 31010, 3, 'comassist', 'Sales channel', '8', 'bos_assistantdata_detail', 31401, 'fflexfield6', 0);

insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fhashcode, fenable, fflexfield1, fflexfield2)
values (31021, 31001, 1, '1', 31100, 31100, 8253355083315135294, '1', 'C001', '880001');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fenable, fflexfield3, fflexfield4, fflexfield5, fflexfield6)
values (31022, 31001, 1, '0', 31100, 31100, '1', '1122.01', '31501', 'CF01', '31601');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fhashcode, fenable, fflexfield1, fflexfield2)
values (31023, 31001, 2, '1', 31101, 31101, 8253355083315135294, '1', 'C001', '880001');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fenable, fflexfield3, fflexfield4, fflexfield5, fflexfield6)
values (31024, 31001, 2, '0', 31101, 31101, '1', '1122.02', '31502', 'CF02', '31602');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fhashcode, fenable, fflexfield1, fflexfield2)
values (31025, 31001, 3, '1', 31100, 31100, 3561724102878901355, '1', ' ', '880002');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, fenable, fflexfield3, fflexfield4, fflexfield5, fflexfield6)
values (31026, 31001, 3, '0', 31100, 31100, '1', '1122.03', '31503', 'CF01', '31603');
