-- Base data of the host platform that the jobs read: organisations (bos_org), account tables
-- (bd_accounttable), cash flow items (gl_cashflowitem), accounting systems (bd_accountingsys) with
-- their business-org entries, account books (gl_accountbook) and users (bos_user).
create table if not exists t_org_org (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' '
);

create table if not exists t_bd_accounttable (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' '
);

create table if not exists t_gl_cashflowitem (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' '
);

create table if not exists t_bd_accountingsys (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' '
);

create table if not exists t_bd_accountingsysbizorg (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fbizorgid bigint default 0,
    fbizacctorgid bigint default 0
);

create table if not exists t_bd_accountbooks (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    forgid bigint default 0,
    fbookstypeid bigint default 0,
    faccountingsysid bigint default 0,
    fbasecurrencyid bigint default 0,
    faccounttableid bigint default 0,
    fperiodtypeid bigint default 0,
    fexratetableid bigint default 0,
    fcurperiodid bigint default 0,
    fisbizunit varchar(1) default '1',
    fenable varchar(1) default '1'
);

create table if not exists t_sec_user (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' '
);
