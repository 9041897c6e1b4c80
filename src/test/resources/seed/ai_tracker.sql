-- Bill-to-voucher links of bill type fah_trk_bill: bill 809101 in the legacy tracker (voucher 809501,
-- reversal 809502) and again in the event tracker with the same voucher; bill 809102 with a legacy row
-- of voucher 0 and an event-tracker voucher 809503; bill 809103 only with a discarded (status 9) link.
delete from t_ai_daptracker where fbilltype = 'fah_trk_bill';
delete from t_fah_evt_tracker where fsrc_billtype = 'fah_trk_bill';
delete from t_fah_cdc_changed_evts where frequestid = 809900;

insert into t_ai_daptracker (fid, fbilltype, fsourcebillid, fvoucherid, forgid, freverseflag)
values (80901, 'fah_trk_bill', 809101, 809501, 80801, '0'),
    (80902, 'fah_trk_bill', 809101, 809502, 80801, '1'),
    (80903, 'fah_trk_bill', 809102, 0, 80801, '0');
insert into t_fah_evt_tracker (fid, fsrc_billtype, fsrc_billid, fxla_header_id, fgl_header_id, freverseflag, frequestid,
    fstatus, fsrc_systype)
values (80911, 'fah_trk_bill', 809101, 80911, 809501, '0', 809900, '4', '1'),
    (80912, 'fah_trk_bill', 809102, 80912, 809503, '0', 809900, '4', '0'),
    (80913, 'fah_trk_bill', 809103, 80913, 809504, '0', 809900, '9', '1');
