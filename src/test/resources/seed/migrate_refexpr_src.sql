-- Job "migrate reference fields", source environment: RF_MIG_1 on the demo bill's detail entry,
-- RF_MIG_2 on its head, RF_MIG_3 on the voucher, which the target environment has not registered.
delete from t_fah_dvf_ref_expr where fid in (12401, 12402, 12403);

insert into t_fah_dvf_ref_expr (fid, fnumber, fname, fsrcbilltype, fsrcbillentry, fcustomvalue, ffieldtype, fvaluesource, fenable, fexprdvfcfgid)
values (12401, 'RF_MIG_1', 'Line amount', 'fah_demo_bill', 'detailentry', 'detailentry.amount', '3', '1', '1', 12411),
    (12402, 'RF_MIG_2', 'Pay mode', 'fah_demo_bill', 'fah_demo_bill', 'paymode', '0', '1', '0', 12412),
    (12403, 'RF_MIG_3', 'Voucher type', 'gl_voucher', 'entries', 'vouchertype', '7', '1', '1', 12413);
