-- Reversal request 830001 of bill type fah_rev_bill: one batch with bills 830101 and 830102, their
-- accounting headers (org 83001, book type 83011, books 83021 and 83022) and lines, a header of
-- another bill type for bill 830101, the May and June periods of period type 83071 (book 83021 is in
-- June), June opened, account master ids, an assist group and the request's line link.
delete from t_fah_task_batch where fid = 830011;
delete from t_fah_task_batch_en where fid = 830011;
delete from t_fah_ae_headers where fid in (830201, 830202, 830203);
delete from t_fah_ae_lines where fid in (830201, 830202, 830203);
delete from t_bd_period where fid in (83061, 83062);
delete from t_bd_accountbooks where fid in (83021, 83022);
delete from t_gl_openedperiod where fid = 83081;
delete from t_bd_account where fid in (83031, 83032);
delete from t_gl_assist where fid = 83041;
delete from t_fah_ae_lines_lnk where frequestid = 830001;

insert into t_fah_task_batch (fid, frequestid, fseqno, fbilltype, freccnt) values (830011, 830001, 1, 'fah_rev_bill', 2);
insert into t_fah_task_batch_en (fentryid, fid, fseqno, fsrcbillid) values (830021, 830011, 1, 830101), (830022, 830011, 2, 830102);
insert into t_fah_ae_headers (fid, fsrc_billtype, fsrc_billid, forgid, fbooktypeid, fbookid, fsrceventid)
values (830201, 'fah_rev_bill', 830101, 83001, 83011, 83021, 830301),
    (830202, 'fah_rev_bill', 830102, 83001, 83011, 83022, 830302),
    (830203, 'fah_other_bill', 830101, 83002, 83012, 83023, 830303);
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fassgrpid, fmaincf_itemid, fmaincf_assgrpid, fsourceentry, fsrc_billentryid)
values (830211, 830201, 1, 83031, 83041, 83051, 0, 'fah_rev_entry', 830401),
    (830212, 830201, 2, 83032, 0, 0, 0, 'fah_rev_entry', 830402),
    (830221, 830202, 1, 83031, 83041, 83051, 0, 'fah_rev_entry', 830403),
    (830231, 830203, 1, 83032, 0, 0, 0, 'fah_other_entry', 830404);
insert into t_bd_period (fid, fnumber, fname, ftypeid, fbegindate, fenddate)
values (83061, 'RV2024-05', '2024.05', 83071, '2024-05-01', '2024-05-31 23:59:59'),
    (83062, 'RV2024-06', '2024.06', 83071, '2024-06-01', '2024-06-30 23:59:59');
insert into t_bd_accountbooks (fid, fnumber, fname, forgid, fbookstypeid, fperiodtypeid, fcurperiodid)
values (83021, 'RV-BOOK1', 'Reverse book', 83001, 83011, 83071, 83062);
insert into t_gl_openedperiod (fid, forgid, fbooktypeid, fperiodid) values (83081, 83001, 83011, 83062);
insert into t_bd_account (fid, fnumber, fname, fmasterid) values (83031, 'RV1001', 'Cash', 83031), (83032, 'RV1002', 'Cash (v2)', 83031);
insert into t_gl_assist (fid, fvalue) values (83041, '{"f0001":83091}');
insert into t_fah_ae_lines_lnk (fid, frequestid, flinktargetlineid, flinktype, freversetype) values (830511, 830001, 830211, '1', '2');
