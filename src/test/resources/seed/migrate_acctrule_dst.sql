-- Job "migrate accounting rules", target environment: the demo bill registered, purpose AP_AR,
-- line type LT_AR, merge rule GM_AR and event rules ER_AR_1 to ER_AR_3 (with their lines) under
-- other ids; no AP_X, no accounting rules yet.
delete from t_fah_bgtask_log where ftaskid = 12900;
delete from t_fah_dynextfld_valset;
delete from t_fah_evt_acctline;
delete from t_fah_evt_acctpublicinfo;
delete from t_fah_evt_acctgroup;
delete from t_fah_evt_acctrule;
delete from t_fah_evtline_gen_rule where fid in (12994, 12995, 12998);
delete from t_fah_evt_gen_rule where fid in (12994, 12995, 12998);
delete from t_fah_xla_merge_rule where fid = 12993;
delete from t_fah_evt_linetype where fid = 12992;
delete from t_fah_evt_accountpurpose where fid = 12991;
delete from t_fah_regbill where fid = 12990;
delete from t_meta_entityobject where fid = 'fah_demo_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield)
values (12990, '1', 'fah_demo_bill', 'ai', 'org', 'billstatus');
insert into t_fah_evt_accountpurpose (fid, fnumber, fname) values (12991, 'AP_AR', 'Receivables');
insert into t_fah_evt_linetype (fid, fnumber, fname) values (12992, 'LT_AR', 'Receivable line');
insert into t_fah_xla_merge_rule (fid, fnumber, fname, fenable, fgroupid) values (12993, 'GM_AR', 'Merge receivables', '1', 12991);
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fmasterid, fsourcebill, fsourceentry, fbizorg, fbizdate, fneedacct, fbookeddate, fstatus, fenable)
values (12994, 'ER_AR_1', 'Receivables 1', 12994, 'fah_demo_bill', 'detailentry', 'org', 'bizdate', '1', 'bizdate', 'C', '1'),
    (12995, 'ER_AR_2', 'Receivables 2', 12995, 'fah_demo_bill', 'detailentry', 'org', 'bizdate', '1', 'bizdate', 'C', '1'),
    (12998, 'ER_AR_3', 'Receivables 3', 12998, 'fah_demo_bill', 'detailentry', 'org', 'bizdate', '1', 'bizdate', 'C', '1');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable)
values (12996, 12994, 1, 12992, '1'), (12997, 12995, 1, 12992, '1'), (12999, 12998, 1, 12992, '1');
