-- Job "migrate data models", source environment: two published models in group MIG_GRP, each with
-- an assistant-data field; MIG_DM_A refers to group AG_COLOR, MIG_DM_B to AG_SIZE, which the target
-- environment does not have.
delete from t_fah_ext_datamodel_fld where fid in (12201, 12202);
delete from t_fah_ext_datamodel_grp where fid in (12201, 12202);
delete from t_fah_ext_datamodel where fid in (12201, 12202);
delete from t_fah_ext_datamodel_group where fid = 12211;
delete from t_bas_assistantdatagroup where fid in (12221, 12222);

insert into t_fah_ext_datamodel_group (fid, fnumber, fname) values (12211, 'MIG_GRP', 'Migrated models');
insert into t_bas_assistantdatagroup (fid, fnumber, fname) values (12221, 'AG_COLOR', 'Colours');
insert into t_bas_assistantdatagroup (fid, fnumber, fname) values (12222, 'AG_SIZE', 'Sizes');

insert into t_fah_ext_datamodel (fid, fnumber, fname, fgroupid, fstatus, fenable, flatestversion, fappversion, fmasterid, fversionnum)
values (12201, 'MIG_DM_A', 'Sales model', 12211, 'C', '1', '1', '1', 12201, 1),
    (12202, 'MIG_DM_B', 'Stock model', 12211, 'C', '1', '1', '1', 12202, 1);

insert into t_fah_ext_datamodel_grp (fentryid, fid, fseq, fnumber, fname)
values (12231, 12201, 0, 'system', 'System fields'),
    (12232, 12201, 1, 'head', 'Head'),
    (12233, 12202, 0, 'system', 'System fields'),
    (12234, 12202, 1, 'head', 'Head');

insert into t_fah_ext_datamodel_fld (fdetailid, fid, fentryid, fseq, fnumber, fname, fapifield, fdatatype, fenable, frequired, frefassistprop, fprops)
values (12241, 12201, 12231, 0, 'number', 'Number', 'number', '0', '1', '1', 0, '{"maxlength":50}'),
    (12242, 12201, 12232, 0, 'color', 'Colour', 'color', '8', '1', '0', 12221, null),
    (12243, 12201, 12232, 1, 'amount', 'Amount', 'amount', '3', '1', '0', 0, '{"scale":2}'),
    (12244, 12202, 12233, 0, 'number', 'Number', 'number', '0', '1', '1', 0, '{"maxlength":50}'),
    (12245, 12202, 12234, 0, 'size', 'Size', 'size', '8', '1', '0', 12222, null);
