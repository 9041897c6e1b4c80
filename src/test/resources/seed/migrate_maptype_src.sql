-- Job "migrate mapping types", source environment: mapping types MT_MIG_1 (two lines), MT_MIG_2 (one
-- line) and MT_MIG_3 (one line) of org ORG_MIG on structure MS_MT (customer text to account text),
-- group MTG.
delete from t_fah_flex_mapval where fmaptypeid in (12631, 12632, 12633);
delete from t_fah_valmap_type_org where fmaptypeid in (12631, 12632, 12633);
delete from t_fah_valmap_type_l where fid in (12631, 12632, 12633);
delete from t_fah_valmap_type where fid in (12631, 12632, 12633);
delete from t_fah_flex_struc where fid = 12610;
delete from t_fah_valmap_struc where fid = 12610;
delete from t_fah_valmap_type_group where fid = 12620;
delete from t_org_org where fid = 12601;

insert into t_org_org (fid, fnumber, fname) values (12601, 'ORG_MIG', 'Migration org');
insert into t_fah_valmap_type_group (fid, fnumber, fname) values (12620, 'MTG', 'Migrated mappings');
insert into t_fah_valmap_struc (fid, fnumber, fname, fenable, foutentityfield) values (12610, 'MS_MT', 'Customer to account', '1', '0');
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (12611, 12610, 0, 'cust', 'Customer', '0', ' ', 0, 'fflexfield1', 1),
    (12612, 12610, 0, 'acct', 'Account', '0', ' ', 0, 'fflexfield2', 0);

insert into t_fah_valmap_type (fid, fnumber, fname, fdescription, forgid, fstrucid, fenable, fstatus, fgroupid)
values (12631, 'MT_MIG_1', 'Customers', 'customer accounts', 12601, 12610, '1', 'C', 12620),
    (12632, 'MT_MIG_2', 'Suppliers', ' ', 12601, 12610, '1', 'C', 12620),
    (12633, 'MT_MIG_3', 'Staff', ' ', 12601, 12610, '1', 'C', 12620);
insert into t_fah_valmap_type_l (fpkid, fid, flocaleid, fname)
values ('MT_MIG_1-zh', 12631, 'zh_CN', '客户'), ('MT_MIG_2-zh', 12632, 'zh_CN', '供应商'), ('MT_MIG_3-zh', 12633, 'zh_CN', '员工');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, fiscustom)
values (12641, 12631, 12601, '0'), (12642, 12632, 12601, '0'), (12643, 12633, 12601, '0');

insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, feffectdate, fexpiredate, fflexfield1, fflexfield2)
values (12651, 12631, 1, '1', 12601, 12601, '1900-01-01', '2999-12-31', 'C1', null),
    (12652, 12631, 1, '0', 12601, 12601, '1900-01-01', '2999-12-31', null, '1122'),
    (12653, 12631, 2, '1', 12601, 12601, '1900-01-01', '2999-12-31', 'C2', null),
    (12654, 12631, 2, '0', 12601, 12601, '1900-01-01', '2999-12-31', null, '1123'),
    (12655, 12632, 1, '1', 12601, 12601, '1900-01-01', '2999-12-31', 'S1', null),
    (12656, 12632, 1, '0', 12601, 12601, '1900-01-01', '2999-12-31', null, '2202'),
    (12657, 12633, 1, '1', 12601, 12601, '1900-01-01', '2999-12-31', 'E1', null),
    (12658, 12633, 1, '0', 12601, 12601, '1900-01-01', '2999-12-31', null, '2211');
