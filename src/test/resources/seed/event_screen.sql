-- Job "read events for screens": event 36950 with three live lines and three generated ones (the
-- second failed), accounting entries generated from it (live header 36970 with two lines, staging
-- header 36973 whose line from event line 36952 is in error), and event 36990 whose staging header
-- 36974 failed as a whole. Event rules ES36940 (with accounting rule 36985 of purpose 36930) and
-- ES36941, line types 36935-36938 (36935 used by ES36940, 36936 by dimension combination 36939, 36937
-- by an event-line condition, 36938 by nothing), purposes 36930-36933 on account book 36931, and
-- two reference fields of bill demo_screen_bill.
delete from t_fah_event_line where fid in (36950, 36990);
delete from t_fah_event_line_tmp where fid in (36950, 36990);
delete from t_fah_ae_lines where fid = 36970;
delete from t_fah_ae_headers where fid = 36970;
delete from t_fah_ae_lines_tmp where fid in (36973, 36974, 36975);
delete from t_fah_ae_headers_tmp where fid in (36973, 36974, 36975);
delete from t_fah_evt_acctline where facctruleid = 36985;
delete from t_fah_evt_acctpublicinfo where facctruleid = 36985;
delete from t_fah_evt_acctgroup where facctruleid = 36985;
delete from t_fah_evt_acctrule where fid = 36985;
delete from t_fah_evtline_gen_rule where fid in (36940, 36941);
delete from t_fah_evt_gen_rule where fid in (36940, 36941);
delete from t_fah_dimgrp_type_evtlnk where fid = 36939;
delete from t_fah_dimgrp_type where fid = 36939;
delete from t_fah_mulcondition_out where fid = 36995;
delete from t_fah_mulconditions where fid = 36995;
delete from t_fah_evt_linetype where fid between 36935 and 36938;
delete from t_fah_evt_accountbookcfg where fid between 36930 and 36933;
delete from t_fah_evt_accountpurpose where fid between 36930 and 36933;
delete from t_bd_accountbooks where fid = 36931;
delete from t_fah_dvf_ref_expr where fid in (36997, 36998, 36999);

insert into t_bd_accountbooks (fid, fnumber, fname) values (36931, 'BK-SCREEN', 'Screen book');
insert into t_fah_evt_accountpurpose (fid, fnumber, fname, fenable, fisprofitcenter) values (36930, 'AP-SCREEN', 'Screen purpose', '1', '1');
insert into t_fah_evt_accountpurpose (fid, fnumber, fname, fenable) values (36932, 'AP-OTHER', 'Other purpose', '1');
insert into t_fah_evt_accountpurpose (fid, fnumber, fname, fenable) values (36933, 'AP-OLD', 'Old purpose', '0');
insert into t_fah_evt_accountbookcfg (fentryid, fid, fseq, faccountbookid) values (36934, 36930, 1, 36931);
insert into t_fah_evt_accountbookcfg (fentryid, fid, fseq, faccountbookid) values (36928, 36932, 1, 36931);
insert into t_fah_evt_accountbookcfg (fentryid, fid, fseq, faccountbookid) values (36929, 36933, 1, 36931);
insert into t_fah_evt_linetype (fid, fnumber, fname) values (36935, 'LT-S1', 'Screen line 1');
insert into t_fah_evt_linetype (fid, fnumber, fname) values (36936, 'LT-S2', 'Screen line 2');
insert into t_fah_evt_linetype (fid, fnumber, fname) values (36937, 'LT-S3', 'Screen line 3');
insert into t_fah_evt_linetype (fid, fnumber, fname) values (36938, 'LT-S4', 'Screen line 4');
insert into t_fah_dimgrp_type (fid, fnumber, fname) values (36939, 'DG-SCREEN', 'Screen dimensions');
insert into t_fah_dimgrp_type_evtlnk (fpkid, fid, fbasedataid) values (36927, 36939, 36936);
insert into t_fah_mulconditions (fid, fnumber, fname, fusage) values (36995, 'CS36995', 'Line condition', '3');
insert into t_fah_mulcondition_out (fentryid, fid, fseq, fasstacttypeid) values (36996, 36995, 1, 36937);

insert into t_fah_evt_gen_rule (fid, fnumber, fname, fmasterid, fsourcebill, feventclassid, feventtypeid, fstatus, fenable)
values (36940, 'ES36940', 'Screen rule A', 36940, 'demo_screen_bill', 36945, 36946, 'C', '1');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid) values (36942, 36940, 1, 36935);
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fmasterid, fsourcebill, fstatus, fenable)
values (36941, 'ES36941', 'Screen rule B', 36941, 'demo_screen_bill', 'C', '1');
insert into t_fah_evt_acctrule (fid, fnumber, fname, feventruleid, fenable, fstatus)
values (36985, 'AS36985', 'Screen acct rule', 36940, '1', 'C');
insert into t_fah_evt_acctgroup (fid, facctruleid, fseq, facctpurposeid) values (36986, 36985, 1, 36930);
insert into t_fah_evt_acctpublicinfo (fid, facctruleid, facctgroupid, fvouchertype, facctorg, facctbook, facctorgtype, facctorgmappingid)
values (36987, 36985, 36986, 36920, 36921, 36922, '1', 36923);
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, feventlineruleid, fdc, faccount, famount, flineextendfield)
values (36988, 36985, 36986, 1, 36942, 'D', 36924, 36925, 36926);
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, feventlineruleid, fdc, faccount, famount)
values (36989, 36985, 36986, 2, 36942, 'C', 36924, 36925);

