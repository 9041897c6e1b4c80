-- GL vouchers against the universal journal for org 81001 over the rolling window (booked today):
-- posted vouchers 810001 (100) and 810002 (50); 810003 of source type 4, 810004 not posted and
-- 810005 booked six months ago stay out. The UJ holds 810001 (first line 100, second line) and
-- 810006 (30) that GL does not have. One failed import request task is open.
delete from t_gl_voucher where fid in (810001, 810002, 810003, 810004, 810005);
delete from t_fah_uj_main where fentryid in (8100011, 8100012, 8100061);
delete from t_fah_request_task where ftaskno = 'BOARD-810';

insert into t_gl_voucher (fid, fnumber, forgid, fbookeddate, fispost, fsourcetype, fdebitlocamount, fcreditlocamount)
values (810001, 'BRD-001', 81001, CURRENT_DATE, '1', '1', 100, 100),
    (810002, 'BRD-002', 81001, CURRENT_DATE, '1', '1', 50, 50),
    (810003, 'BRD-003', 81001, CURRENT_DATE, '1', '4', 70, 70),
    (810004, 'BRD-004', 81001, CURRENT_DATE, '0', '1', 80, 80),
    (810005, 'BRD-005', 81001, DATEADD(MONTH, -6, CURRENT_DATE), '1', '1', 90, 90);
insert into t_fah_uj_main (fentryid, fid, forgid, fbookeddate, fsrc_billtype, fsrc_billid, fgl_header_id, fseq, floc_debitamt,
    fdeleted_flag_ck)
values (8100011, 8100010, 81001, CURRENT_DATE, 'gl_voucher', 810001, 810001, 1, 100, '0'),
    (8100012, 8100010, 81001, CURRENT_DATE, 'gl_voucher', 810001, 810001, 2, 100, '0'),
    (8100061, 8100060, 81001, CURRENT_DATE, 'gl_voucher', 810006, 810006, 1, 30, '0');
-- the task's id is made like a platform id of now (milliseconds since 2020-01-01, shifted by 20 bits)
insert into t_fah_request_task (fid, ftaskno, ftasktype, fstatus)
values (DATEDIFF(MILLISECOND, TIMESTAMP '2020-01-01 00:00:00', CURRENT_TIMESTAMP) * 1048576, 'BOARD-810', 'A', '8');
