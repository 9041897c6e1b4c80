-- Redo of a synced database system: system 97002 was synced, but its copy 97802 of template group
-- 97801 (event 97202 of request 97102) failed. The template holds only that group.
-- every journal database is the one stand-in database: dimension groups already copied there for
-- another database system would collide with this sync's copies
delete from t_fah_dimgrp_flex where fid in (select fid from t_gl_assist);
delete from t_fah_dimgrp_biz where fid in (select fid from t_fah_dimgrp_values);
delete from t_fah_cdc_grptask_en where fid in (select fid from t_fah_cdc_grptask where fschemeid = 10000001);
delete from t_fah_cdc_grptask where fschemeid in (10000001, 97002);
delete from t_fah_cdc_request_task where fschemeid = 97002 or fid = 97002;
delete from t_fah_cdc_main_status where fschemeid = 97002;
delete from t_fah_databasesystem where fid = 97002;
delete from t_fah_request_task where fid = 97102;
delete from t_fah_event_header where fid = 97202;
delete from t_fah_event_line where fid = 97202;
delete from t_fah_ae_headers where fid = 97302;
delete from t_fah_ae_lines where fid = 97302;
delete from t_fah_evt_tracker_en where fxla_header_id = 97302;
delete from t_fah_uj_main where fid = 97302;

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync, finitsyncdatastatus)
values (97002, 'UJ97002', 'Synced universal journal', 'uj', 'ksql', 4, '1', '1', '4');

insert into t_fah_request_task (fid, ftaskno, ftasktype, fstatus, fbuildbizdimgrptaskstatus, fcdcstatus, finstanceid, fcreatetime)
values (97102, 'REQ97102', '3', '4', '4', '4', ' ', '2024-04-02 10:00:00');
insert into t_fah_event_header (fid, fnumber, forgid, fevtlinecnt, fcreatestage, fcreatestatus, fbizdatastatus, fstatus,
    fcdcstatus, frequestid, fcreatetime)
values (97202, 'EVT97202', 97401, 1, '3', '2', '4', '4', '0', 97102, '2024-04-02 10:00:00');
insert into t_fah_event_line (fentryid, fid, fseq, fsrclineruleid) values (97212, 97202, 1, 97422);
insert into t_fah_ae_headers (fid, fbooktypeid, fbookid, forgid, fdescription, fsrc_billtype, fsrc_billid, fsrc_billno,
    fsrceventid, frequestid, fnumber)
values (97302, 97431, 97432, 97401, 'refund', 'demo_bill', 97502, 'B97502', 97202, 97102, 'XLA97302');
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, flocal_debit, fdescription, fsrc_eventlineid, fentrydc)
values (97312, 97302, 1, 97441, 30, 'debit', 97212, '1');
insert into t_fah_evt_tracker_en (fid, fxla_header_id, fxla_line_id, fgl_header_id, fgl_line_id)
values (97312, 97302, 97312, 97602, 97612);

insert into t_fah_cdc_grptask (fid, frequestid, fseqno, fcdctype, fdatachangetype, fschemeid, fsrcrefid, fsrcrecid_start,
    fsrcrecid_end, freccnt, finstanceid, fstatus, fcreatetime, fmodifytime)
values (97801, 97901, 1, '9', '0', 10000001, 0, 97202, 97202, 1, ' ', '4', '2024-04-02 10:00:00', '2024-04-02 10:00:00'),
       (97802, 97902, 1, '9', '0', 97002, 97801, 97202, 97202, 1, ' ', '8', '2024-04-02 10:00:00', '2024-04-02 10:00:00');
insert into t_fah_cdc_grptask_en (fid, fsrcrecid) values (97801, 97202);
