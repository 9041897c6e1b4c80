-- Value mappings (业财数据映射, fah_valmap_typenew): the mapping head with its names and applicable
-- orgs, the mapping structure (fah_valmap_struc) with its fields (fah_flex_struc) and the mapping
-- rows (t_fah_flex_mapval). A structure field keeps in fflexfieldnum the column of t_fah_flex_mapval
-- that holds its value (fflexfield1 .. fflexfield30), in ffieldusagetype its use (1 input, 0
-- output) and in fseq its 0-based position among the fields of the same use. A mapping row is an
-- input row (fmapvaluetype '1') or an output row ('0'); the input and output row of one mapping
-- line share fmaptypeid, fgroupid (the org the line belongs to) and fserialnumber, and fhashcode of
-- an input row is the hash of its input values (FastHashHelper).
create table if not exists t_fah_valmap_type (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fdescription varchar(500) default ' ',
    forgid bigint default 0,
    fstrucid bigint default 0,
    fenable varchar(1) default '1',
    fcheckstatus varchar(1) default '0',
    fcreatetime timestamp,
    fcreatorid bigint default 0,
    fmodifytime timestamp,
    fmodifierid bigint default 0,
    fgroupid bigint default 0,
    fstatus varchar(1) default 'A',
    fissystem varchar(1) default '0'
);

create table if not exists t_fah_valmap_type_l (
    fpkid varchar(36) not null primary key,
    fid bigint not null,
    flocaleid varchar(10) default ' ',
    fname varchar(255) default ' '
);

create table if not exists t_fah_valmap_type_org (
    fid bigint not null primary key,
    fmaptypeid bigint default 0,
    fownorgid bigint default 0,
    forgtype varchar(10) default '10',
    fiscustom varchar(1) default '0',
    fdescription varchar(500) default ' ',
    ftargetbaseprop varchar(100) default ' '
);

create table if not exists t_fah_valmap_struc (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fdescription varchar(500) default ' ',
    fenable varchar(1) default '1',
    foutentityfield varchar(1) default '0',
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    fmodifierid bigint default 0,
    fmodifytime timestamp
);

create table if not exists t_fah_flex_struc (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fattnum varchar(100) default ' ',
    fattname varchar(255) default ' ',
    fdescription varchar(500) default ' ',
    fattdatatype varchar(10) default '0',
    frefentity varchar(100) default ' ',
    freftypeid bigint default 0,
    freffieldnum varchar(100) default ' ',
    fflexfieldnum varchar(50) default ' ',
    fownernum varchar(100) default ' ',
    ffieldusagetype int default 0,
    fbilltype varchar(100) default ' '
);

-- Multi-language names of the structure fields, one row per field and language.
create table if not exists t_fah_flex_struc_l (
    fpkid bigint not null primary key,
    fentryid bigint default 0,
    flocaleid varchar(20) default ' ',
    fattname varchar(255) default ' '
);

create table if not exists t_fah_flex_mapval (
    fid bigint not null primary key,
    fmaptypeid bigint default 0,
    fserialnumber int default 0,
    fmapvaluetype varchar(1) default '1',
    fownorgid bigint default 0,
    fgroupid bigint default 0,
    forgtype varchar(10) default '10',
    feffectdate timestamp,
    fexpiredate timestamp,
    fhashcode bigint default 0,
    foutparamtypebitmap int default 0,
    fhasmulvalue varchar(1) default '0',
    fenable varchar(1) default '1',
    fstatus varchar(1) default 'A',
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    fmodifierid bigint default 0,
    fmodifytime timestamp,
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

create index if not exists idx_fah_flex_mapval_hash on t_fah_flex_mapval (fmaptypeid, fhashcode);

create table if not exists t_fah_valmap_type_group (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fparentid bigint default 0
);
