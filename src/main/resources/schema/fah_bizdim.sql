-- Business dimensions (ai_asstacttype) and their combinations (fah_biz_dim_combine: head
-- t_fah_dimgrp_type, the event line types it serves in t_fah_dimgrp_type_evtlnk and its dimension
-- rows fah_biz_dimgrp_en in t_fah_dimgrp_type_en, custom group 0 being the system rows).
create table if not exists t_ai_asstacttype (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fflexfiled varchar(100) default ' ',
    fdatatype varchar(10) default ' ',
    fvaluesource varchar(100) default ' ',
    fassistanttype varchar(100) default ' ',
    fasstacttype varchar(10) default '1',
    findex int default 0
);

create table if not exists t_fah_dimgrp_type (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fstatus varchar(1) default 'A',
    fenable varchar(1) default '1',
    fmasterid bigint default 0,
    fissysreserved varchar(1) default '0',
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    fmodifierid bigint default 0,
    fmodifytime timestamp
);

create table if not exists t_fah_dimgrp_type_evtlnk (
    fpkid bigint not null primary key,
    fid bigint default 0,
    fbasedataid bigint default 0
);

create table if not exists t_fah_dimgrp_type_en (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fbizdimtypeid bigint default 0,
    fbizdimtypenum varchar(100) default ' ',
    fisenabled varchar(1) default '1',
    fisrequired varchar(1) default '0',
    fissysreserved varchar(1) default '0',
    fcustgrpid bigint default 0,
    fdiminnerid bigint default 0
);

-- Custom groups of a combination (fah_biz_dimgroup); the orgs a group applies to are rows of
-- t_fah_valmap_type_org with fmaptypeid = the group and ftargetbaseprop 'fah_biz_dim_combine'.
create table if not exists t_fah_biz_dimgroup (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fseq int default 0,
    fdimgrpid bigint default 0
);
