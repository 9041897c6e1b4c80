-- Job "read registration-bill rules": three source bill types, two registrations enabled (the
-- first with two key-field entries), one disabled.
delete from t_fah_regbill_en where fid in (35001, 35002, 35003);
delete from t_fah_regbill where fid in (35001, 35002, 35003);
delete from t_meta_entityobject where fid in ('demo_regbill_a', 'demo_regbill_b', 'demo_regbill_c');

insert into t_meta_entityobject (fid, fnumber, fname) values ('demo_regbill_a', 'demo_regbill_a', 'Receivable demo');
insert into t_meta_entityobject (fid, fnumber, fname) values ('demo_regbill_b', 'demo_regbill_b', 'Payable demo');
insert into t_meta_entityobject (fid, fnumber, fname) values ('demo_regbill_c', 'demo_regbill_c', 'Expense demo');

insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield, fwritebackplugin)
values (35001, '1', 'demo_regbill_a', 'ar', 'org', 'billstatus', 'demo.ArWriteBack');
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield, fwritebackplugin)
values (35002, '1', 'demo_regbill_b', 'ap', 'payorg', 'billstatus', ' ');
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield, fwritebackplugin)
values (35003, '0', 'demo_regbill_c', 'er', 'costcompany', 'billstatus', ' ');

insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum, fdescription)
values (35011, 35001, 1, 'C', 'bizdate', 'evtstatus', 'audited');
insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum, fdescription)
values (35012, 35001, 2, 'D,E', 'auditdate', 'evtstatus', 'closed');
insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum, fdescription)
values (35021, 35002, 1, 'C', 'bizdate', 'evtstatus', 'audited');
insert into t_fah_regbill_en (fentryid, fid, fseq, fsrcbillstatusval, fsrcbilldatefieldnum, fevtstatusfieldnum, fdescription)
values (35031, 35003, 1, 'C', 'expdate', 'evtstatus', 'audited');
