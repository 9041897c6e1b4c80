-- Job "set up and publish a VLA model": the dimensions registered on database system 26001 (which the
-- job registers itself, with VLA scheme 26011 over it): the org and the currency (base data), the
-- local debit amount and the quantity (journal fields); calculation rule VLA-CALC (26071) that a
-- model's calculated field may refer to. The rows a former run left, found by their numbers (the
-- job's ids are generated), are removed first, as is the model's table t_vla_demo_model.
delete from t_fah_vla_struc_en where fid in (select fid from t_fah_vla_struc where fnumber = 'VLA-STRUC');
delete from t_fah_vla_struc_en_tmp where fid in (select fid from t_fah_vla_struc where fnumber = 'VLA-STRUC') or fentryid between 26041 and 26049;
delete from t_fah_vla_model_rule where fid in (select fid from t_fah_vla_model where fnumber = 'VLA-MODEL');
delete from t_fah_vla_model_rule_tmp where fid in (select fid from t_fah_vla_model where fnumber = 'VLA-MODEL') or fentryid between 26061 and 26069;
delete from t_fah_vla_model_sync_log where fvlamodelid in (select fid from t_fah_vla_model where fnumber = 'VLA-MODEL');
delete from t_fah_vla_struc where fnumber = 'VLA-STRUC';
delete from t_fah_vla_model where fnumber = 'VLA-MODEL';
delete from t_fah_databasesystem where fid = 26001;
delete from t_fah_vla_scheme where fid = 26011;
delete from t_fah_ck_reg_dim where fschemeid = 26001;
delete from t_fah_vla_calc_rule where fid = 26071;
drop table if exists t_vla_demo_model;

insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq, frefbaseprop)
values (26051, 26001, '8', 0, 'forgid', 'Org', '7', 0, 1, 'bos_org');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq, frefbaseprop)
values (26052, 26001, '1', 26501, 'VLA-CURR', 'Currency', '7', 3, 1, 'bd_currency');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq)
values (26053, 26001, '8', 0, 'flocal_debit', 'Local debit', '4', 0, 2);
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq)
values (26054, 26001, '8', 0, 'fquantity', 'Quantity', '4', 0, 3);
insert into t_fah_vla_calc_rule (fid, fnumber, fname, fexpression) values (26071, 'VLA-CALC', 'Double amount', '{"expression":"flocal_debit * 2"}');
