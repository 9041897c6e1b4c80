-- External data models (fah_ext_datamodel, also read as the event class ai_eventclass): one row per
-- version of a model; the versions of one model share fmasterid. fstatus A saved / C published,
-- flatestversion '1' on the latest published version, fappversion '1' for the new application.
create table if not exists t_fah_ext_datamodel (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fdescription varchar(510) default ' ',
    fgroupid bigint default 0,
    fstatus char(1) default 'A',
    fenable char(1) default '1',
    flatestversion char(1) default '0',
    fappversion varchar(10) default '1',
    fmasterid bigint default 0,
    fversionnum int default 0,
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    fmodifierid bigint default 0,
    fmodifytime timestamp
);

-- Field groups of a model version: fnumber is the long number (system, head, head|entry,
-- head|entry|sub ...).
create table if not exists t_fah_ext_datamodel_grp (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fnumber varchar(255) default ' ',
    fname varchar(255) default ' '
);

-- Fields of a model version, each in one group (fentryid); fdatatype holds the DataValueTypeEnum
-- code, fprops the field properties as JSON (maxlength, scale, dateformat).
create table if not exists t_fah_ext_datamodel_fld (
    fdetailid bigint not null primary key,
    fid bigint default 0,
    fentryid bigint default 0,
    fseq int default 0,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fapifield varchar(100) default ' ',
    fdatatype varchar(10) default '0',
    fenable char(1) default '1',
    frequired char(1) default '0',
    frequiredcond varchar(2000),
    frefbaseprop varchar(100) default ' ',
    frefassistprop bigint default 0,
    fprops varchar(2000)
);

-- Groups of external data models (fah_ext_datamodel_group).
create table if not exists t_fah_ext_datamodel_group (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' '
);

-- Business events (ai_event): one event of an external data model version, its head and entry
-- data kept as JSON in fdata_tag.
create table if not exists t_ai_event (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    feventclassid bigint default 0,
    fversionnum int default 0,
    fstatus char(1) default '1',
    fpaging char(1) default '1',
    fsourcesys varchar(100) default ' ',
    forgid bigint default 0,
    fdescription varchar(510) default ' ',
    fdata_tag varchar(1000000),
    fcreatorid bigint default 0,
    fcreatetime timestamp
);
