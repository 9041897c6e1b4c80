-- A second finished event request for the UJ sync of uj_sync.sql: event 95202 with one entry line
-- (credit 40) of book 95721, without dimension groups, pushed to voucher line 95612.
insert into t_fah_request_task (fid, ftaskno, ftasktype, fstatus, fbuildbizdimgrptaskstatus, fcdcstatus, finstanceid, fcreatetime)
values (95102, 'REQ95102', '3', '4', '4', '0', ' ', '2024-03-02 10:00:00');
insert into t_fah_event_header (fid, fnumber, forgid, fevtclassid, fevttypeid, fruleid, fruleversion, fevtlinecnt,
    fcreatestage, fcreatestatus, fbizdatastatus, fstatus, fcdcstatus, frequestid, fcreatetime, fmodifytime, fcreatorid)
values (95202, 'EVT95202', 95401, 95411, 95412, 95413, 1, 1, '3', '2', '4', '4', '0', 95102,
    '2024-03-02 10:00:00', '2024-03-02 10:00:00', 1);
insert into t_fah_event_line (fentryid, fid, fseq, flinetypeid, fsrclineruleid, fdimgrpvalid)
values (95212, 95202, 1, 95421, 95422, 0);
insert into t_fah_ae_headers (fid, fbooktypeid, fbookid, forgid, fperiodid, fdescription, fbizdate, fbookeddate,
    fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid, frequestid, fnumber)
values (95302, 95431, 95721, 95401, 95433, 'refund', '2024-03-02 00:00:00', '2024-03-02 00:00:00',
    'demo_bill', 95502, 'B95502', 40, 40, 95434, 95202, 95102, 'XLA95302');
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fassgrpid, fori_credit, flocal_credit, fdescription,
    fsrc_eventlineid, fentrydc, fdimgrpvalid, fcomassist1id)
values (95312, 95302, 1, 95441, 95434, 0, 40, 40, 'credit', 95212, '-1', 0, 0);
insert into t_fah_evt_tracker_en (fid, fsrc_billtype, fsrc_billid, fxla_header_id, fgl_header_id, frequestid, fxla_line_id, fgl_line_id)
values (95312, 'demo_bill', 95502, 95302, 95602, 95102, 95312, 95612);
