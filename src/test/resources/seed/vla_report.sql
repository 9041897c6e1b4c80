-- VLA T and detail reports: the default UJ database system (10000001, KSQL on route fi), a VLA
-- scheme whose source UJ and output database is one KSQL system, a structure of five fields, a
-- model over the check table t_fah_vla_rpt909 whose amount is its merge field, the model's
-- dimension sequence for the reports, and four detail rows: left, right, both sides, and a
-- deleted left one.
delete from t_fah_databasesystem where fid in (10000001, 909001);
delete from t_fah_vla_scheme where fid = 909011;
delete from t_fah_vla_struc where fid = 909021;
delete from t_fah_vla_struc_en where fid = 909021;
delete from t_fah_vla_model where fid = 909031;
delete from t_fah_ck_reg_dim where fid in (909041, 909042, 909043, 909044);
delete from t_fah_vladim_sequence where fid = 909051;
delete from t_fah_vladim_sequence_en where fid = 909051;
drop table if exists t_fah_vla_rpt909;
delete from t_meta_entityobject where fid = 'demo_rpt909_acct';

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync)
values (10000001, 'UJ', 'Universal journal', 'fi', 'ksql', 1, '1', '0');
insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync)
values (909001, 'VLA909', 'VLA report database', 'fi', 'ksql', 2, '1', '0');
insert into t_fah_vla_scheme (fid, fnumber, fname, fenable, fsrcujdbid, fvlaoutputdbid, fcreatesrcsys)
values (909011, 'VS909', 'VLA report scheme', '1', 909001, 909001, 'rpt909');

insert into t_fah_vla_struc (fid, fnumber, fname, fschemeid) values (909021, 'ST909', 'Report structure', 909011);
insert into t_fah_vla_struc_en (fentryid, fid, fnumber, fname, fseq, frefsrcfieldid, fdatatype, ffieldlength, fprecision, frefbaseprop)
values (909061, 909021, 'fdim1', 'Account', 1, 909071, '7', 0, 0, 'demo_rpt909_acct');
insert into t_fah_vla_struc_en (fentryid, fid, fnumber, fname, fseq, frefsrcfieldid, fdatatype, ffieldlength, fprecision)
values (909062, 909021, 'famount', 'Amount', 2, 909072, '4', 0, 4);
insert into t_fah_vla_struc_en (fentryid, fid, fnumber, fname, fseq, frefsrcfieldid, fdatatype, ffieldlength, fprecision)
values (909063, 909021, 'fisdone', 'Done', 3, 909073, '6', 1, 0);
insert into t_fah_vla_struc_en (fentryid, fid, fnumber, fname, fseq, frefsrcfieldid, fdatatype, ffieldlength, fprecision)
values (909064, 909021, 'fbookeddate', 'Booked date', 4, 909074, '5', 0, 0);

insert into t_fah_vla_model (fid, fnumber, fname, fenable, frefstructureid, fregcktable, fschemeid, fmergefield)
values (909031, 'VM909', 'Report model', '1', 909021, 't_fah_vla_rpt909', 909011, '[909062]');

insert into t_meta_entityobject (fid, fnumber, fname) values ('demo_rpt909_acct', 'demo_rpt909_acct', 'Report account');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fdimdatatype, frefbaseprop)
values (909041, 909011, '1', 909071, 'account', '7', 'demo_rpt909_acct');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fdimdatatype, frefbaseprop)
values (909042, 909011, '1', 909072, 'amount', '4', ' ');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fdimdatatype, frefbaseprop)
values (909043, 909011, '1', 909073, 'done', '6', ' ');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fdimdatatype, frefbaseprop)
values (909044, 909011, '1', 909074, 'bookeddate', '5', ' ');

insert into t_fah_vladim_sequence (fid, fvlamodelid) values (909051, 909031);
insert into t_fah_vladim_sequence_en (fentryid, fid, fseq, fdimnumber, faliasnumber, faliasname, fshowprop, fregdimid)
values (909052, 909051, 1, 'FTRANSDIRECTION', 'direction', 'Direction', '1', 0);
insert into t_fah_vladim_sequence_en (fentryid, fid, fseq, fdimnumber, faliasnumber, faliasname, fshowprop, fregdimid)
values (909053, 909051, 2, 'fbookeddate', 'bookeddate', 'Booked date', '1', 909044);
insert into t_fah_vladim_sequence_en (fentryid, fid, fseq, fdimnumber, faliasnumber, faliasname, fshowprop, fregdimid)
values (909054, 909051, 3, 'fdim1', 'account', 'Account', '2', 909041);
insert into t_fah_vladim_sequence_en (fentryid, fid, fseq, fdimnumber, faliasnumber, faliasname, fshowprop, fregdimid)
values (909055, 909051, 4, 'famount', 'amount', 'Amount', '1', 909042);
insert into t_fah_vladim_sequence_en (fentryid, fid, fseq, fdimnumber, faliasnumber, faliasname, fshowprop, fregdimid)
values (909056, 909051, 5, 'fisdone', 'done', 'Done', '1', 909043);
insert into t_fah_vladim_sequence_en (fentryid, fid, fseq, fdimnumber, faliasnumber, faliasname, fshowprop, fregdimid)
values (909057, 909051, 6, 'fseq', 'seq', 'Seq', '1', 0);

create table t_fah_vla_rpt909 (
    fid bigint not null primary key,
    ftransdirection varchar(3) default ' ',
    fruleversion int default 0,
    fbookeddate timestamp,
    fcdctaskid bigint default 0,
    fdeleted_flag_ck varchar(1) default '0',
    fseq int default 0,
    fdim1 bigint default 0,
    famount decimal(23,10) default 0,
    fisdone varchar(1) default '0'
);
insert into t_fah_vla_rpt909 (fid, ftransdirection, fbookeddate, fdeleted_flag_ck, fseq, fdim1, famount, fisdone)
values (909201, 'l', '2024-05-01 00:00:00', '0', 1, 909301, 100.5, '1');
insert into t_fah_vla_rpt909 (fid, ftransdirection, fbookeddate, fdeleted_flag_ck, fseq, fdim1, famount, fisdone)
values (909202, 'r', '2024-05-02 00:00:00', '0', 2, 909302, 40, '0');
insert into t_fah_vla_rpt909 (fid, ftransdirection, fbookeddate, fdeleted_flag_ck, fseq, fdim1, famount, fisdone)
values (909203, 'lr', '2024-05-03 00:00:00', '0', 3, 909301, 7, '0');
insert into t_fah_vla_rpt909 (fid, ftransdirection, fbookeddate, fdeleted_flag_ck, fseq, fdim1, famount, fisdone)
values (909204, 'l', '2024-05-04 00:00:00', '1', 4, 909301, 9, '1');
