-- Reversal request 709900 of bill type fah_demo_bill (ids 7090xx-7099xx). Bills 709501 and 709502
-- were pushed by request 709800: their XLA headers 709101 and 709102 (now reversed, status 2) made
-- the GL vouchers 709301 and 709302. The reversal generated the reversing events 709211, 709212
-- and XLA headers 709111, 709112 (reverse status 1, negative amounts) in book 709001 of org 709011
-- (book type 709021, open period 709031 = July 2024).
delete from t_fah_request_task where fid = 709900;
delete from t_fah_event_header where fid between 709000 and 709999;
delete from t_fah_ae_lines where fid between 709000 and 709999;
delete from t_fah_ae_headers where fid between 709000 and 709999;
delete from t_fah_evt_tracker where fsrc_billid between 709000 and 709999;
delete from t_fah_evt_tracker_en where fsrc_billid between 709000 and 709999;
delete from t_fah_task_fail_bills where frequestid = 709900;
delete from t_gl_voucherentry where fid between 709000 and 709999;
delete from t_gl_voucher where fid between 709000 and 709999;
delete from t_fah_voucherentry_if where fid in (select fid from t_fah_voucher_if where frequestid = 709900);
delete from t_fah_voucher_if where frequestid = 709900;
delete from t_bd_accountbooks where fid = 709001;
delete from t_bd_period where fid = 709031;

insert into t_bd_period (fid, fnumber, fbegindate, fenddate) values
    (709031, '202407', '2024-07-01 00:00:00', '2024-07-31 00:00:00');
insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fbasecurrencyid, fcurperiodid, fstartperiodid) values
    (709001, 'BOOK-709001', 709011, 709021, 709041, 709031, 709031);

insert into t_fah_request_task (fid, ftaskno, ftasktype, fstatus) values (709900, 'REQ-709900', '2', '1');

insert into t_gl_voucher (fid, fnumber, fbillstatus, forgid, fbookid, fbooktypeid, fperiodid) values
    (709301, 'GL-709301', 'C', 709011, 709001, 709021, 709031),
    (709302, 'GL-709302', 'C', 709011, 709001, 709021, 709031);
insert into t_fah_evt_tracker (fid, fsrc_billtype, fsrc_billid, fxla_header_id, fgl_header_id, freverseflag, frequestid, fstatus) values
    (709701, 'fah_demo_bill', 709501, 709101, 709301, '0', 709800, '4'),
    (709702, 'fah_demo_bill', 709502, 709102, 709302, '0', 709800, '4');

insert into t_fah_event_header (fid, fnumber, forgid, fsrc_billtype, fsrc_billno, fsrc_billid, fbizdate, fbookeddate, freversestatus, frequestid, fstatus) values
    (709201, 'EVT-709201', 709011, 'fah_demo_bill', 'BILL-709501', 709501, '2024-07-15 00:00:00', '2024-07-15 00:00:00', '2', 709800, '4'),
    (709202, 'EVT-709202', 709011, 'fah_demo_bill', 'BILL-709502', 709502, '2024-07-15 00:00:00', '2024-07-15 00:00:00', '2', 709800, '4'),
    (709211, 'EVT-709211', 709011, 'fah_demo_bill', 'BILL-709501', 709501, '2024-07-20 00:00:00', '2024-07-20 00:00:00', '1', 709900, '4'),
    (709212, 'EVT-709212', 709011, 'fah_demo_bill', 'BILL-709502', 709502, '2024-07-20 00:00:00', '2024-07-20 00:00:00', '1', 709900, '4');

insert into t_fah_ae_headers (fid, fnumber, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
        fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid,
        frequestid, frelateid, freversestatus, fstatus, fvoucherstatus) values
    (709101, 'XLA-709101', 709021, 709001, 709011, 709031, 709051, 'sale', '2024-07-15 00:00:00', '2024-07-15 00:00:00',
        'fah_demo_bill', 709501, 'BILL-709501', 100, 100, 709041, 709201, 709800, 0, '2', '4', '2'),
    (709102, 'XLA-709102', 709021, 709001, 709011, 709031, 709051, 'sale', '2024-07-15 00:00:00', '2024-07-15 00:00:00',
        'fah_demo_bill', 709502, 'BILL-709502', 50, 50, 709041, 709202, 709800, 0, '2', '4', '2'),
    (709111, 'XLA-709111', 709021, 709001, 709011, 709031, 709051, 'reverse sale', '2024-07-20 00:00:00', '2024-07-20 00:00:00',
        'fah_demo_bill', 709501, 'BILL-709501', -100, -100, 709041, 709211, 709900, 709101, '1', '4', '0'),
    (709112, 'XLA-709112', 709021, 709001, 709011, 709031, 709051, 'reverse sale', '2024-07-20 00:00:00', '2024-07-20 00:00:00',
        'fah_demo_bill', 709502, 'BILL-709502', -50, -50, 709041, 709212, 709900, 709102, '1', '4', '0');

insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
        flocal_exchangerate, fdescription, fentrydc, frequestid) values
    (709121, 709111, 1, 709401, 709041, -100, 0, -100, 0, 1, 'reverse receivable', '1', 709900),
    (709122, 709111, 2, 709402, 709041, 0, -100, 0, -100, 1, 'reverse revenue', '-1', 709900),
    (709123, 709112, 1, 709401, 709041, -50, 0, -50, 0, 1, 'reverse receivable', '1', 709900),
    (709124, 709112, 2, 709402, 709041, 0, -50, 0, -50, 1, 'reverse revenue', '-1', 709900);
