-- Value sets (值集, fah_valueset_type): the value set head, its structure (fah_valueset_struc, whose
-- fields are rows of t_fah_flex_struc like a mapping structure's) and its values
-- (t_fah_flex_valueset: number, name, validity and the structure fields' columns).
create table if not exists t_fah_valueset_type (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fstrucid bigint default 0,
    fenable varchar(1) default '1'
);

create table if not exists t_fah_valueset_struc (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fenable varchar(1) default '1'
);

create table if not exists t_fah_flex_valueset (
    fid bigint not null primary key,
    fvaluesettypeid bigint default 0,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fenable varchar(1) default '1',
    feffectdate timestamp,
    fexpiredate timestamp,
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
