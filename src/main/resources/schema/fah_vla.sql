-- VLA (analysis model) configuration: schemes (source UJ database and output database), structures
-- and their fields, models with their key fields, rules and calculation rules, the model sync log,
-- the working copies (_tmp) of structure fields and model rules, and the dimension sequence of a
-- model's inner reports (fah_vladim_sequence). A model's own data table (fregcktable) is made from
-- t_fah_vla_template on the output database (scripts/sqls).
create table if not exists t_fah_vla_scheme (
    fid bigint not null primary key,
    fnumber varchar(30) default '',
    fname varchar(50) default '',
    fstatus varchar(1) default ' ',
    fenable varchar(1) default '1',
    fcreatetime timestamp,
    fmodifytime timestamp,
    fsrcujdbid bigint default 0,
    fvlaoutputdbid bigint default 0,
    fisexternalsystem varchar(1) default '0',
    ftabsupportoper int default 0,
    fcreatesrcsys varchar(30) default 'fah',
    fvlasupportemptyfilter varchar(1) default '0'
);

create table if not exists t_fah_vla_struc (
    fid bigint not null primary key,
    fnumber varchar(30) default ' ',
    fname varchar(50) default ' ',
    fdescription varchar(255) default '',
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    fmodifierid bigint default 0,
    fmodifytime timestamp,
    fenable varchar(1) default '1',
    factiveversion int default 0,
    flastreleasestatus varchar(1) default '0',
    fcreatescripts varchar,
    fschemeid bigint default 0,
    fisexternaltable varchar(1) default '0',
    ftabdbroutekey varchar(30) default 'fi',
    ftabdbtype varchar(30) default 'ksql',
    ftabsupportoper int default 127,
    fcreatesrcsys varchar(30) default 'fah'
);

create table if not exists t_fah_vla_struc_en (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fnumber varchar(50) default ' ',
    fname varchar(255) default ' ',
    fdescription varchar(255) default '',
    fseq int default 0,
    frefsrcfieldid bigint default 0,
    fdimcategory varchar(1) default '0',
    ffieldsrctype varchar(1) default '0',
    ffielddimtype varchar(1) default '0',
    fdatatype varchar(2) default '',
    ffieldlength int default 0,
    fprecision int default 0,
    frefbaseprop varchar(30) default ' ',
    frefassitprop bigint default 0,
    ffieldvaluestoremode varchar(1) default '0'
);

-- the working copy of a structure's fields, made formal when the structure is published
create table if not exists t_fah_vla_struc_en_tmp (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fnumber varchar(50) default ' ',
    fname varchar(255) default ' ',
    fdescription varchar(255) default '',
    fseq int default 0,
    frefsrcfieldid bigint default 0,
    fdimcategory varchar(1) default '0',
    ffieldsrctype varchar(1) default '0',
    ffielddimtype varchar(1) default '0',
    fdatatype varchar(2) default '',
    ffieldlength int default 0,
    fprecision int default 0,
    frefbaseprop varchar(30) default ' ',
    frefassitprop bigint default 0
);

create table if not exists t_fah_vla_model (
    fid bigint not null primary key,
    fnumber varchar(30) default ' ',
    fname varchar(50) default ' ',
    fdescription varchar(255) default '',
    fenable varchar(1) default '1',
    frefstructureid bigint default 0,
    frefstructurevernum int default 0,
    fregcktable varchar(127) default ' ',
    factiveversion int default 0,
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    fmodifierid bigint default 0,
    fmodifytime timestamp,
    flastcdcgrptaskid bigint default -1,
    fstatus varchar(1) default 'A',
    fmasterid bigint default 0,
    flastreleasestatus varchar(1) default '0',
    flastdatasyncstatus varchar(1) default '0',
    flasterrormsg varchar,
    fdatasyncscripts varchar,
    fdatasumscripts varchar,
    fschemeid bigint default 0,
    fcreatesrcsys varchar(30) default 'fah',
    frequiredbizpk varchar(1) default '1',
    finitialsynccompleted varchar(1) default '0',
    fmergefield varchar(2000) default ''
);

-- the model's key dimensions (multi-select of registered dimensions)
create table if not exists t_fah_vla_model_pkfield (
    fpkid bigint not null primary key,
    fid bigint default 0,
    fbasedataid bigint default 0
);

create table if not exists t_fah_vla_model_rule (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fruletype varchar(1) default '1',
    fseqno int default 0,
    frefsrcfieldnum varchar(30) default ' ',
    frefsrcfieldid bigint default 0,
    ftransdirection varchar(3) default 'b',
    fexpression varchar,
    fexpressiondesc varchar,
    frefcalcruleid bigint default 0,
    fbanlancename varchar(50) default ' ',
    factiveversion int default 0,
    fcreatetime timestamp,
    fcreatorid bigint default 0,
    fmodifytime timestamp,
    fmodifierid bigint default 0
);

-- the working copy of a model's rules, made formal when the model is published
create table if not exists t_fah_vla_model_rule_tmp (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fruletype varchar(1) default '1',
    fseqno int default 0,
    frefsrcfieldid bigint default 0,
    ftransdirection varchar(3) default 'b',
    fexpression varchar,
    fexpressiondesc varchar,
    frefcalcruleid bigint default 0,
    fbanlancename varchar(50) default ' '
);

create table if not exists t_fah_vla_calc_rule (
    fid bigint not null primary key,
    fnumber varchar(30) default ' ',
    fname varchar(50) default ' ',
    fexpression varchar
);

create table if not exists t_fah_vla_model_sync_log (
    fid bigint not null primary key,
    fvlamodelid bigint default 0,
    fsrccdcgrptaskid bigint default 0,
    fsyncstarttime timestamp,
    fsyncendtime timestamp,
    fsyncerrormsg varchar,
    finstanceid varchar(200) default '',
    fsyncstatus varchar(1) default '0',
    fsynclogsrctype varchar(1) default 'D',
    fdatachangetype varchar(1) default '0'
);

-- fah_vladim_sequence: the order, alias and display of a model's dimensions in its inner reports
create table if not exists t_fah_vladim_sequence (
    fid bigint not null primary key,
    fvlamodelid bigint default 0
);

create table if not exists t_fah_vladim_sequence_en (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fdimnumber varchar(100) default ' ',
    faliasnumber varchar(100) default ' ',
    faliasname varchar(255) default ' ',
    fshowprop varchar(1) default '1',
    fregdimid bigint default 0
);

-- the columns of an external model table that hold the registered dimensions (fdim<fregdimseqno>)
create table if not exists t_fah_vla_dim_exttab_map (
    fid bigint not null primary key,
    fvlamodelid bigint default 0,
    fregdimseqno int default 0,
    ftablcol varchar(100) default ' ',
    ftabseqno int default 0
);
