-- Condition settings imported through the OpenAPI and published (ids 9161xx): the source bill
-- fah_demo_bill and its registration, the org ORG-PUB-01 that a branch names, and the event rules
-- ER-PUB-1 and ER-PUB-2 that a dispatch scheme groups, the event line types LT-PUB-CASH and LT-PUB-FEE
-- that an event-line condition targets; no setting CS-PUB-* and none of its rows yet.
delete from t_meta_entityobject where fid = 'fah_demo_bill';
insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
delete from t_fah_regbill where fid = 916101;
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcbillorgfield, fsrcbillstatusfield)
    values (916101, '1', 'fah_demo_bill', 'org', 'billstatus');
delete from t_org_org where fid = 916111;
insert into t_org_org (fid, fnumber, fname) values (916111, 'ORG-PUB-01', 'Publishing org');
delete from t_fah_evt_gen_rule where fid in (916121, 916122);
insert into t_fah_evt_gen_rule (fid, fnumber, fname, fsourcebill, fstatus) values
    (916121, 'ER-PUB-1', 'Cash rule', 'fah_demo_bill', 'C'), (916122, 'ER-PUB-2', 'Other rule', 'fah_demo_bill', 'C');
delete from t_fah_evt_linetype where fid in (916131, 916132);
insert into t_fah_evt_linetype (fid, fnumber, fname) values (916131, 'LT-PUB-CASH', 'Cash line'), (916132, 'LT-PUB-FEE', 'Fee line');
delete from t_fah_evt_disp_suben where fid in (select fid from t_fah_evt_disp_en where fnumber in ('G-CASH', 'G-OTHER'));
delete from t_fah_evt_disp_en where fnumber in ('G-CASH', 'G-OTHER');
delete from t_fah_dynextfld_valset where fruleid in (select fid from t_fah_mulconditions where fnumber like 'CS-PUB-%');
delete from t_fah_mulcondition_out where fid in (select fid from t_fah_mulconditions where fnumber like 'CS-PUB-%');
delete from t_fah_mulcondition_en where fid in (select fid from t_fah_mulconditions where fnumber like 'CS-PUB-%');
delete from t_fah_mulconditions where fnumber like 'CS-PUB-%';
