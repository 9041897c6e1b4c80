-- Job "migrate mapping structures", target environment: the account table AT_MIG and the dimension
-- AA_DEPT under other ids, no AA_PRJ, no structures yet.
delete from t_fah_bgtask_log where ftaskid = 12500;
delete from t_fah_flex_struc_l;
delete from t_fah_flex_struc;
delete from t_fah_valmap_struc;
delete from t_bd_accounttable where fid = 12591;
delete from t_bas_flex_property where fid = 12592;

insert into t_bd_accounttable (fid, fnumber, fname) values (12591, 'AT_MIG', 'Migration accounts');
insert into t_bas_flex_property (fid, fnumber, fname, fflexid, fvaluetype, fvaluesource) values (12592, 'AA_DEPT', 'Department', '2', '1', 'bos_adminorg');
