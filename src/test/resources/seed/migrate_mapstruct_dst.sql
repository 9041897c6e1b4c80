-- Job "migrate mapping structures", target environment: the account table AT_MIG and the dimension
-- AA_DEPT and the group AG_MIG of cloud CL_MIG under other ids (beside a group AG_MIG of another
-- cloud), no AA_PRJ, no structures yet.
delete from t_fah_bgtask_log where ftaskid = 12500;
delete from t_fah_flex_struc_l;
delete from t_fah_flex_struc;
delete from t_fah_valmap_struc;
delete from t_bd_accounttable where fid = 12591;
delete from t_bas_flex_property where fid = 12592;
delete from t_bas_assistantdatagroup where fid in (12593, 12594);
delete from t_meta_bizcloud where fid in ('CL_MIG', 'CL_OTHER');

insert into t_bd_accounttable (fid, fnumber, fname) values (12591, 'AT_MIG', 'Migration accounts');
insert into t_bas_flex_property (fid, fnumber, fname, fflexid, fvaluetype, fvaluesource) values (12592, 'AA_DEPT', 'Department', '2', '1', 'bos_adminorg');
insert into t_meta_bizcloud (fid, fnumber, fname) values ('CL_MIG', 'CL_MIG', 'Migration cloud'), ('CL_OTHER', 'CL_OTHER', 'Other cloud');
insert into t_bas_assistantdatagroup (fid, fnumber, fname, fbizcloudid) values (12594, 'AG_MIG', 'Regions', 'CL_OTHER'), (12593, 'AG_MIG', 'Regions', 'CL_MIG');
