-- UJ sync: one database system taking part in the sync, one finished event request with one
-- submitted event (header, line), its accounting entry and the voucher line it was pushed to. The
-- entry line uses an account-assistant group (t_gl_assist), a business dimension group
-- (t_fah_dimgrp_values) and a common assistant value of its account table; the dimension types
-- behind them are registered by the sync itself. The CDC template starts empty. uj_sync_second.sql
-- adds a second finished event request (95102) with one entry line and no dimension groups.
-- every journal database is the one stand-in database: dimension groups already copied there for
-- another database system would collide with this sync's copies
delete from t_fah_dimgrp_flex where fid in (select fid from t_gl_assist);
delete from t_fah_dimgrp_biz where fid in (select fid from t_fah_dimgrp_values);
delete from t_fah_cdc_grptask_en where fid in (select fid from t_fah_cdc_grptask where fschemeid = 10000001);
delete from t_fah_cdc_grptask where fschemeid in (10000001, 95001);
delete from t_fah_cdc_request_task where fschemeid = 95001;
delete from t_fah_cdc_main_status where fschemeid = 95001;
delete from t_fah_databasesystem where fid = 95001;
delete from t_fah_ck_reg_dim where fschemeid = 95001;
delete from t_fah_request_task where fid in (95101, 95102);
delete from t_fah_event_header where fid in (95201, 95202);
delete from t_fah_event_line where fid in (95201, 95202);
delete from t_fah_ae_headers where fid in (95301, 95302);
delete from t_fah_ae_lines where fid in (95301, 95302);
delete from t_fah_evt_tracker_en where fxla_header_id in (95301, 95302);
delete from t_fah_uj_main where fid in (95301, 95302);
delete from t_bd_accounttable where fid = 95701;
delete from t_bd_acctcomassist where fid = 95701;
delete from t_bd_accountbooks where fid = 95721;
delete from t_bas_flex_property where fid = 95801;
delete from t_ai_asstacttype where fid = 95811;
delete from t_gl_assist where fid = 95901;
delete from t_fah_dimgrp_values where fid = 95911;
delete from t_fah_dimgrp_flex where fid = 95901;
delete from t_fah_dimgrp_biz where fid = 95911;
delete from t_fah_dimgrp_vchcommon where fid1 = 95961;

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync, finitsyncdatastatus)
values (95001, 'UJ01', 'Universal journal', 'uj', 'ksql', 1, '1', '1', '1');

-- dimension types: account assistant f000101 (customer), business dimension f000201 (project), and
-- the account table's common assistant item
insert into t_bas_flex_property (fid, fnumber, fname, fflexid, fflexfield, fvaluetype, fvaluesource, fdatamaxlen)
values (95801, 'CUST', 'Customer', '2', 'f000101', '1', 'bd_customer', 0);
insert into t_ai_asstacttype (fid, fnumber, fname, fflexfiled, fdatatype, fvaluesource)
values (95811, 'PRJ', 'Project', 'f000201', '1', 'bd_project');
insert into t_bd_accounttable (fid, fnumber, fname) values (95701, 'AT95701', 'Account table');
insert into t_bd_acctcomassist (fentryid, fid, fseq, fcomassistnumber, fcomassistname, fvaluesourcetype, fvaluesource)
values (95711, 95701, 1, 'CA1', 'Supplier', '1', 'bd_supplier');
insert into t_bd_accountbooks (fid, fnumber, fname, forgid, fbookstypeid, faccounttableid, fenable)
values (95721, 'BK95721', 'Book', 95401, 95431, 95701, '1');

-- the dimension groups the entry line points to
insert into t_gl_assist (fid, fvalue) values (95901, '{"CUST":95951}');
alter table t_fah_dimgrp_values add column if not exists f000201 bigint default 0;
insert into t_fah_dimgrp_values (fid, fdimgrptypeid, fhashkey, f000201) values (95911, 95921, 'f000201=95952;', 95952);

insert into t_fah_request_task (fid, ftaskno, ftasktype, fstatus, fbuildbizdimgrptaskstatus, fcdcstatus, finstanceid, fcreatetime)
values (95101, 'REQ95101', '3', '4', '4', '0', ' ', '2024-03-01 10:00:00');

insert into t_fah_event_header (fid, fnumber, forgid, fevtclassid, fevttypeid, fruleid, fruleversion, fevtlinecnt,
    fcreatestage, fcreatestatus, fbizdatastatus, fstatus, fcdcstatus, frequestid, fcreatetime, fmodifytime, fcreatorid)
values (95201, 'EVT95201', 95401, 95411, 95412, 95413, 1, 1, '3', '2', '4', '4', '0', 95101,
    '2024-03-01 10:00:00', '2024-03-01 10:00:00', 1);
insert into t_fah_event_line (fentryid, fid, fseq, flinetypeid, fsrclineruleid, fdimgrpvalid)
values (95211, 95201, 1, 95421, 95422, 95911);

insert into t_fah_ae_headers (fid, fbooktypeid, fbookid, forgid, fperiodid, fdescription, fbizdate, fbookeddate,
    fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid, frequestid, fnumber)
values (95301, 95431, 95721, 95401, 95433, 'receipt', '2024-03-01 00:00:00', '2024-03-01 00:00:00',
    'demo_bill', 95501, 'B95501', 100, 100, 95434, 95201, 95101, 'XLA95301');
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fassgrpid, fori_debit, flocal_debit, fdescription,
    fsrc_eventlineid, fentrydc, fdimgrpvalid, fcomassist1id)
values (95311, 95301, 1, 95441, 95434, 95901, 100, 100, 'debit', 95211, '1', 95911, 95961);

insert into t_fah_evt_tracker_en (fid, fsrc_billtype, fsrc_billid, fxla_header_id, fgl_header_id, frequestid, fxla_line_id, fgl_line_id)
values (95311, 'demo_bill', 95501, 95301, 95601, 95101, 95311, 95611);
