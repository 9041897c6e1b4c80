-- Job "migrate registration bills", source environment: three registrations of the demo bill,
-- the third from an application that the target environment does not have.
delete from t_fah_regbill_en where fid in (12101, 12102, 12103);
delete from t_fah_regbill where fid in (12101, 12102, 12103);
delete from t_meta_bizapp where fid in ('mig_app_ar', 'mig_app_ap');
delete from t_meta_entityobject where fid = 'fah_demo_bill';

insert into t_meta_bizapp (fid, fnumber, fname) values ('mig_app_ar', 'ar', 'Receivables');
insert into t_meta_bizapp (fid, fnumber, fname) values ('mig_app_ap', 'ap', 'Payables');
insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');

insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield, fwritebackplugin)
values (12101, '1', 'fah_demo_bill', 'mig_app_ar', 'org', 'billstatus', 'demo.WriteBack');
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield, fwritebackplugin)
values (12102, '0', 'fah_demo_bill', 'mig_app_ar', 'org', 'paymode', ' ');
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield, fwritebackplugin)
values (12103, '0', 'fah_demo_bill', 'mig_app_ap', 'org', 'billstatus', ' ');

insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum, fdescription)
values (12111, 12101, 1, 'C', 'bizdate', 'evtstatus', 'audited');
insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum, fdescription)
values (12112, 12101, 2, 'A,C', 'bookeddate', 'evtstatus', 'booked');
insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum, fdescription)
values (12121, 12102, 1, 'C', 'bizdate', 'evtstatus', 'by pay mode');
insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum, fdescription)
values (12131, 12103, 1, 'C', 'bizdate', 'evtstatus', 'payables');
