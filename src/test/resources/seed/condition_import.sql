-- Condition setting import: the source bill fah_demo_bill (business object and its registration)
-- and the org ORG-IMP-01 that a branch value names; no condition setting CS-IMP-01 yet.
delete from t_meta_entityobject where fid = 'fah_demo_bill';
insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', '示例来源单据');
delete from t_fah_regbill where fid = 920001;
insert into t_fah_regbill (fid, fenable, fsrcbilltype, fsrcbillorgfield, fsrcbillstatusfield)
    values (920001, '1', 'fah_demo_bill', 'org', 'billstatus');
delete from t_org_org where fid = 920101;
insert into t_org_org (fid, fnumber, fname) values (920101, 'ORG-IMP-01', '导入组织');
delete from t_fah_mulcondition_en where fid in (select fid from t_fah_mulconditions where fnumber like 'CS-IMP-%');
delete from t_fah_mulconditions where fnumber like 'CS-IMP-%';
