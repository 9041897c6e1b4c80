-- Job "migrate event dispatch schemes", target environment: the demo bill registered, orgs ORG_DS1
-- to ORG_DS3, user ds.user, event rule ER_DS and condition setting CS_DS under other ids; no user
-- ds.gone, no dispatch schemes yet.
delete from t_fah_bgtask_log where ftaskid = 13000;
delete from t_fah_evt_disp_rule_cond;
delete from t_fah_evt_disp_rule;
delete from t_fah_evt_disp_suben;
delete from t_fah_evt_disp_en;
delete from t_fah_valmap_type_org;
delete from t_fah_evt_disp_scheme;
delete from t_fah_mulconditions where fid = 13095;
delete from t_fah_evt_gen_rule where fid = 13094;
delete from t_sec_user where fid = 13093;
delete from t_org_org where fid in (13091, 13092, 13096);
delete from t_fah_regbill where fid = 13090;
delete from t_meta_entityobject where fid = 'fah_demo_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcapp, fsrcbillorgfield, fsrcbillstatusfield)
values (13090, '1', 'fah_demo_bill', 'ai', 'org', 'billstatus');
insert into t_org_org (fid, fnumber, fname) values (13091, 'ORG_DS1', 'Dispatch org 1'), (13092, 'ORG_DS2', 'Dispatch org 2'), (13096, 'ORG_DS3', 'Dispatch org 3');
insert into t_sec_user (fid, fnumber, fname) values (13093, 'ds.user', 'Dispatch user');
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fsourcebill) values (13094, 'ER_DS', 'Dispatched rule', 'fah_demo_bill');
insert into t_fah_mulconditions (fid, fnumber, fname, fsrcbilltype, fusage) values (13095, 'CS_DS', 'Zone condition', 'fah_demo_bill', '4');
