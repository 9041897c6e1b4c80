-- Common assistant values of synced vouchers: a database system whose journal holds two lines of a
-- synced event-header CDC group, booked in an account book whose account table has two common
-- assistant items, registered as fdim901 / fdim902 of t_fah_dimgrp_vchcommon. The pair
-- (96964, 0) is registered already. uj_vchcommon_dim_later.sql adds a later registered item.
delete from t_fah_databasesystem where fid = 96001;
delete from t_fah_ck_reg_dim where fschemeid = 96001;
delete from t_bd_accounttable where fid in (96701, 96702);
delete from t_bd_acctcomassist where fid in (96701, 96702);
delete from t_bd_accountbooks where fid in (96721, 96722);
delete from t_fah_cdc_grptask where fid in (96801, 96802);
delete from t_fah_uj_main where fcdctaskid in (96801, 96802);
delete from t_fah_dimgrp_vchcommon where fid1 in (96961, 96963, 96964, 96965);

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync, finitsyncdatastatus)
values (96001, 'UJ02', 'Universal journal 2', 'uj', 'ksql', 2, '1', '1', '1');

insert into t_bd_accounttable (fid, fnumber, fname) values (96701, 'AT96701', 'Account table');
insert into t_bd_acctcomassist (fentryid, fid, fseq, fcomassistnumber, fcomassistname, fvaluesourcetype, fvaluesource)
values (96711, 96701, 1, 'CA96711', 'Supplier', '1', 'bd_supplier'),
       (96712, 96701, 2, 'CA96712', 'Employee', '1', 'bos_user');
insert into t_bd_accountbooks (fid, fnumber, fname, forgid, fbookstypeid, faccounttableid, fenable)
values (96721, 'BK96721', 'Book', 96401, 96431, 96701, '1');

alter table t_fah_dimgrp_vchcommon add column if not exists fdim901 bigint default 0;
alter table t_fah_dimgrp_vchcommon add column if not exists fdim902 bigint default 0;
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimalias, fsrcdimnumber, fsrcdimname,
    fdimdatatype, fregseq, fgrpregseq, fisenabled)
values (96901, 96001, '0', 96711, 'CA96711', 'CA96711', 'Supplier', '7', 901, 1, '1'),
       (96902, 96001, '0', 96712, 'CA96712', 'CA96712', 'Employee', '7', 902, 2, '1');
insert into t_fah_dimgrp_vchcommon (fid1, fid2, fdeleted_flag_ck, fdim901, fdim902) values (96964, 0, '0', 96964, 0);

insert into t_fah_cdc_grptask (fid, fschemeid, fcdctype, fstatus, fchildprocessstatus, fdatachangetype)
values (96801, 96001, '9', '4', '0', '0');
insert into t_fah_uj_main (fentryid, fid, forgid, fbooktypeid, fcomassist1id, fcomassist2id, fcdctaskid, fdeleted_flag_ck)
values (96311, 96301, 96401, 96431, 96961, 96962, 96801, '0'),
       (96312, 96301, 96401, 96431, 96963, 0, 96801, '0'),
       (96313, 96301, 96401, 96431, 96961, 96962, 96801, '0'),
       (96314, 96301, 96401, 96431, 96964, 0, 96801, '0');
