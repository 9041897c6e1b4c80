-- Job "migrate group-and-merge rules", target environment: purpose AP_MAIN, user u_mig and extension
-- field EXT_PRJ under other ids, no AP_LOCAL, no merge rules yet.
delete from t_fah_bgtask_log where ftaskid = 12300;
delete from t_fah_xla_vch_rewrtrule;
delete from t_fah_xla_merge_custflds;
delete from t_fah_xla_merge_rule;
delete from t_fah_evt_accountpurpose where fid = 12391;
delete from t_sec_user where fid = 12392;
delete from t_fah_acctextendfield where fid = 12393;

insert into t_fah_evt_accountpurpose (fid, fnumber, fname) values (12391, 'AP_MAIN', 'Main purpose');
insert into t_sec_user (fid, fnumber, fname) values (12392, 'u_mig', 'Migration user');
insert into t_fah_acctextendfield (fid, fnumber, fname, fvoucherfield, fdatatype) values (12393, 'EXT_PRJ', 'Project', 'project', '0');
