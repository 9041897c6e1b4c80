-- Job "migrate group-and-merge rules", source environment: GM_MIG_1 (purpose AP_MAIN, extension
-- field EXT_PRJ, creator fixed to user u_mig), GM_MIG_2 (purpose AP_MAIN, custom merge field paymode
-- of the demo bill) and GM_MIG_3, whose purpose AP_LOCAL the target environment does not have.
delete from t_fah_xla_vch_rewrtrule where fid in (12331, 12332, 12333);
delete from t_fah_xla_merge_custflds where fid in (12331, 12332, 12333);
delete from t_fah_xla_merge_rule where fid in (12331, 12332, 12333);
delete from t_fah_evt_accountpurpose where fid in (12301, 12302);
delete from t_sec_user where fid = 12311;
delete from t_fah_acctextendfield where fid = 12321;

insert into t_fah_evt_accountpurpose (fid, fnumber, fname) values (12301, 'AP_MAIN', 'Main purpose');
insert into t_fah_evt_accountpurpose (fid, fnumber, fname) values (12302, 'AP_LOCAL', 'Local purpose');
insert into t_sec_user (fid, fnumber, fname) values (12311, 'u_mig', 'Migration user');
insert into t_fah_acctextendfield (fid, fnumber, fname, fvoucherfield, fdatatype) values (12321, 'EXT_PRJ', 'Project', 'project', '0');

insert into t_fah_xla_merge_rule (fid, fnumber, fname, fenable, fgroupid, fdescription, fpasstogl, fsummarytype, fextendedfield,
    fbookdatesummary, fextendedfieldsummary)
values (12331, 'GM_MIG_1', 'Merge by project', '1', 12301, 'one voucher a project', '0', '1', 'EXT_PRJ', '1', '1');
insert into t_fah_xla_merge_rule (fid, fnumber, fname, fenable, fgroupid, fdescription, fpasstogl, fsummarytype, fcustomfieldsummary)
values (12332, 'GM_MIG_2', 'Merge by pay mode', '1', 12301, ' ', '1', '1', '1');
insert into t_fah_xla_merge_rule (fid, fnumber, fname, fenable, fgroupid, fsummarytype)
values (12333, 'GM_MIG_3', 'Local merge', '1', 12302, '0');

insert into t_fah_xla_vch_rewrtrule (fentryid, fid, fseq, fsrcfield, fsrcfieldenable, frebuildvalue)
values (12341, 12331, 1, 'creator', '1', '12311'),
    (12342, 12331, 3, 'bookeddate', '1', ' '),
    (12343, 12332, 3, 'bookeddate', '1', ' '),
    (12344, 12333, 4, 'bizdate', '1', ' ');
insert into t_fah_xla_merge_custflds (fentryid, fid, fseq, fbilltype, ffieldnumber, ffieldname)
values (12351, 12332, 1, 'fah_demo_bill', '{paymode}', 'Pay mode');
