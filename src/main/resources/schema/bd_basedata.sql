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

-- flex properties = accounting assistant dimension types (bd_asstacttype): flex type fflexid ('2'
-- account assistant, '101' descriptive), flex field, value type ('1' base data of fvaluesource, '2'
-- assistant data of group fassistanttype, '3' text)
create table if not exists t_bas_flex_property (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fflexid varchar(10) default ' ',
    fflexfield varchar(100) default ' ',
    fvaluetype varchar(1) default ' ',
    fvaluesource varchar(100) default ' ',
    fassistanttype bigint default 0,
    fdatamaxlen int default 0
);

-- common assistant items of an account table (bd_accounttable.comassistentry): the voucher's
-- common assist dimensions 1 and 2, in seq order
create table if not exists t_bd_acctcomassist (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fcomassistnumber varchar(100) default ' ',
    fcomassistname varchar(255) default ' ',
    fvaluesourcetype varchar(1) default ' ',
    fvaluesource varchar(100) default ' ',
    fassistantvaluesource bigint default 0,
    fisrequire varchar(1) default '0',
    fisbalance varchar(1) default '0'
);

create table if not exists t_gl_cashflowitem (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fdirection varchar(1) default '0',
    fisdealactivity varchar(1) default '0',
    fisscheduleitem varchar(1) default '0'
);

-- assist dimensions of a cash flow item (gl_cashflowitem.assistentry)
create table if not exists t_gl_cashflowitemasst (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fasstypeid bigint default 0,
    fisrequire varchar(1) default '0'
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
    fstartperiodid bigint default 0,
    fisbizunit varchar(1) default '1',
    fenable varchar(1) default '1'
);

create table if not exists t_sec_user (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' '
);

-- book types, accounts (bd_accountview: fmasterid, notice and quantity flags), periods of a period
-- type, voucher types and currencies
create table if not exists t_bd_accountbookstype (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' '
);

create table if not exists t_bd_account (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    faccounttableid bigint default 0,
    fmasterid bigint default 0,
    facnotice varchar(1) default '0',
    fisqty varchar(1) default '0',
    forgid bigint default 0,
    flongnumber varchar(255) default ' ',
    faccounttypeid bigint default 0,
    fenable varchar(1) default '1',
    fisleaf varchar(1) default '1',
    fiscash varchar(1) default '0',
    fisbank varchar(1) default '0',
    fiscashequivalent varchar(1) default '0',
    faccheck varchar(1) default '0',
    facctcurrency varchar(20) default 'allcurrency',
    fstartdate timestamp,
    fenddate timestamp
);

-- assist dimensions and currencies of an account (bd_accountview entries) and account types
-- (faccounttype '4': profit and loss)
create table if not exists t_bd_accountcheckitem (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fasstactitemid bigint default 0,
    fisrequire varchar(1) default '0'
);

create table if not exists t_bd_accountcurrency (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fcurrencyid bigint default 0
);

create table if not exists t_bd_accounttype (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    faccounttype varchar(10) default ' '
);

create table if not exists t_bd_period (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    ftypeid bigint default 0,
    fbegindate timestamp,
    fenddate timestamp,
    fisadjustperiod varchar(1) default '0'
);

create table if not exists t_gl_vouchertype (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' '
);

create table if not exists t_bd_currency (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    famtprecision int default 2,
    fpriceprecision int default 2,
    fenable varchar(1) default '1'
);
