-- Excel import of value sets and mappings (业财数据映射、值集导入): the staging table of the sheet
-- rows (t_fah_flex_val_tmp, one row per Excel row for a value set, two per Excel row for a mapping:
-- fmapvaluetype '1' input, '0' output; fownorgid holds the org number as typed), the value lists of
-- the "批量增行" sheets (t_fah_flex_mapval_en_tmp, one row per value) and the import log
-- (fah_flex_importlog) with its error rows.
create table if not exists t_fah_flex_val_tmp (
    fid bigint not null primary key,
    fbatchid bigint default 0,
    fsrctype varchar(100) default ' ',
    fvaltypeid bigint default 0,
    fhasmulvalue varchar(1) default '0',
    forgtype varchar(10) default '10',
    fexcelrownum int default 0,
    fhashcode bigint default 0,
    fmapvaluetype varchar(1) default ' ',
    fownorgid varchar(100) default ' ',
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    feffectdate timestamp,
    fexpiredate timestamp,
    fflexfield1 varchar(255),
    fflexfield2 varchar(255),
    fflexfield3 varchar(255),
    fflexfield4 varchar(255),
    fflexfield5 varchar(255),
    fflexfield6 varchar(255),
    fflexfield7 varchar(255),
    fflexfield8 varchar(255),
    fflexfield9 varchar(255),
    fflexfield10 varchar(255),
    fflexfield11 varchar(255),
    fflexfield12 varchar(255),
    fflexfield13 varchar(255),
    fflexfield14 varchar(255),
    fflexfield15 varchar(255),
    fflexfield16 varchar(255),
    fflexfield17 varchar(255),
    fflexfield18 varchar(255),
    fflexfield19 varchar(255),
    fflexfield20 varchar(255),
    fflexfield21 varchar(255),
    fflexfield22 varchar(255),
    fflexfield23 varchar(255),
    fflexfield24 varchar(255),
    fflexfield25 varchar(255),
    fflexfield26 varchar(255),
    fflexfield27 varchar(255),
    fflexfield28 varchar(255),
    fflexfield29 varchar(255),
    fflexfield30 varchar(255)
);

create index if not exists idx_fah_flex_val_tmp_batch on t_fah_flex_val_tmp (fbatchid, fexcelrownum);

create table if not exists t_fah_flex_mapval_en_tmp (
    fbatchid bigint default 0,
    fexcelrownum int default 0,
    fcolindex int default 0,
    fseq int default 0,
    ftxtattr varchar(255) default ' '
);

create table if not exists t_fah_flex_importlog (
    fid bigint not null primary key,
    fbatchid bigint default 0,
    fstatus varchar(10) default ' ',
    fsourcetype varchar(100) default ' ',
    fdatatypeid bigint default 0,
    ferror varchar(2000),
    fcreatorid bigint default 0,
    fcreatedate timestamp
);

create table if not exists t_fah_flex_importlog_e (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    ferrorinfo varchar(2000) default ' '
);
