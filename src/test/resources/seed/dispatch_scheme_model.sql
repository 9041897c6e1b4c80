-- Job "build the dispatch-scheme model": dispatch scheme 36801 of bill demo_disp_bill (default org
-- 36810, creator and modifier 36820, zone field settings as JSON, usable by orgs 36810 and 36811),
-- rule group 36831 of zone Z1 pointing at event rule 36840, two dispatch rules (36851 for org 36810
-- in group 36831, 36852 with no org in a group that does not exist) and the condition setting
-- 36870 taken for org 36810 in zone Z1. Scheme 36802 has nothing but its head.
delete from t_fah_evt_disp_rule_cond where fdispatchid in (36801, 36802);
delete from t_fah_evt_disp_rule where fdispatchid in (36801, 36802);
delete from t_fah_evt_disp_suben where fid = 36831;
delete from t_fah_evt_disp_en where fdispatchid in (36801, 36802);
delete from t_fah_valmap_type_org where fmaptypeid in (36801, 36802);
delete from t_fah_evt_disp_scheme where fid in (36801, 36802);
delete from t_fah_mulconditions where fid = 36870;
delete from t_fah_evt_gen_rule where fid = 36840;
delete from t_sec_user where fid = 36820;
delete from t_org_org where fid in (36810, 36811);
delete from t_meta_entityobject where fid = 'demo_disp_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('demo_disp_bill', 'demo_disp_bill', 'Dispatch demo bill');
insert into t_org_org (fid, fnumber, fname) values (36810, 'ORG-DISP-1', 'Dispatch org 1');
insert into t_org_org (fid, fnumber, fname) values (36811, 'ORG-DISP-2', 'Dispatch org 2');
insert into t_sec_user (fid, fnumber, fname) values (36820, 'disp.user', 'Dispatch user');
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fsourcebill) values (36840, 'ER36840', 'Dispatched rule', 'demo_disp_bill');
insert into t_fah_mulconditions (fid, fnumber, fname, fsrcbilltype, fusage) values (36870, 'CS36870', 'Zone condition', 'demo_disp_bill', '4');

insert into t_fah_evt_disp_scheme (fid, fnumber, fname, fmasterid, fsourcebill, fcreateorg, ffieldsetting, fenable, fissystem,
    fcheckstatus, fdescription, fstatus, fcreatorid, fmodifierid, fcreatetime, fmodifytime)
values (36801, 'DS36801', 'Demo dispatch', 36801, 'demo_disp_bill', 36810,
    '[{"zone":"Z1","type":"1","enable":true,"fieldSettings":[{"fieldname":"paymode","fieldsource":"bill","dbfield":"fpaymode"}]}]', '1', '0',
    '1', 'two zones', 'C', 36820, 36820, '2026-01-05 10:00:00', '2026-01-06 11:00:00');
insert into t_fah_evt_disp_scheme (fid, fnumber, fname, fmasterid, fsourcebill, fcreateorg, fenable)
values (36802, 'DS36802', 'Empty dispatch', 36802, 'demo_disp_bill', 0, '0');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, forgtype, fiscustom, fdescription, ftargetbaseprop)
values (36881, 36801, 36810, '10', '0', 'own', 'fah_evt_dispatch_scheme');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, forgtype, fiscustom, fdescription, ftargetbaseprop)
values (36882, 36801, 36811, '10', '1', 'shared', 'fah_evt_dispatch_scheme');

insert into t_fah_evt_disp_en (fid, fnumber, fdispatchid, fvaluezone) values (36831, 'G1', 36801, 'Z1');
insert into t_fah_evt_disp_suben (fentryid, fid, fseq, fevtgenruleid) values (36832, 36831, 1, 36840);
insert into t_fah_evt_disp_rule (fid, fdispatchid, forgid, fvaluezone, fdispgrp, fhashcode, fenable, fneedgenevt,
    feffectdate, fexpiredate, fserialnumber, fstatus, ftxtattr1, ftxtattr2, frulenote)
values (36851, 36801, 36810, 'Z1', 36831, 77, '1', '1', '2026-01-01 00:00:00', '2026-12-31 00:00:00', 1, 'C',
    'CASH', 'A', 'cash receipts');
insert into t_fah_evt_disp_rule (fid, fdispatchid, forgid, fvaluezone, fdispgrp, fenable, fneedgenevt, fserialnumber, ftxtattr1)
values (36852, 36801, 0, 'Z1', 36839, '1', '0', 2, 'BANK');
insert into t_fah_evt_disp_rule_cond (fid, fdispatchid, forgid, fvaluezone, fvaluesettingid)
values (36861, 36801, 36810, 'Z1', 36870);
