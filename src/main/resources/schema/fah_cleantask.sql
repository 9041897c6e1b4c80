-- Clean-up task registrations and their run log (FahCleanTaskRegEnum, FahCleanTaskLogEnum).
create table if not exists t_fah_cleantask_reg (
    fid bigint not null primary key,
    ftabletype varchar(1) default '0' not null,
    ftargettablename varchar(100) default ' ' not null,
    fdbroutekey varchar(30) default ' ' not null,
    ftablenamecaseformat varchar(1) default '0' not null,
    fenable varchar(1) default '1' not null,
    fdataexpireinterval bigint default 0 not null,
    fmaxdatacntprebatch int default 0 not null,
    fdatafilter varchar(1000) default ' ' not null,
    fdatacleanmode varchar(1) default ' ' not null,
    fcreatorid bigint default 0 not null,
    fcreatetime timestamp,
    fmodifierid bigint,
    fmodifytime timestamp
);

create table if not exists t_fah_cleantask_log (
    fid bigint not null primary key,
    freftaskid bigint not null,
    fstarttime timestamp,
    fendtime timestamp,
    fstatus varchar(1) default '0' not null,
    ferrormsg clob,
    fexecutebatchcnt int default 0 not null,
    fmaxdatacntprebatch int default 0 not null
);
