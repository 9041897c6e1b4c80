-- Job "migrate mapping structures", source environment: MS_MIG_1 maps an account table and the
-- assistant dimension AA_DEPT to a text, MS_MIG_2 maps AA_DEPT and the assistant-data group
-- AG_MIG of cloud CL_MIG to a status of the demo bill, MS_MIG_3 maps the dimension AA_PRJ, which
-- the target environment does not have.
delete from t_fah_flex_struc_l where fentryid in (12521, 12522, 12523);
delete from t_fah_flex_struc where fid in (12511, 12512, 12513);
delete from t_fah_valmap_struc where fid in (12511, 12512, 12513);
delete from t_bd_accounttable where fid = 12501;
delete from t_bas_flex_property where fid in (12502, 12503);
delete from t_bas_assistantdatagroup where fid = 12504;
delete from t_meta_bizcloud where fid = 'CL_MIG';

insert into t_bd_accounttable (fid, fnumber, fname) values (12501, 'AT_MIG', 'Migration accounts');
insert into t_bas_flex_property (fid, fnumber, fname, fflexid, fvaluetype, fvaluesource) values (12502, 'AA_DEPT', 'Department', '2', '1', 'bos_adminorg');
insert into t_bas_flex_property (fid, fnumber, fname, fflexid, fvaluetype, fvaluesource) values (12503, 'AA_PRJ', 'Project', '2', '1', 'bd_project');
insert into t_meta_bizcloud (fid, fnumber, fname) values ('CL_MIG', 'CL_MIG', 'Migration cloud');
insert into t_bas_assistantdatagroup (fid, fnumber, fname, fbizcloudid) values (12504, 'AG_MIG', 'Regions', 'CL_MIG');

insert into t_fah_valmap_struc (fid, fnumber, fname, fdescription, fenable, foutentityfield)
values (12511, 'MS_MIG_1', 'Account and department', 'to text', '1', '0'),
    (12512, 'MS_MIG_2', 'Department to status', ' ', '1', '1'),
    (12513, 'MS_MIG_3', 'Project', ' ', '0', '0');

insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, freffieldnum, fflexfieldnum, fownernum, ffieldusagetype, fbilltype)
values (12521, 12511, 0, 'account', 'Account', '12', ' ', 12501, ' ', 'fflexfield1', 'fah_valmap_struc', 1, ' '),
    (12522, 12511, 1, 'dept', 'Department', '13', ' ', 12502, ' ', 'fflexfield2', 'fah_valmap_struc', 1, ' '),
    (12523, 12511, 0, 'target', 'Target', '0', ' ', 0, ' ', 'fflexfield3', 'fah_valmap_struc', 0, ' '),
    (12524, 12512, 0, 'dept', 'Department', '13', ' ', 12502, ' ', 'fflexfield1', 'fah_valmap_struc', 1, ' '),
    (12528, 12512, 1, 'region', 'Region', '8', ' ', 12504, ' ', 'fflexfield3', 'fah_valmap_struc', 1, ' '),
    (12525, 12512, 0, 'status', 'Status', '14', 'fah_demo_bill', 0, 'billstatus', 'fflexfield2', 'fah_valmap_struc', 0, 'fah_demo_bill'),
    (12526, 12513, 0, 'prj', 'Project', '13', ' ', 12503, ' ', 'fflexfield1', 'fah_valmap_struc', 1, ' '),
    (12527, 12513, 0, 'out', 'Out', '0', ' ', 0, ' ', 'fflexfield2', 'fah_valmap_struc', 0, ' ');

insert into t_fah_flex_struc_l (fpkid, fentryid, flocaleid, fattname)
values (12531, 12521, 'zh_CN', '科目'), (12532, 12522, 'zh_CN', '部门'), (12533, 12523, 'zh_CN', '目标');
