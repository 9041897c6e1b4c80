-- Job "migrate event dispatch schemes", source environment: DS_MIG_1 of org ORG_DS1 on the demo bill
-- (usable by ORG_DS1, zone Z1 dispatching to event rule ER_DS with condition setting CS_DS), DS_MIG_2
-- of org ORG_DS2 (usable by ORG_DS2, no rules) and DS_MIG_3 of org ORG_DS3, created by user ds.gone,
-- whom the target environment does not have.
delete from t_fah_evt_disp_rule_cond where fdispatchid in (13011, 13012, 13013);
delete from t_fah_evt_disp_rule where fdispatchid in (13011, 13012, 13013);
delete from t_fah_evt_disp_suben where fid = 13021;
delete from t_fah_evt_disp_en where fdispatchid in (13011, 13012, 13013);
delete from t_fah_valmap_type_org where fmaptypeid in (13011, 13012, 13013);
delete from t_fah_evt_disp_scheme where fid in (13011, 13012, 13013);
delete from t_fah_mulconditions where fid = 13005;
delete from t_fah_evt_gen_rule where fid = 13004;
delete from t_sec_user where fid in (13003, 13007);
delete from t_org_org where fid in (13001, 13002, 13006);
delete from t_meta_entityobject where fid = 'fah_demo_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
insert into t_org_org (fid, fnumber, fname) values (13001, 'ORG_DS1', 'Dispatch org 1'), (13002, 'ORG_DS2', 'Dispatch org 2'), (13006, 'ORG_DS3', 'Dispatch org 3');
insert into t_sec_user (fid, fnumber, fname) values (13003, 'ds.user', 'Dispatch user'), (13007, 'ds.gone', 'Former user');
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fsourcebill) values (13004, 'ER_DS', 'Dispatched rule', 'fah_demo_bill');
insert into t_fah_mulconditions (fid, fnumber, fname, fsrcbilltype, fusage) values (13005, 'CS_DS', 'Zone condition', 'fah_demo_bill', '4');

insert into t_fah_evt_disp_scheme (fid, fnumber, fname, fmasterid, fsourcebill, fcreateorg, ffieldsetting, fenable, fstatus, fcreatorid, fmodifierid)
values (13011, 'DS_MIG_1', 'Dispatch by pay mode', 13011, 'fah_demo_bill', 13001,
    '[{"zone":"Z1","type":"1","enable":true,"fieldSettings":[{"fieldname":"paymode","fieldsource":"bill","dbfield":"fpaymode"}]}]', '1', 'C', 13003, 13003),
    (13012, 'DS_MIG_2', 'Dispatch of org 2', 13012, 'fah_demo_bill', 13002, null, '1', 'C', 13003, 13003),
    (13013, 'DS_MIG_3', 'Dispatch of org 3', 13013, 'fah_demo_bill', 13006, null, '1', 'C', 13007, 13003);
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, forgtype, fiscustom, ftargetbaseprop)
values (13051, 13011, 13001, '10', '0', 'fah_evt_dispatch_scheme'),
    (13052, 13012, 13002, '10', '0', 'fah_evt_dispatch_scheme'),
    (13053, 13013, 13006, '10', '0', 'fah_evt_dispatch_scheme');
insert into t_fah_evt_disp_en (fid, fnumber, fdispatchid, fvaluezone) values (13021, 'G1', 13011, 'Z1');
insert into t_fah_evt_disp_suben (fentryid, fid, fseq, fevtgenruleid) values (13022, 13021, 1, 13004);
insert into t_fah_evt_disp_rule (fid, fdispatchid, forgid, fvaluezone, fdispgrp, fhashcode, fenable, fneedgenevt, fserialnumber, fstatus, ftxtattr1)
values (13031, 13011, 13001, 'Z1', 13021, 77, '1', '1', 1, 'C', 'CASH');
insert into t_fah_evt_disp_rule_cond (fid, fdispatchid, forgid, fvaluezone, fvaluesettingid) values (13041, 13011, 13001, 'Z1', 13005);
