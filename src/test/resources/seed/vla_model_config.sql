-- Job "build a VLA model's configuration": database system 44001 (KSQL on the route "fi", the
-- journal's source and the analysis output at once) and VLA scheme 44001 over it; structure
-- A4V-STRUC (44031) with the journal's org (forgid), a registered accounting dimension (fdim3), the
-- local debit amount (flocal_debit) and a calculated amount (fdoubleamt); model A4V-MODEL (44021)
-- writing table t_a4v_model, fetching the journal rows of org 44100 on the debit side ('l') and
-- computing fdoubleamt = flocal_debit * 2 + fquantity, where fquantity is a registered journal field
-- that is not in the structure. The structure and the template table t_fah_vla_template are read
-- from the database; the template table comes from scripts/sqls/ck/Fah_VLA_DDL_01_template.sql.
delete from t_fah_databasesystem where fid = 44001;
delete from t_fah_vla_scheme where fid = 44001;
delete from t_fah_vla_struc where fid = 44031;
delete from t_fah_vla_struc_en where fid = 44031;
delete from t_fah_vla_model where fid = 44021;
delete from t_fah_vla_model_rule where fid = 44021;
delete from t_fah_vla_calc_rule where fid = 44071;
delete from t_fah_ck_reg_dim where fschemeid = 44001;
drop table if exists t_a4v_model;

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync)
values (44001, 'A4V-DB', 'Analysis database', 'fi', 'ksql', 44, '1', '0');
insert into t_fah_vla_scheme (fid, fnumber, fname, fenable, fsrcujdbid, fvlaoutputdbid, fvlasupportemptyfilter)
values (44001, 'A4V-SCHEME', 'Analysis scheme', '1', 44001, 44001, '1');

insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq, frefbaseprop)
values (44051, 44001, '1', 44501, 'A4V-CUST', 'Customer', '7', 3, 1, 'bd_customer');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq, frefbaseprop)
values (44052, 44001, '8', 0, 'forgid', 'Org', '7', 1, 1, 'bos_org');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq)
values (44053, 44001, '8', 0, 'flocal_debit', 'Local debit', '4', 2, 2);
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq)
values (44054, 44001, '8', 0, 'fquantity', 'Quantity', '3', 4, 3);

insert into t_fah_vla_struc (fid, fnumber, fname, fschemeid, ftabdbroutekey, ftabdbtype, ftabsupportoper)
values (44031, 'A4V-STRUC', 'Analysis structure', 44001, 'fi', 'ksql', 127);
insert into t_fah_vla_struc_en (fentryid, fid, fnumber, fname, fseq, frefsrcfieldid, fdimcategory, ffieldsrctype, ffielddimtype, fdatatype)
values (44032, 44031, 'forgid', 'Org', 1, 44052, '8', '1', '0', '7');
insert into t_fah_vla_struc_en (fentryid, fid, fnumber, fname, fseq, frefsrcfieldid, fdimcategory, ffieldsrctype, ffielddimtype, fdatatype)
values (44033, 44031, 'fdim3', 'Customer', 2, 44051, '1', '1', '0', '7');
insert into t_fah_vla_struc_en (fentryid, fid, fnumber, fname, fseq, frefsrcfieldid, fdimcategory, ffieldsrctype, ffielddimtype, fdatatype)
values (44034, 44031, 'flocal_debit', 'Local debit', 3, 44053, '8', '1', '1', '4');
insert into t_fah_vla_struc_en (fentryid, fid, fnumber, fname, fseq, frefsrcfieldid, fdimcategory, ffieldsrctype, ffielddimtype, fdatatype)
values (44035, 44031, 'fdoubleamt', 'Double amount', 4, 0, ' ', '2', '1', '4');

insert into t_fah_vla_model (fid, fnumber, fname, fenable, frefstructureid, fregcktable, fschemeid)
values (44021, 'A4V-MODEL', 'Analysis model', '1', 44031, 't_a4v_model', 44001);
insert into t_fah_vla_model_rule (fentryid, fid, fruletype, fseqno, ftransdirection, fexpression)
values (44061, 44021, '0', 1, 'l', '{"filterRow":[{"fieldName":"forgid","compareType":"=","value":[{"value":44100}]}]}');
insert into t_fah_vla_calc_rule (fid, fnumber, fname, fexpression) values (44071, 'A4V-CALC', 'Double amount', '{"expression":"flocal_debit * 2 + fquantity"}');
insert into t_fah_vla_model_rule (fentryid, fid, fruletype, fseqno, ftransdirection, frefsrcfieldid, frefcalcruleid)
values (44062, 44021, '1', 2, 'l', 44035, 44071);
