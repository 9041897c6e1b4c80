-- Generation request 1110001: 10 bills asked, 3 failed, 2 without event. Fail rows: bill 1110201
-- twice with code 101, bill 1110202 with 101, bill 1110203 with 205; skip rows (batch 1110401 of the
-- request): bill 1110204 with 301 and bill 1110205 with code 0. Event headers of bills 1110206 (two,
-- finished) and 1110207 (finished); the one of bill 1110208 is not finished (status 1).
delete from t_fah_request_task where fid = 1110001;
delete from t_fah_task_fail_bills where frequestid = 1110001;
delete from t_fah_task_skip_bills where frequestid = 1110001;
delete from t_fah_task_batch where frequestid = 1110001;
delete from t_fah_event_header where frequestid = 1110001;

insert into t_fah_request_task (fid, ftaskno, fcreatorid, fexcutestarttime, fexcuteendtime, frequestbillcnt, ffailbillcnt,
    fnogenevtcnt, fmsg_tag, fstatus, fbuildbizdimgrptaskstatus)
values (1110001, 'GEN-1110', 1110009, '2024-03-01 08:00:00', '2024-03-01 08:05:00', 10, 3, 2, 'stopped by user', '2', '1');

insert into t_fah_task_fail_bills (fid, frequestid, fbilltype, fsrcbillid, fsrcbillno, fdispatchid, fmsg, fmsg_code)
values (1110101, 1110001, 'ar_finarbill', 1110201, 'AR-01', 1110301, 'no accounting rule', '101'),
    (1110102, 1110001, 'ar_finarbill', 1110201, 'AR-01', 1110301, 'no accounting rule', '101'),
    (1110103, 1110001, 'ar_finarbill', 1110202, 'AR-02', 1110301, 'no accounting rule', '101'),
    (1110104, 1110001, 'ar_finarbill', 1110203, 'AR-03', 1110302, 'no account book', '205');

insert into t_fah_task_skip_bills (fid, frequestid, fbilltype, fsrcbillid, fsrcbillno, fmsg, fmsg_code)
values (1110111, 1110001, 'ar_finarbill', 1110204, 'AR-04', 'amount is zero', '301'),
    (1110112, 1110001, 'ar_finarbill', 1110205, 'AR-05', 'done', '0');

insert into t_fah_task_batch (fid, frequestid, fseqno, fbilltype) values (1110401, 1110001, 1, 'ar_finarbill');

insert into t_fah_event_header (fid, fnumber, fsrc_billtype, fsrc_billid, frequestid, fstatus)
values (1110501, 'EVT-01', 'ar_finarbill', 1110206, 1110001, '4'),
    (1110502, 'EVT-02', 'ar_finarbill', 1110206, 1110001, '4'),
    (1110503, 'EVT-03', 'ar_finarbill', 1110207, 1110001, '4'),
    (1110504, 'EVT-04', 'ar_finarbill', 1110208, 1110001, '1');
