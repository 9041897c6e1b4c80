-- Unrecorded vouchers of request 707900 and the bills behind them (ids 7070xx-7079xx).
-- Interface vouchers 707301 (bill 707501, two XLA headers) and 707302 (bill 707502, failed in the
-- request) of type fah_demo_bill, 707303 of type fah_demo_other; only 707301 has a GL voucher.
-- The preview events 707001 (not preview) and 707002 (preview) sit behind the temporary XLA
-- headers 707101 and 707102, and the formal XLA header 707111 of bill 707501 is in status 4.
-- Formal tracker rows of bills 707601..707604 (status 4) with the reverse flags 0, 1 and 2, and a
-- row of bill 707605 on voucher 707701 that only the voucher lookup reaches; 707704 is pushed.
delete from t_fah_event_header where fid between 707000 and 707999;
delete from t_fah_ae_headers_tmp where fid between 707000 and 707999;
delete from t_fah_ae_headers where fid between 707000 and 707999;
delete from t_fah_evt_tracker_tmp where frequestid = 707900;
delete from t_fah_evt_tracker_en_tmp where frequestid = 707900;
delete from t_fah_evt_tracker where fid between 707000 and 707999;
delete from t_fah_voucher_if where fid between 707000 and 707999;
delete from t_fah_task_fail_bills where frequestid = 707900;
delete from t_gl_voucher where fid between 707000 and 707999;

insert into t_fah_event_header (fid, fnumber, fsrc_billtype, fsrc_billid, fispreview, frequestid) values
    (707001, 'EVT-707001', 'fah_demo_bill', 707501, '0', 707900),
    (707002, 'EVT-707002', 'fah_demo_bill', 707502, '1', 707900);

insert into t_fah_ae_headers_tmp (fid, fsrc_billtype, fsrc_billid, fsrceventid, frequestid) values
    (707101, 'fah_demo_bill', 707501, 707001, 707900),
    (707102, 'fah_demo_bill', 707502, 707002, 707900);

insert into t_fah_ae_headers (fid, fsrc_billtype, fsrc_billid, fsrceventid, frequestid, fstatus) values
    (707111, 'fah_demo_bill', 707501, 707001, 707900, '4'),
    (707112, 'fah_demo_bill', 707601, 707011, 707900, '4'),
    (707113, 'fah_demo_bill', 707605, 707015, 707900, '4');

insert into t_fah_evt_tracker_tmp (fid, fsrc_billtype, fsrc_billid, fxla_header_id, fgl_header_id, freverseflag, frequestid, fstatus) values
    (707201, 'fah_demo_bill', 707501, 707101, 707301, '0', 707900, '4'),
    (707202, 'fah_demo_bill', 707501, 707103, 707301, '0', 707900, '4'),
    (707203, 'fah_demo_bill', 707502, 707102, 707302, '0', 707900, '4');

insert into t_fah_evt_tracker_en_tmp (fid, fsrc_billtype, fsrc_billid, fxla_header_id, fgl_header_id, freverseflag, frequestid, fxla_line_id, fgl_line_id) values
    (707211, 'fah_demo_bill', 707501, 707101, 707301, '0', 707900, 707121, 707311),
    (707212, 'fah_demo_bill', 707501, 707103, 707301, '0', 707900, 707122, 707311),
    (707213, 'fah_demo_bill', 707502, 707102, 707302, '0', 707900, 707123, 707312);

insert into t_fah_voucher_if (fid, fnumber, fsourcebilltype, fsourcebillid, frequestid) values
    (707301, 'VIF-707301', 'fah_demo_bill', 707501, 707900),
    (707302, 'VIF-707302', 'fah_demo_bill', 707502, 707900),
    (707303, 'VIF-707303', 'fah_demo_other', 707503, 707900);

insert into t_fah_task_fail_bills (fid, frequestid, fbilltype, fsrcbillid) values
    (707401, 707900, 'fah_demo_bill', 707502);

insert into t_gl_voucher (fid, fnumber) values (707301, 'GL-707301'), (707704, 'GL-707704');

insert into t_fah_evt_tracker (fid, fsrc_billtype, fsrc_billid, fxla_header_id, fgl_header_id, freverseflag, frequestid, fstatus) values
    (707801, 'fah_demo_bill', 707601, 707112, 707701, '0', 707900, '4'),
    (707802, 'fah_demo_bill', 707602, 707114, 707701, '1', 707900, '4'),
    (707803, 'fah_demo_bill', 707602, 707115, 707702, '0', 707900, '4'),
    (707804, 'fah_demo_bill', 707603, 707116, 707703, '2', 707900, '4'),
    (707805, 'fah_demo_bill', 707604, 707117, 707704, '0', 707900, '4'),
    (707806, 'fah_demo_bill', 707605, 707113, 707701, '0', 707900, '4'),
    (707807, 'fah_demo_bill', 707606, 707118, 707705, '0', 707900, '0');
