-- Job "keep event dispatch schemes": scheme 34001 for bill demo_disp_bill, three event rules, and
-- the dispatch condition setting 34300 whose branches lead to rule groups 34401 and 34402 (a third
-- branch has no value setting). Rule lines 34201 and 34203 of the scheme are stored already.
delete from t_fah_evt_disp_suben where fid in (select fid from t_fah_evt_disp_en where fdispatchid = 34001);
delete from t_fah_evt_disp_en where fdispatchid = 34001;
delete from t_fah_evt_disp_rule where fdispatchid = 34001;
delete from t_fah_evt_disp_rule_tmp where fdispatchid = 34001;
delete from t_fah_evt_disp_scheme where fid = 34001;
delete from t_fah_mulcondition_en where fid = 34300;
delete from t_fah_mulconditions where fid = 34300;
delete from t_fah_evt_gen_rule where fid in (34101, 34102, 34103);
delete from t_meta_entityobject where fid = 'demo_disp_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('demo_disp_bill', 'demo_disp_bill', 'Dispatch demo bill');
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fsourcebill) values (34101, 'EVR-SALE', 'Sales event', 'demo_disp_bill');
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fsourcebill) values (34102, 'EVR-COST', 'Cost event', 'demo_disp_bill');
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fsourcebill) values (34103, 'EVR-TAX', 'Tax event', 'demo_disp_bill');

insert into t_fah_evt_disp_scheme (fid, fnumber, fname, fmasterid, fsourcebill, fcreateorg, fenable)
values (34001, 'DS-DEMO', 'Demo dispatch scheme', 34001, 'demo_disp_bill', 34500, '1');

insert into t_fah_mulconditions (fid, fnumber, fname, fenable, fsrcbilltype, fsrcbillentry, fusage)
values (34300, 'COND-DISP', 'Dispatch by amount', '1', 'demo_disp_bill', 'entryentity', '4');
insert into t_fah_mulcondition_en (fentryid, fid, fseq, fnode, flongnumber, ffield, foperator, fvalue, fresultdvfcfgid, fnextnode, fentrytype)
values (34301, 34300, 1, '1', '1', 'entryentity.amount', '>', '1000', 34401, ' ', '1');
insert into t_fah_mulcondition_en (fentryid, fid, fseq, fnode, flongnumber, ffield, foperator, fvalue, fresultdvfcfgid, fnextnode, fentrytype)
values (34302, 34300, 2, '2', '2', 'entryentity.amount', '<=', '1000', 34402, ' ', '1');
insert into t_fah_mulcondition_en (fentryid, fid, fseq, fnode, flongnumber, ffield, foperator, fvalue, fresultdvfcfgid, fnextnode, fentrytype)
values (34303, 34300, 3, '3', '3', ' ', ' ', ' ', 0, ' ', '2');

insert into t_fah_evt_disp_rule (fid, fdispatchid, forgid, fvaluezone, fdispgrp, fenable, fneedgenevt, fserialnumber, fstatus, frulenote)
values (34201, 34001, 34500, 'entryentity', 34401, '1', '1', 1, 'C', 'stored');
insert into t_fah_evt_disp_rule (fid, fdispatchid, forgid, fvaluezone, fdispgrp, fenable, fneedgenevt, fserialnumber, fstatus, frulenote)
values (34203, 34001, 34500, 'entryentity', 34402, '1', '1', 3, 'C', 'stored');
