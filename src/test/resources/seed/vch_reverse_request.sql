-- Reversal request 709900 (ids 7090xx-7099xx), book 709001 of org 709011 (book type 709021, open
-- period 709031 = July 2024). Request 709800 had booked the bills 709501, 709502 and 709503 of
-- fah_demo_bill and 709504 of fah_demo_other: their XLA headers 709101..709104 (now marked reversed,
-- status 2) with lines 709131..709138. Only the lines of 709501 reached a GL voucher (709301 with
-- lines 709311, 709312); the lines of 709502 were tracked without a GL line.
-- The reversal generated reversing events 709211..709214 and XLA headers 709111..709114 (reverse
-- status 1, negative amounts, copied to the run's temporary tables as generation leaves them),
-- whose lines 709121..709128 link back to the lines they reverse (link type 1). The reversal of
-- 709503 and of 709504 failed in this request (XLA status 8, bills in t_fah_task_fail_bills).
delete from t_fah_request_task where fid = 709900;
delete from t_fah_event_header where fid between 709000 and 709999;
delete from t_fah_ae_lines_lnk where fid between 709000 and 709999;
delete from t_fah_ae_lines where fid between 709000 and 709999;
delete from t_fah_ae_headers where fid between 709000 and 709999;
delete from t_fah_ae_lines_tmp where fid between 709000 and 709999;
delete from t_fah_ae_headers_tmp where fid between 709000 and 709999;
delete from t_fah_evt_tracker where fsrc_billid between 709000 and 709999;
delete from t_fah_evt_tracker_en where fsrc_billid between 709000 and 709999;
delete from t_fah_evt_tracker_tmp where frequestid = 709900;
delete from t_fah_evt_tracker_en_tmp where frequestid = 709900;
delete from t_fah_task_fail_bills where frequestid = 709900;
delete from t_gl_reverserelation where fsrcentityid between 709000 and 709999;
delete from t_gl_voucherentry where fid in (select fid from t_gl_voucher where fsourcebillid between 709000 and 709999);
delete from t_gl_voucher where fsourcebillid between 709000 and 709999;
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

insert into t_fah_request_task (fid, ftaskno, ftasktype, fstatus) values (709900, 'REQ-709900', '2', '2');

insert into t_gl_voucher (fid, fnumber, fbillstatus, forgid, fbookid, fbooktypeid, fperiodid, ftypeid, fsourcebilltype, fsourcebillid,
        fdebitlocamount, fcreditlocamount) values
    (709301, 'GL-709301', 'C', 709011, 709001, 709021, 709031, 709051, 'fah_demo_bill', 709501, 100, 100);
insert into t_gl_voucherentry (fentryid, fid, fseq, faccountid, flocaldebit, flocalcredit) values
    (709311, 709301, 1, 709401, 100, 0), (709312, 709301, 2, 709402, 0, 100);

insert into t_fah_evt_tracker (fid, fsrc_billtype, fsrc_billid, fxla_header_id, fgl_header_id, freverseflag, frequestid, fstatus) values
    (709701, 'fah_demo_bill', 709501, 709101, 709301, '0', 709800, '4'),
    (709702, 'fah_demo_bill', 709502, 709102, 709302, '0', 709800, '4');
insert into t_fah_evt_tracker_en (fid, fsrc_billtype, fsrc_billid, fxla_header_id, fgl_header_id, freverseflag, frequestid,
        fxla_line_id, fgl_line_id) values
    (709131, 'fah_demo_bill', 709501, 709101, 709301, '0', 709800, 709131, 709311),
    (709132, 'fah_demo_bill', 709501, 709101, 709301, '0', 709800, 709132, 709312),
    (709133, 'fah_demo_bill', 709502, 709102, 709302, '0', 709800, 709133, 0),
    (709134, 'fah_demo_bill', 709502, 709102, 709302, '0', 709800, 709134, 0);

insert into t_fah_event_header (fid, fnumber, forgid, fsrc_billtype, fsrc_billno, fsrc_billid, fbizdate, fbookeddate, freversestatus, frequestid, fstatus) values
    (709201, 'EVT-709201', 709011, 'fah_demo_bill', 'BILL-709501', 709501, '2024-07-15 00:00:00', '2024-07-15 00:00:00', '2', 709800, '4'),
    (709202, 'EVT-709202', 709011, 'fah_demo_bill', 'BILL-709502', 709502, '2024-07-15 00:00:00', '2024-07-15 00:00:00', '2', 709800, '4'),
    (709203, 'EVT-709203', 709011, 'fah_demo_bill', 'BILL-709503', 709503, '2024-07-15 00:00:00', '2024-07-15 00:00:00', '2', 709800, '4'),
    (709204, 'EVT-709204', 709011, 'fah_demo_other', 'BILL-709504', 709504, '2024-07-15 00:00:00', '2024-07-15 00:00:00', '2', 709800, '4'),
    (709211, 'EVT-709211', 709011, 'fah_demo_bill', 'BILL-709501', 709501, '2024-07-20 00:00:00', '2024-07-20 00:00:00', '1', 709900, '4'),
    (709212, 'EVT-709212', 709011, 'fah_demo_bill', 'BILL-709502', 709502, '2024-07-20 00:00:00', '2024-07-20 00:00:00', '1', 709900, '4'),
    (709213, 'EVT-709213', 709011, 'fah_demo_bill', 'BILL-709503', 709503, '2024-07-20 00:00:00', '2024-07-20 00:00:00', '1', 709900, '4'),
    (709214, 'EVT-709214', 709011, 'fah_demo_other', 'BILL-709504', 709504, '2024-07-20 00:00:00', '2024-07-20 00:00:00', '1', 709900, '4');

insert into t_fah_ae_headers (fid, fnumber, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
        fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid,
        frequestid, frelateid, freversestatus, fstatus, fvoucherstatus) values
    (709101, 'XLA-709101', 709021, 709001, 709011, 709031, 709051, 'sale', '2024-07-15 00:00:00', '2024-07-15 00:00:00',
        'fah_demo_bill', 709501, 'BILL-709501', 100, 100, 709041, 709201, 709800, 0, '2', '4', '2'),
    (709102, 'XLA-709102', 709021, 709001, 709011, 709031, 709051, 'sale', '2024-07-15 00:00:00', '2024-07-15 00:00:00',
        'fah_demo_bill', 709502, 'BILL-709502', 50, 50, 709041, 709202, 709800, 0, '2', '4', '2'),
    (709103, 'XLA-709103', 709021, 709001, 709011, 709031, 709051, 'sale', '2024-07-15 00:00:00', '2024-07-15 00:00:00',
        'fah_demo_bill', 709503, 'BILL-709503', 30, 30, 709041, 709203, 709800, 0, '2', '4', '2'),
    (709104, 'XLA-709104', 709021, 709001, 709011, 709031, 709051, 'sale', '2024-07-15 00:00:00', '2024-07-15 00:00:00',
        'fah_demo_other', 709504, 'BILL-709504', 20, 20, 709041, 709204, 709800, 0, '2', '4', '2'),
    (709111, 'XLA-709111', 709021, 709001, 709011, 709031, 709051, 'reverse sale', '2024-07-20 00:00:00', '2024-07-20 00:00:00',
        'fah_demo_bill', 709501, 'BILL-709501', -100, -100, 709041, 709211, 709900, 709101, '1', '4', '0'),
    (709112, 'XLA-709112', 709021, 709001, 709011, 709031, 709051, 'reverse sale', '2024-07-20 00:00:00', '2024-07-20 00:00:00',
        'fah_demo_bill', 709502, 'BILL-709502', -50, -50, 709041, 709212, 709900, 709102, '1', '4', '0'),
    (709113, 'XLA-709113', 709021, 709001, 709011, 709031, 709051, 'reverse sale', '2024-07-20 00:00:00', '2024-07-20 00:00:00',
        'fah_demo_bill', 709503, 'BILL-709503', -30, -30, 709041, 709213, 709900, 709103, '1', '8', '0'),
    (709114, 'XLA-709114', 709021, 709001, 709011, 709031, 709051, 'reverse sale', '2024-07-20 00:00:00', '2024-07-20 00:00:00',
        'fah_demo_other', 709504, 'BILL-709504', -20, -20, 709041, 709214, 709900, 709104, '1', '8', '0');
insert into t_fah_ae_headers_tmp (fid, fnumber, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
        fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid,
        frequestid, frelateid, freversestatus, fstatus)
    select fid, fnumber, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
        fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid,
        frequestid, frelateid, freversestatus, fstatus
    from t_fah_ae_headers where fid between 709111 and 709114;

insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
        flocal_exchangerate, fdescription, fentrydc, frequestid) values
    (709131, 709101, 1, 709401, 709041, 100, 0, 100, 0, 1, 'receivable', '1', 709800),
    (709132, 709101, 2, 709402, 709041, 0, 100, 0, 100, 1, 'revenue', '-1', 709800),
    (709133, 709102, 1, 709401, 709041, 50, 0, 50, 0, 1, 'receivable', '1', 709800),
    (709134, 709102, 2, 709402, 709041, 0, 50, 0, 50, 1, 'revenue', '-1', 709800),
    (709135, 709103, 1, 709401, 709041, 30, 0, 30, 0, 1, 'receivable', '1', 709800),
    (709136, 709103, 2, 709402, 709041, 0, 30, 0, 30, 1, 'revenue', '-1', 709800),
    (709137, 709104, 1, 709401, 709041, 20, 0, 20, 0, 1, 'receivable', '1', 709800),
    (709138, 709104, 2, 709402, 709041, 0, 20, 0, 20, 1, 'revenue', '-1', 709800),
    (709121, 709111, 1, 709401, 709041, -100, 0, -100, 0, 1, 'reverse receivable', '1', 709900),
    (709122, 709111, 2, 709402, 709041, 0, -100, 0, -100, 1, 'reverse revenue', '-1', 709900),
    (709123, 709112, 1, 709401, 709041, -50, 0, -50, 0, 1, 'reverse receivable', '1', 709900),
    (709124, 709112, 2, 709402, 709041, 0, -50, 0, -50, 1, 'reverse revenue', '-1', 709900),
    (709125, 709113, 1, 709401, 709041, -30, 0, -30, 0, 1, 'reverse receivable', '1', 709900),
    (709126, 709113, 2, 709402, 709041, 0, -30, 0, -30, 1, 'reverse revenue', '-1', 709900),
    (709127, 709114, 1, 709401, 709041, -20, 0, -20, 0, 1, 'reverse receivable', '1', 709900),
    (709128, 709114, 2, 709402, 709041, 0, -20, 0, -20, 1, 'reverse revenue', '-1', 709900);
insert into t_fah_ae_lines_tmp (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
        flocal_exchangerate, fdescription, fentrydc, frequestid)
    select fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
        flocal_exchangerate, fdescription, fentrydc, frequestid
    from t_fah_ae_lines where fid between 709111 and 709114;

insert into t_fah_ae_lines_lnk (fid, frequestid, flinktargetlineid, flinktype) values
    (709121, 709900, 709131, '1'), (709122, 709900, 709132, '1'),
    (709123, 709900, 709133, '1'), (709124, 709900, 709134, '1'),
    (709125, 709900, 709135, '1'), (709126, 709900, 709136, '1'),
    (709127, 709900, 709137, '1'), (709128, 709900, 709138, '1');

insert into t_fah_task_fail_bills (fid, frequestid, fbilltype, fsrcbillid, fsrcbillno, fmsg) values
    (709601, 709900, 'fah_demo_bill', 709503, 'BILL-709503', 'reversal failed'),
    (709602, 709900, 'fah_demo_other', 709504, 'BILL-709504', 'reversal failed');
