-- Event dispatch schemes (fah_evt_dispatch_scheme) for a source bill: the zone field settings as
-- JSON, the rule groups (fah_evt_disp_en, with the event rules of a group in t_fah_evt_disp_suben),
-- the dispatch rule lines (t_fah_evt_disp_rule), their edit staging table (t_fah_evt_disp_rule_tmp,
-- keyed by batch and tagged with a change type A, U or D) and the value settings per org and value
-- zone (t_fah_evt_disp_rule_cond).
create table if not exists t_fah_evt_disp_scheme (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fmasterid bigint default 0,
    fsourcebill varchar(100) default ' ',
    fcreateorg bigint default 0,
    ffieldsetting varchar(1000000),
    fenable varchar(1) default '1',
    fissystem varchar(1) default '0',
    fcheckstatus varchar(1) default '0',
    flastchecktime timestamp,
    fdescription varchar(500) default ' ',
    fstatus varchar(1) default 'A',
    fhashcode bigint default 0,
    fcreatorid bigint default 0,
    fmodifierid bigint default 0,
    fcreatetime timestamp,
    fmodifytime timestamp
);

create table if not exists t_fah_evt_disp_en (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fdispatchid bigint default 0,
    fvaluezone varchar(100) default ' '
);

create table if not exists t_fah_evt_disp_suben (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fevtgenruleid bigint default 0
);

create table if not exists t_fah_evt_disp_rule (
    fid bigint not null primary key,
    fdispatchid bigint default 0,
    forgid bigint default 0,
    fvaluezone varchar(100) default ' ',
    fdispgrp bigint default 0,
    fhashcode bigint default 0,
    fenable varchar(1) default '1',
    fneedgenevt varchar(1) default '0',
    feffectdate timestamp,
    fexpiredate timestamp,
    fserialnumber int default 0,
    fstatus varchar(1) default 'A',
    ftxtattr1 varchar(255) default ' ',
    ftxtattr2 varchar(255) default ' ',
    ftxtattr3 varchar(255) default ' ',
    ftxtattr4 varchar(255) default ' ',
    ftxtattr5 varchar(255) default ' ',
    ftxtattr6 varchar(255) default ' ',
    ftxtattr7 varchar(255) default ' ',
    ftxtattr8 varchar(255) default ' ',
    ftxtattr9 varchar(255) default ' ',
    ftxtattr10 varchar(255) default ' ',
    frulenote varchar(500) default ' '
);

create table if not exists t_fah_evt_disp_rule_tmp (
    fid bigint not null primary key,
    fdispatchid bigint default 0,
    fbatchid varchar(100) default ' ',
    fchangetype varchar(1) default 'A',
    forgid bigint default 0,
    fvaluezone varchar(100) default ' ',
    fdispgrp bigint default 0,
    fhashcode bigint default 0,
    fenable varchar(1) default '1',
    fneedgenevt varchar(1) default '0',
    feffectdate timestamp,
    fexpiredate timestamp,
    fserialnumber int default 0,
    fstatus varchar(1) default 'A',
    ftxtattr1 varchar(255) default ' ',
    ftxtattr2 varchar(255) default ' ',
    ftxtattr3 varchar(255) default ' ',
    ftxtattr4 varchar(255) default ' ',
    ftxtattr5 varchar(255) default ' ',
    ftxtattr6 varchar(255) default ' ',
    ftxtattr7 varchar(255) default ' ',
    ftxtattr8 varchar(255) default ' ',
    ftxtattr9 varchar(255) default ' ',
    ftxtattr10 varchar(255) default ' ',
    frulenote varchar(500) default ' '
);

create table if not exists t_fah_evt_disp_rule_cond (
    fid bigint not null primary key,
    fdispatchid bigint default 0,
    forgid bigint default 0,
    fvaluezone varchar(100) default ' ',
    fvaluesettingid bigint default 0
);
