-- Job "build business-dimension data for a request's events" (load after evt_xla_generate.sql):
-- request 61901 made three events of rule 61001 whose accounting entries are done (stage 2), their
-- business data not yet built: 61911 and 61912 for the two entries of bill 61701 (org 61100),
-- 61913 for the entry of bill 61703 (org 61101). Each event has an expense line (rule line 61011,
-- with dimensions) and a payment line (61012, without). 61911 and 61912 are in partition group 1,
-- 61913 in group 2.
delete from t_fah_event_line where fid in (61911, 61912, 61913);
delete from t_fah_event_header where fid in (61911, 61912, 61913);
delete from t_fah_request_task where fid = 61901;
delete from t_fah_task_fail_bills where frequestid = 61901;
delete from t_fah_dimgrp_values where fdimgrptypeid = 61080;

insert into t_fah_request_task (fid, ftaskno, ftasktype, frequestbillcnt, fstatus, fbuildbizdimgrptaskstatus)
values (61901, 'REQ-61901', '1', 2, '4', '0');
insert into t_fah_event_header (fid, fnumber, forgid, fsrc_billtype, fsrc_billno, fsrc_billid, fsourceentry, fsourceentryid,
    fbizdate, fbookeddate, fruleid, fdispatchid, fevtlinecnt, fcreatestage, fcreatestatus, fneedacct, frequestid,
    fpartitiongrpcode, fstatus)
values (61911, 'EVT-61911', 61100, 'fah_demo_bill', 'PAY-61701', 61701, 'detailentry', 61711, '2026-03-10 00:00:00',
    '2026-03-10 00:00:00', 61001, 61301, 2, '2', '2', '1', 61901, 1, '4'),
    (61912, 'EVT-61912', 61100, 'fah_demo_bill', 'PAY-61701', 61701, 'detailentry', 61712, '2026-03-10 00:00:00',
    '2026-03-10 00:00:00', 61001, 61301, 2, '2', '2', '1', 61901, 1, '4'),
    (61913, 'EVT-61913', 61101, 'fah_demo_bill', 'PAY-61703', 61703, 'detailentry', 61731, '2026-03-12 00:00:00',
    '2026-03-12 00:00:00', 61001, 61301, 2, '2', '2', '1', 61901, 2, '4');
insert into t_fah_event_line (fentryid, fid, fseq, flinetypeid, fsourceentry, fsrcbillentryid, fsrclineruleid, famount, fcurrencyid)
values (61921, 61911, 1, 61095, 'detailentry', 61711, 61011, 100, 61120),
    (61922, 61911, 2, 61096, 'detailentry', 61711, 61012, 100, 61120),
    (61923, 61912, 1, 61095, 'detailentry', 61712, 61011, 50, 61120),
    (61924, 61912, 2, 61096, 'detailentry', 61712, 61012, 50, 61120),
    (61925, 61913, 1, 61095, 'detailentry', 61731, 61011, 30, 61120),
    (61926, 61913, 2, 61096, 'detailentry', 61731, 61012, 30, 61120);
