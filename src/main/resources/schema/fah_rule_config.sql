-- Event rules (fah_evt_gen_rule: head, lines, relation and dimension rows), accounting rules
-- (fah_acctrule with its purpose groups, public info and lines), the rule change history, event
-- line types (fah_evt_linetype) and the universal accounting-rule configuration of a source bill
-- type (fah_acctrule_universal).
create table if not exists t_fah_evt_gen_rule (
    fid bigint not null primary key,
    fnumber varchar(100),
    fname varchar(255),
    fmasterid bigint default 0,
    fsourcebill varchar(100),
    fsourceentry varchar(100),
    fbizorg varchar(100),
    fbizdate varchar(100),
    fneedacct varchar(1) default '0',
    fbookeddate varchar(100),
    feventclassid bigint default 0,
    feventtypeid bigint default 0,
    fstatus varchar(1) default 'A',
    fenable varchar(1) default '1',
    fissystem varchar(1) default '0',
    fcreatorid bigint default 0,
    fmodifierid bigint default 0,
    fenablerid bigint default 0,
    fdisablerid bigint default 0,
    fcreatetime timestamp,
    fmodifytime timestamp,
    fenabletime timestamp,
    fdisabletime timestamp,
    fevtheadnote varchar(500),
    fcfgjson varchar(1000000)
);

create table if not exists t_fah_evtline_gen_rule (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fevtlinetypeid bigint default 0,
    fenable varchar(1) default '1',
    fneedskipzeroamt varchar(1) default '0',
    famountid bigint default 0,
    famount varchar(255),
    famountid1 bigint default 0,
    famount1 varchar(255),
    famountid2 bigint default 0,
    famount2 varchar(255),
    famountid3 bigint default 0,
    famount3 varchar(255),
    famountid4 bigint default 0,
    famount4 varchar(255),
    fcurrencyid bigint default 0,
    fcurrency varchar(255),
    fcurrencyid1 bigint default 0,
    fcurrency1 varchar(255),
    fcurrencyid2 bigint default 0,
    fcurrency2 varchar(255),
    fcurrencyid3 bigint default 0,
    fcurrency3 varchar(255),
    fcurrencyid4 bigint default 0,
    fcurrency4 varchar(255),
    fconditionid bigint default 0,
    frelation varchar(255),
    fdimgrptypeid bigint default 0
);

create table if not exists t_fah_evtline_relation (
    fdetailid bigint not null primary key,
    fentryid bigint default 0,
    fseq int default 0,
    frelevtruleid bigint default 0,
    frelbilltype varchar(100),
    frelationtype varchar(10),
    frelationdetails varchar(2000)
);

create table if not exists t_fah_evtline_dimgrp_cfg (
    fdetailid bigint not null primary key,
    fentryid bigint default 0,
    fseq int default 0,
    fdiminnerid bigint default 0,
    fsyspresetcfgid bigint default 0,
    fcustomcfgid bigint default 0
);

create table if not exists t_fah_evt_acctrule (
    fid bigint not null primary key,
    fnumber varchar(100),
    fname varchar(255),
    feventruleid bigint default 0,
    fenable varchar(1) default '1',
    fissystem varchar(1) default '0',
    fstatus varchar(1) default 'A',
    fcreatorid bigint default 0,
    fmodifierid bigint default 0,
    fcreatetime timestamp,
    fmodifytime timestamp
);

create table if not exists t_fah_evt_acctgroup (
    fid bigint not null primary key,
    facctruleid bigint default 0,
    fseq int default 0,
    facctpurposeid bigint default 0
);

create table if not exists t_fah_evt_acctpublicinfo (
    fid bigint not null primary key,
    facctruleid bigint default 0,
    facctgroupid bigint default 0,
    fvouchertype bigint default 0,
    fcreator bigint default 0,
    fattachment bigint default 0,
    freferenceinfo bigint default 0,
    fextendfield bigint default 0,
    fgroupmergeruleid bigint default 0,
    facctorgtype varchar(10),
    facctorgmappingid bigint default 0,
    facctorg bigint default 0,
    facctbook bigint default 0,
    facctdate bigint default 0,
    facctperiod bigint default 0,
    fbizdate bigint default 0,
    facctpurposenote varchar(500)
);

create table if not exists t_fah_evt_acctline (
    fid bigint not null primary key,
    facctruleid bigint default 0,
    facctgroupid bigint default 0,
    fseq int default 0,
    feventlineruleid bigint default 0,
    fdc varchar(1),
    fisneedmerge varchar(1) default '0',
    famountreverse varchar(1) default '0',
    fentrydcreverse varchar(1) default '0',
    faccount bigint default 0,
    famount bigint default 0,
    fcurrency bigint default 0,
    fexchangerate bigint default 0,
    fassgrp bigint default 0,
    fsummary bigint default 0,
    fcashflowitem bigint default 0,
    fcashflowsupitem bigint default 0,
    fcashflowitemassgrp bigint default 0,
    fquantity bigint default 0,
    fmeasurement bigint default 0,
    funitprice bigint default 0,
    fbiznumber bigint default 0,
    fexpiredate bigint default 0,
    febizdate bigint default 0,
    flineextendfield bigint default 0,
    fcomassist bigint default 0,
    facctlinenote varchar(500)
);

create table if not exists t_fah_rule_change_his (
    fid bigint not null primary key,
    fruletype varchar(50),
    fruleid bigint default 0,
    fbackupseqno int default 0,
    fbackupdata varchar(1000000),
    fcreatorid bigint default 0,
    fcreatetime timestamp
);

-- Business objects (bos_entityobject): the id is the entity number, e.g. a source bill type.
create table if not exists t_meta_entityobject (
    fid varchar(100) not null primary key,
    fnumber varchar(100),
    fname varchar(255)
);

create table if not exists t_fah_evt_linetype (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fenable varchar(1) default '1'
);

create table if not exists t_fah_acctrule_universal (
    fid bigint not null primary key,
    fsrcbilltype varchar(100) default ' ',
    fstatus varchar(1) default 'A',
    fenable varchar(1) default '1',
    fcreateevtflag varchar(1) default '0'
);
