-- First sync of a database system: system 97001 takes part in the UJ sync but was never synced
-- (finitsyncdatastatus '0'); one finished event request with one submitted event and its
-- accounting entry waits for capture. The CDC template starts empty.
-- every journal database is the one stand-in database: dimension groups already copied there for
-- another database system would collide with this sync's copies
delete from t_fah_dimgrp_flex where fid in (select fid from t_gl_assist);
delete from t_fah_dimgrp_biz where fid in (select fid from t_fah_dimgrp_values);
delete from t_fah_cdc_grptask_en where fid in (select fid from t_fah_cdc_grptask where fschemeid = 10000001);
delete from t_fah_cdc_grptask where fschemeid in (10000001, 97001);
delete from t_fah_cdc_request_task where fschemeid = 97001 or fid = 97001;
delete from t_fah_cdc_main_status where fschemeid = 97001;
delete from t_fah_databasesystem where fid = 97001;
delete from t_fah_request_task where fid = 97101;
delete from t_fah_event_header where fid = 97201;
delete from t_fah_event_line where fid = 97201;
delete from t_fah_ae_headers where fid = 97301;
delete from t_fah_ae_lines where fid = 97301;
delete from t_fah_evt_tracker_en where fxla_header_id = 97301;
delete from t_fah_uj_main where fid = 97301;

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync, finitsyncdatastatus)
values (97001, 'UJ97001', 'New universal journal', 'uj', 'ksql', 3, '1', '1', '0');

insert into t_fah_request_task (fid, ftaskno, ftasktype, fstatus, fbuildbizdimgrptaskstatus, fcdcstatus, finstanceid, fcreatetime)
values (97101, 'REQ97101', '3', '4', '4', '0', ' ', '2024-04-01 10:00:00');
insert into t_fah_event_header (fid, fnumber, forgid, fevtlinecnt, fcreatestage, fcreatestatus, fbizdatastatus, fstatus,
    fcdcstatus, frequestid, fcreatetime)
values (97201, 'EVT97201', 97401, 1, '3', '2', '4', '4', '0', 97101, '2024-04-01 10:00:00');
insert into t_fah_event_line (fentryid, fid, fseq, fsrclineruleid) values (97211, 97201, 1, 97422);
insert into t_fah_ae_headers (fid, fbooktypeid, fbookid, forgid, fdescription, fsrc_billtype, fsrc_billid, fsrc_billno,
    fsrceventid, frequestid, fnumber)
values (97301, 97431, 97432, 97401, 'payment', 'demo_bill', 97501, 'B97501', 97201, 97101, 'XLA97301');
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, flocal_credit, fdescription, fsrc_eventlineid, fentrydc)
values (97311, 97301, 1, 97441, 80, 'credit', 97211, '-1');
insert into t_fah_evt_tracker_en (fid, fxla_header_id, fxla_line_id, fgl_header_id, fgl_line_id)
values (97311, 97301, 97311, 97601, 97611);
