-- Where conditions are used. Condition 930100 gives the account of lines 1 and 3 and the assistant
-- dimensions of line 2 of accounting rule AR-REF-01 (group of purpose "主核算目的"); condition
-- 930101 is the line condition of line 2 of event rule ER-REF-01; condition 930102 is used nowhere.
delete from t_fah_dynextfld_valset where fid between 930001 and 930099;
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, ftextvalue, ffilterrule) values
    (930001, 930200, 930011, '7', '930100', 'account'),
    (930002, 930200, 930012, '7', '930100', 'account'),
    (930003, 930200, 930013, '7', '930100', 'assgrp'),
    (930004, 930401, 930014, '7', '930101', 'entry_condition');
delete from t_fah_evt_accountpurpose where fid = 930301;
insert into t_fah_evt_accountpurpose (fid, fnumber, fname) values (930301, 'PP-REF', '主核算目的');
delete from t_fah_evt_acctrule where fid = 930200;
insert into t_fah_evt_acctrule (fid, fnumber, fname) values (930200, 'AR-REF-01', '引用条件的核算规则');
delete from t_fah_evt_acctgroup where fid = 930201;
insert into t_fah_evt_acctgroup (fid, facctruleid, fseq, facctpurposeid) values (930201, 930200, 1, 930301);
delete from t_fah_evt_acctline where facctruleid = 930200;
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, faccount, fassgrp) values
    (930211, 930200, 930201, 1, 930011, 0),
    (930212, 930200, 930201, 2, 0, 930013),
    (930213, 930200, 930201, 3, 930012, 0);
delete from t_fah_evtline_gen_rule where fid = 930401;
delete from t_fah_evt_gen_rule where fid = 930401;
insert into t_fah_evt_gen_rule (fid, fnumber, fname) values (930401, 'ER-REF-01', '引用条件的事件规则');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fconditionid) values (930411, 930401, 2, 930014);
