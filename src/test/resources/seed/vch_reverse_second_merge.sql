-- Interface vouchers of request 710900 made under merge rule 710001 (ids 7100xx-7109xx), which
-- passes zero entries to the GL and rebuilds the attachment count and the booked date from the
-- merged vouchers. 710101 (bill 710501, 1 attachment, booked 2024-07-10) and 710102 (bill 710502,
-- 2 attachments, booked 2024-07-12) share book, org, period and voucher type; 710103 is of period
-- 710032. Each voucher debits account 710401 and credits 710402.
-- For the GL push: saved GL voucher 710301, balanced (one XLA header 710211 of bill 710501); 710302 has no GL
-- voucher row although it was reported saved (two XLA headers 710212, 710213 of bill 710502).
delete from t_fah_xla_vch_rewrtrule where fid = 710001;
delete from t_fah_xla_merge_rule where fid = 710001;
delete from t_fah_voucherentry_if where fid between 710000 and 710999;
delete from t_fah_voucher_if where fid between 710000 and 710999;
delete from t_fah_ae_headers where fid between 710000 and 710999;
delete from t_fah_evt_tracker where fxla_header_id between 710000 and 710999;
delete from t_gl_voucherentry where fid between 710000 and 710999;
delete from t_gl_voucher where fid between 710000 and 710999;
delete from t_fah_task_fail_bills where frequestid = 710900;

insert into t_fah_xla_merge_rule (fid, fnumber, fname, fenable, fsummarytype, fpasstogl) values
    (710001, 'MR-710001', 'Second merge by period', '1', '2', '1');
insert into t_fah_xla_vch_rewrtrule (fentryid, fid, fseq, fsrcfield, fsrcfieldenable, frebuildvalue) values
    (710011, 710001, 2, 'attachment', '1', ' '),
    (710012, 710001, 3, 'bookeddate', '1', ' ');

insert into t_fah_voucher_if (fid, fnumber, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
        fcreatorid, fattachments, fsourcebilltype, fsourcebillid, fdebitlocamount, fcreditlocamount, floccurrency, frequestid,
        fsummarystage, fmergeruleid) values
    (710101, 'VIF-710101', 710021, 710001, 710011, 710031, 710051, 'sale', '2024-07-10 00:00:00', '2024-07-10 00:00:00',
        710061, 1, 'fah_demo_bill', 710501, 100, 100, 710041, 710900, '1', 710001),
    (710102, 'VIF-710102', 710021, 710001, 710011, 710031, 710051, 'sale', '2024-07-12 00:00:00', '2024-07-12 00:00:00',
        710061, 2, 'fah_demo_bill', 710502, 50, 50, 710041, 710900, '1', 710001),
    (710103, 'VIF-710103', 710021, 710001, 710011, 710032, 710051, 'sale', '2024-08-02 00:00:00', '2024-08-02 00:00:00',
        710061, 1, 'fah_demo_bill', 710503, 30, 30, 710041, 710900, '1', 710001);
insert into t_fah_voucherentry_if (fentryid, fid, faccountid, fcurrencyid, flocalexchangerate, foriginaldebit, foriginalcredit,
        flocaldebit, flocalcredit, fseq, fdescription, fentrydc, forgid, fperiodid, fismerge) values
    (710111, 710101, 710401, 710041, 1, 100, 0, 100, 0, 1, 'receivable', '1', 710011, 710031, '1'),
    (710112, 710101, 710402, 710041, 1, 0, 100, 0, 100, 2, 'revenue', '-1', 710011, 710031, '1'),
    (710121, 710102, 710401, 710041, 1, 50, 0, 50, 0, 1, 'receivable', '1', 710011, 710031, '1'),
    (710122, 710102, 710402, 710041, 1, 0, 50, 0, 50, 2, 'revenue', '-1', 710011, 710031, '1'),
    (710131, 710103, 710401, 710041, 1, 30, 0, 30, 0, 1, 'receivable', '1', 710011, 710032, '1'),
    (710132, 710103, 710402, 710041, 1, 0, 30, 0, 30, 2, 'revenue', '-1', 710011, 710032, '1');

insert into t_fah_ae_headers (fid, fsrc_billtype, fsrc_billid, fsrc_systype, frequestid, fstatus, fvoucherstatus) values
    (710211, 'fah_demo_bill', 710501, 1, 710900, '4', '0'),
    (710212, 'fah_demo_bill', 710502, 1, 710900, '4', '0'),
    (710213, 'fah_demo_bill', 710502, 1, 710900, '4', '0');
insert into t_fah_voucher_if (fid, fnumber, fsourcebilltype, fsourcebillid, frequestid) values
    (710301, 'VIF-710301', 'fah_demo_bill', 710501, 710900),
    (710302, 'VIF-710302', 'fah_demo_bill', 710502, 710900),
    (710303, 'VIF-710303', 'fah_demo_bill', 710503, 710900);
insert into t_gl_voucher (fid, fnumber, fbillstatus, fsourcebilltype, fsourcebillid) values
    (710301, 'GL-710301', 'A', 'fah_demo_bill', 710501);
insert into t_gl_voucherentry (fentryid, fid, fseq, flocaldebit, flocalcredit) values (710311, 710301, 1, 100, 0),
    (710312, 710301, 2, 0, 100);
