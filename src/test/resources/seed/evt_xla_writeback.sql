-- Job "write voucher creation back to source bills" (load after evt_xla_generate.sql): the demo bill
-- registers the write-back plugin kd.fi.v2.fah.util.DemoBillWriteBackPlugin (a test class). Request
-- 61951 pushed bill 61701 into the two GL vouchers 61961 (JZ-61961) and 61962 (JZ-61962); bill 61702
-- is tracked without a voucher (debit and credit equal, nothing to post).
delete from t_fah_evt_tracker where frequestid = 61951;
delete from t_gl_voucher where fid in (61961, 61962);

update t_fah_regbill set fwritebackplugin = 'kd.fi.v2.fah.util.DemoBillWriteBackPlugin' where fid = 61201;
insert into t_gl_voucher (fid, fnumber, fbookid, forgid, fperiodid, ftypeid, fbillstatus)
values (61961, 'JZ-61961', 61501, 61100, 61550, 61560, 'B'),
    (61962, 'JZ-61962', 61501, 61100, 61550, 61560, 'B');
insert into t_fah_evt_tracker (fid, fsrc_billtype, fsrc_billid, fxla_header_id, fgl_header_id, freverseflag, frequestid, fstatus)
values (61971, 'fah_demo_bill', 61701, 61981, 61961, '0', 61951, '4'),
    (61972, 'fah_demo_bill', 61701, 61982, 61962, '0', 61951, '4'),
    (61973, 'fah_demo_bill', 61702, 61983, 0, '0', 61951, '4');
