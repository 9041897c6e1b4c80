-- Job "migrate mapping types", target environment: org ORG_MIG, structure MS_MT and group MTG under
-- other ids; no mapping types yet.
delete from t_fah_flex_mapval;
delete from t_fah_valmap_type_org;
delete from t_fah_valmap_type_l;
delete from t_fah_valmap_type;
delete from t_fah_flex_importlog_e;
delete from t_fah_flex_importlog;
delete from t_fah_flex_struc where fid = 12692;
delete from t_fah_valmap_struc where fid = 12692;
delete from t_fah_valmap_type_group where fid = 12693;
delete from t_org_org where fid = 12691;

insert into t_org_org (fid, fnumber, fname) values (12691, 'ORG_MIG', 'Migration org');
insert into t_fah_valmap_type_group (fid, fnumber, fname) values (12693, 'MTG', 'Migrated mappings');
insert into t_fah_valmap_struc (fid, fnumber, fname, fenable, foutentityfield) values (12692, 'MS_MT', 'Customer to account', '1', '0');
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (12694, 12692, 0, 'cust', 'Customer', '0', ' ', 0, 'fflexfield1', 1),
    (12695, 12692, 0, 'acct', 'Account', '0', ' ', 0, 'fflexfield2', 0);
