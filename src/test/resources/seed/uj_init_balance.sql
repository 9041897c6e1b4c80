-- Job "opening balances of the universal journal": orgs UJB-ORG1 (27101) and UJB-ORG2 (27102), each
-- with a book of type UJB-BT (27201) over account table 27401 with account 1001 (27501), and currency
-- UJB-CNY (27601). The table t_ujb_initbal_imp of one import holds four balance rows as the user
-- typed them (numbers), one with an account number nobody has (9999) and one with a date that does
-- not exist. The init tables hold the rows of both books as the import wrote them (ids resolved);
-- the books of ORG1 ended their opening, a run of ORG2 is still going. The default journal scheme has
-- no dimension registered here, so the journal rows are copied with their fixed columns only.
-- Dimension UJB-CUR (27611) takes its values from the currency base data. Dimension UJB-CHN (27612)
-- takes its values from assistant data group 27621; value number CH01 exists in that group and in
-- group 27622.
delete from t_fah_ck_reg_dim where fschemeid in (-1, 10000001);
delete from t_org_org where fid in (27101, 27102);
delete from t_bd_accountbookstype where fid = 27201;
delete from t_bd_accountbooks where fid in (27301, 27302);
delete from t_bd_account where fid = 27501;
delete from t_bd_currency where fid = 27601;
delete from t_bas_flex_property where fid in (27611, 27612);
delete from t_bas_assistantdatagroup where fid in (27621, 27622);
delete from t_bas_assistantdataentry where fid in (27631, 27632);
delete from t_meta_entityobject where fid = 'bd_currency';
delete from t_fah_uj_init where fid between 27801 and 27899;
delete from t_fah_uj_main where fentryid between 27801 and 27899;
delete from t_fah_dimgrp_flex_init where fid = 27851;
delete from t_fah_dimgrp_flex where fid = 27851;
delete from t_fah_uj_initbal_log where fid between 27901 and 27999;
drop table if exists t_ujb_initbal_imp;

insert into t_org_org (fid, fnumber, fname) values (27101, 'UJB-ORG1', 'Org 1'), (27102, 'UJB-ORG2', 'Org 2');
insert into t_bd_accountbookstype (fid, fnumber, fname) values (27201, 'UJB-BT', 'Main books');
insert into t_bd_accountbooks (fid, fnumber, fname, forgid, fbookstypeid, faccounttableid, fenable)
values (27301, 'UJB-B1', 'Books of org 1', 27101, 27201, 27401, '1'), (27302, 'UJB-B2', 'Books of org 2', 27102, 27201, 27401, '1');
insert into t_bd_account (fid, fnumber, fname, faccounttableid, fmasterid, fenable) values (27501, '1001', 'Cash', 27401, 27501, '1');
insert into t_bd_currency (fid, fnumber, fname) values (27601, 'UJB-CNY', 'Yuan');
insert into t_bas_flex_property (fid, fnumber, fname, fvaluetype, fvaluesource) values (27611, 'UJB-CUR', 'Currency', '1', 'bd_currency');
insert into t_bas_flex_property (fid, fnumber, fname, fvaluetype, fassistanttype) values (27612, 'UJB-CHN', 'Channel', '2', 27621);
insert into t_bas_assistantdatagroup (fid, fnumber, fname) values (27621, 'UJB-CHNS', 'Channels'), (27622, 'UJB-RGNS', 'Regions');
insert into t_bas_assistantdataentry (fid, fnumber, fname, fgroupid) values (27631, 'CH01', 'Online', 27621), (27632, 'CH01', 'North', 27622);
insert into t_meta_entityobject (fid, fnumber, fname) values ('bd_currency', 'bd_currency', 'Currency');

create table t_ujb_initbal_imp (
    fid bigint not null primary key,
    forgid varchar(100),
    fbooktypeid varchar(100),
    faccountid varchar(100),
    fbookeddate varchar(30),
    fbegindebit_ori decimal(23,10)
);
insert into t_ujb_initbal_imp values (27701, 'UJB-ORG1', 'UJB-BT', '1001', '2026-01-01', 100),
    (27702, 'UJB-ORG1', 'UJB-BT', '1001', '2026-02-30', 20),
    (27703, 'UJB-ORG2', 'UJB-BT', '1001', '2026-01-01', 50),
    (27704, 'UJB-ORG2', 'UJB-BT', '9999', '2026-01-01', 5);

insert into t_fah_uj_init (fid, forgid, fbooktypeid, faccountid, fbookeddate, fbegindebit_ori, fbegindebit_local, fassgrpid)
values (27801, 27101, 27201, 27501, '2026-01-01', 100, 100, 27851),
    (27802, 27101, 27201, 27501, '2026-01-01', 30, 30, 0),
    (27803, 27102, 27201, 27501, '2026-01-01', 50, 50, 0);
insert into t_fah_dimgrp_flex_init (fid, fuseddimcnt) values (27851, 1);

insert into t_fah_uj_initbal_log (fid, forgid, fbooktype, ftype, fstatus, fcreatedate)
values (27901, 27101, 27201, '1', '1', '2026-01-02 09:00:00'), (27902, 27101, 27201, '0', '1', '2026-01-03 09:00:00'),
    (27903, 27102, 27201, '1', '0', '2026-01-03 10:00:00');