insert into t_fah_event_line (fentryid, fid, fseq, flinetypeid, fsrclineruleid, famount, fcurrencyid, famount1, fcurrencyid1, fbizlinestatus)
values (36951, 36950, 1, 36935, 36942, 100.50, 1, 10, 2, '1');
insert into t_fah_event_line (fentryid, fid, fseq, flinetypeid, fsrclineruleid, famount, fcurrencyid, fbizlinestatus)
values (36952, 36950, 2, 36935, 36942, 200, 1, '1');
insert into t_fah_event_line (fentryid, fid, fseq, flinetypeid, fsrclineruleid, famount, fcurrencyid, fbizlinestatus)
values (36953, 36950, 3, 36936, 36942, 300, 1, '0');
insert into t_fah_event_line_tmp (fentryid, fid, fseq, flinetypeid, fsrclineruleid, famount, fcurrencyid, flinestatus, fmsg)
values (36951, 36950, 1, 36935, 36942, 100.50, 1, '2', ' ');
insert into t_fah_event_line_tmp (fentryid, fid, fseq, flinetypeid, fsrclineruleid, famount, fcurrencyid, flinestatus, fmsg)
values (36952, 36950, 2, 36935, 36942, 200, 1, '3', 'no account');
insert into t_fah_event_line_tmp (fentryid, fid, fseq, flinetypeid, fsrclineruleid, famount, fcurrencyid, flinestatus, fmsg)
values (36953, 36950, 3, 36936, 36942, 300, 1, '2', ' ');
insert into t_fah_event_line (fentryid, fid, fseq, flinetypeid, famount, fcurrencyid, fbizlinestatus)
values (36991, 36990, 1, 36935, 40, 1, '1');
insert into t_fah_event_line (fentryid, fid, fseq, flinetypeid, famount, fcurrencyid, fbizlinestatus)
values (36992, 36990, 2, 36935, 50, 1, '1');

insert into t_fah_ae_headers (fid, fbookid, forgid, facctpurposeid, facctruleid, fsrceventid, fdescription, fstatus, floc_currencyid)
values (36970, 36931, 36921, 36930, 36985, 36950, 'receipt entry', '4', 1);
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fori_debit, flocal_debit, fsrc_eventlineid, fdescription)
values (36971, 36970, 1, 36924, 100.50, 100.50, 36951, 'line one');
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fori_credit, flocal_credit, fsrc_eventlineid, fdescription)
values (36972, 36970, 2, 36924, 200, 200, 36952, 'line two');
insert into t_fah_ae_headers_tmp (fid, fbookid, facctpurposeid, facctruleid, fsrceventid, fstatus, fiserror)
values (36973, 36931, 36930, 36985, 36950, '4', '0');
insert into t_fah_ae_lines_tmp (fentryid, fid, fseq, faccountid, fsrc_eventlineid, fiserror, ferrormessage)
values (36977, 36973, 1, 36924, 36951, '0', ' ');
insert into t_fah_ae_lines_tmp (fentryid, fid, fseq, faccountid, fsrc_eventlineid, fiserror, ferrormessage)
values (36978, 36973, 2, 0, 36952, '1', 'account missing');
insert into t_fah_ae_headers_tmp (fid, fbookid, facctpurposeid, facctruleid, fsrceventid, fstatus, fiserror, ferrormessage)
values (36974, 36931, 36930, 36985, 36990, '4', '1', 'period closed');

insert into t_fah_dvf_ref_expr (fid, fnumber, fname, fsrcbilltype, fsrcbillentry, fenable, fexprdvfcfgid)
values (36997, 'RF1', 'Customer of entry', 'demo_screen_bill', 'entry', '1', 36917);
insert into t_fah_dvf_ref_expr (fid, fnumber, fname, fsrcbilltype, fsrcbillentry, fenable, fexprdvfcfgid)
values (36998, 'RF2', 'Disabled field', 'demo_screen_bill', 'entry', '0', 36918);
insert into t_fah_dvf_ref_expr (fid, fnumber, fname, fsrcbilltype, fsrcbillentry, fenable, fexprdvfcfgid)
values (36999, 'RF3', 'Head field', 'demo_screen_bill', 'demo_screen_bill', '1', 36919);
