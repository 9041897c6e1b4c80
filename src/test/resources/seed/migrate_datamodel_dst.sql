-- Job "migrate data models", target environment: group MIG_GRP and assistant-data group AG_COLOR
-- under other ids, no AG_SIZE, no models yet.
delete from t_fah_bgtask_log where ftaskid = 12200;
delete from t_fah_ext_datamodel_fld;
delete from t_fah_ext_datamodel_grp;
delete from t_fah_ext_datamodel;
delete from t_fah_ext_datamodel_group where fid = 12291;
delete from t_bas_assistantdatagroup where fid = 12292;

insert into t_fah_ext_datamodel_group (fid, fnumber, fname) values (12291, 'MIG_GRP', 'Migrated models');
insert into t_bas_assistantdatagroup (fid, fnumber, fname) values (12292, 'AG_COLOR', 'Colours');
