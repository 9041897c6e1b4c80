-- Job "migrate reference fields", target environment: only the demo bill is registered; no
-- reference fields yet.
delete from t_fah_bgtask_log where ftaskid = 12400;
delete from t_fah_dvf_ref_expr;
delete from t_fah_regbill_en where fid = 12491;
delete from t_fah_regbill where fid = 12491;

insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield)
values (12491, '1', 'fah_demo_bill', 'ai', 'org', 'billstatus');
