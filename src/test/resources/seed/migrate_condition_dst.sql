-- Job "migrate condition settings", target environment: the demo bill and line type LT_CS under
-- another id; no LT_CS3, no condition settings yet. Account table AT_CS has a common dimension of
-- assistant data at seq 1.
delete from t_fah_bgtask_log where ftaskid = 13100;
delete from t_fah_dynextfld_valset;
delete from t_fah_mulcondition_en;
delete from t_fah_mulcondition_out;
delete from t_fah_mulconditions;
delete from t_fah_evt_linetype where fid = 13191;
delete from t_bd_acctcomassist where fid = 13193;
delete from t_bd_accounttable where fid = 13193;
delete from t_meta_entityobject where fid = 'fah_demo_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
insert into t_fah_evt_linetype (fid, fnumber, fname) values (13191, 'LT_CS', 'Cash line');
insert into t_bd_accounttable (fid, fnumber, fname) values (13193, 'AT_CS', 'Accounts');
insert into t_bd_acctcomassist (fentryid, fid, fseq, fcomassistnumber, fcomassistname, fvaluesourcetype, fassistantvaluesource)
values (13196, 13193, 1, 'COLOR', 'Colour', '2', 13194);
