-- Job "import and export mapping types": mapping type A4H-MAP1 (42001, created by org A4H-ORG1 =
-- 42100 on structure A4H-STRUC = 42010, group A4H-GRP = 42020) with a Chinese and an English name,
-- usable by 42100 and (customised) 42101. Org A4H-ORG3 (42102) exists but is not assigned.
delete from t_fah_valmap_type_org where fmaptypeid in (select fid from t_fah_valmap_type where fnumber like 'A4H-%');
delete from t_fah_valmap_type_l where fid in (select fid from t_fah_valmap_type where fnumber like 'A4H-%');
delete from t_fah_valmap_type where fnumber like 'A4H-%';
delete from t_fah_valmap_struc where fid = 42010;
delete from t_fah_valmap_type_group where fid = 42020;
delete from t_org_org where fid in (42100, 42101, 42102);

insert into t_org_org (fid, fnumber, fname) values (42100, 'A4H-ORG1', 'Head office');
insert into t_org_org (fid, fnumber, fname) values (42101, 'A4H-ORG2', 'Branch');
insert into t_org_org (fid, fnumber, fname) values (42102, 'A4H-ORG3', 'Plant');
insert into t_fah_valmap_struc (fid, fnumber, fname, fenable) values (42010, 'A4H-STRUC', 'Heads structure', '1');
insert into t_fah_valmap_type_group (fid, fnumber, fname) values (42020, 'A4H-GRP', 'Heads group');

insert into t_fah_valmap_type (fid, fnumber, fname, fdescription, forgid, fstrucid, fenable, fcheckstatus, fgroupid, fstatus, fissystem)
values (42001, 'A4H-MAP1', '客户映射', 'Customer mapping', 42100, 42010, '1', '0', 42020, 'C', '0');
insert into t_fah_valmap_type_l (fpkid, fid, flocaleid, fname) values ('A4H-L1', 42001, 'zh_CN', '客户映射');
insert into t_fah_valmap_type_l (fpkid, fid, flocaleid, fname) values ('A4H-L2', 42001, 'en_US', 'Customer mapping');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, forgtype, fiscustom, fdescription, ftargetbaseprop)
values (42002, 42001, 42100, '10', '0', ' ', ' ');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, forgtype, fiscustom, fdescription, ftargetbaseprop)
values (42003, 42001, 42101, '10', '1', 'customised', ' ');
