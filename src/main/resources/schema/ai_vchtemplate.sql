-- Voucher templates (ai_vchtemplate: template XML and its texts, account table) and the mapping
-- records they refer to: base data mappings (ai_basedatamapping), assistant dimension mappings
-- (ai_asstdimmaptype) and account type mappings (ai_accountmaptype, with its account tables), each
-- holding its influence factors as comma-separated form numbers and assistant data group ids.
create table if not exists t_ai_vchtemplate (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fxml varchar(100000),
    fxmllang varchar(100000),
    faccttableid bigint default 0
);

create table if not exists t_ai_basedatamapping (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    ffactorvalue_base varchar(2000) default ' ',
    ffactorvalue_asst varchar(2000) default ' '
);

create table if not exists t_ai_asstdimmaptype (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    ffactorvalue_basedata varchar(2000) default ' ',
    ffactorvalue_asstdata varchar(2000) default ' '
);

create table if not exists t_ai_accountmaptype (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    ffactorvalue_basedata varchar(2000) default ' ',
    ffactorvalue_asstdata varchar(2000) default ' '
);

create table if not exists t_ai_accountmaptype_tab (
    fpkid bigint not null primary key,
    fid bigint default 0,
    fbasedataid bigint default 0
);
