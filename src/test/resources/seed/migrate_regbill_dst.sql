-- Job "migrate registration bills", target environment: the demo bill and only the receivables
-- application; no registrations yet.
delete from t_fah_bgtask_log where ftaskid = 12100;
delete from t_fah_regbill_en;
delete from t_fah_regbill;
delete from t_meta_bizapp where fid in ('mig_app_ar', 'mig_app_ap');
delete from t_meta_entityobject where fid = 'fah_demo_bill';

insert into t_meta_bizapp (fid, fnumber, fname) values ('mig_app_ar', 'ar', 'Receivables');
insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
