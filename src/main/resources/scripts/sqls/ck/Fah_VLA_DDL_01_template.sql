-- VLA output (analysis) database: the template table whose fixed fields every VLA model's data
-- table starts from (FahVLATemplateEnum), plus the deleted flag the model tables are read by.
create table if not exists t_fah_vla_template (
    ftransdirection varchar(3) default ' ',
    fruleversion int default 0,
    fid bigint default 0,
    fbookeddate timestamp,
    fcdctaskid bigint default 0,
    fdeleted_flag_ck varchar(1) default '0'
);
