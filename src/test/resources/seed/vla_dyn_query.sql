-- Parameterised queries on a database system's route: KSQL database system 909901 on its own route
-- dyn909, VLA scheme 909911 created by the system "dyn909", an enabled model 909921 over the check
-- table t_fah_vla_dyn909 (three rows) keyed by the registered account dimension 909951, and a
-- disabled model 909922.
delete from t_fah_databasesystem where fid = 909901;
delete from t_fah_vla_scheme where fid = 909911;
delete from t_fah_vla_model where fid in (909921, 909922);
delete from t_fah_vla_model_pkfield where fid = 909921;
delete from t_fah_vla_struc where fid = 909931;
delete from t_fah_vla_struc_en where fid = 909931;
delete from t_fah_ck_reg_dim where fid = 909951;
drop table if exists t_fah_vla_dyn909;

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync)
values (909901, 'DYN909', 'Dynamic query system', 'dyn909', 'ksql', 8, '1', '0');
insert into t_fah_vla_scheme (fid, fnumber, fname, fenable, fsrcujdbid, fvlaoutputdbid, fcreatesrcsys)
values (909911, 'VS909911', 'Dynamic query scheme', '1', 909901, 909901, 'dyn909');
insert into t_fah_vla_struc (fid, fnumber, fname, fschemeid) values (909931, 'ST909931', 'Dynamic query structure', 909911);
insert into t_fah_vla_struc_en (fentryid, fid, fnumber, fname, fseq, frefsrcfieldid, fdimcategory, ffieldsrctype, fdatatype)
values (909932, 909931, 'account', 'Account', 1, 909951, '1', '1', '7');
insert into t_fah_vla_struc_en (fentryid, fid, fnumber, fname, fseq, frefsrcfieldid, fdimcategory, ffieldsrctype, fdatatype)
values (909933, 909931, 'fnote', 'Note', 2, 0, '1', '2', '0');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimalias, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, frefbaseprop)
values (909951, 909911, '1', 909952, 'account', 'account', 'Account', '7', 3, 'bd_accountview');
insert into t_fah_vla_model (fid, fnumber, fname, fenable, frefstructureid, fregcktable, fschemeid)
values (909921, 'VM909921', 'Dynamic query model', '1', 909931, 't_fah_vla_dyn909', 909911);
insert into t_fah_vla_model (fid, fnumber, fname, fenable, frefstructureid, fregcktable, fschemeid)
values (909922, 'VM909922', 'Disabled model', '0', 909931, 't_fah_vla_dyn909', 909911);
insert into t_fah_vla_model_pkfield (fpkid, fid, fbasedataid) values (909941, 909921, 909951);

create table t_fah_vla_dyn909 (
    fid bigint not null primary key,
    fdim3 bigint default 0,
    famount decimal(23,10) default 0,
    fdeleted_flag_ck varchar(1) default '0'
);
insert into t_fah_vla_dyn909 (fid, fdim3, famount) values (909961, 909971, 5);
insert into t_fah_vla_dyn909 (fid, fdim3, famount) values (909962, 909971, 20);
insert into t_fah_vla_dyn909 (fid, fdim3, famount) values (909963, 909972, 30);
