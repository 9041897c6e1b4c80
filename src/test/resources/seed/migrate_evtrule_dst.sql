-- Job "migrate event rules", target environment: the demo bill registered with bizdate as its
-- accounting date field, event class EC_MIG, type ET_MIG and line type LT_EMIG under other ids; no
-- LT_EMIG3, no event rules yet.
delete from t_fah_bgtask_log where ftaskid = 12800;
delete from t_fah_dynextfld_valset;
delete from t_fah_evtline_gen_rule;
delete from t_fah_evt_gen_rule;
delete from t_fah_regbill_en where fid = 12891;
delete from t_fah_regbill where fid = 12891;
delete from t_meta_entityobject where fid = 'fah_demo_bill';
delete from t_fah_biz_class where fid = 12892;
delete from t_fah_biz_type where fid = 12893;
delete from t_fah_evt_linetype where fid = 12894;

insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield)
values (12891, '1', 'fah_demo_bill', 'ai', 'org', 'billstatus');
insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum)
values (12895, 12891, 1, 'C', 'bizdate', 'evtstatus');
insert into t_fah_biz_class (fid, fnumber, fname) values (12892, 'EC_MIG', 'Receipts');
insert into t_fah_biz_type (fid, fnumber, fname) values (12893, 'ET_MIG', 'Customer receipt');
insert into t_fah_evt_linetype (fid, fnumber, fname) values (12894, 'LT_EMIG', 'Receipt line');
