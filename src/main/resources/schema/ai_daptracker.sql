-- Legacy bill-to-voucher links of the accounting platform (t_ai_daptracker and its entries) and its
-- business vouchers (t_ai_bizvoucher, entries and sub-entries, linked to the GL voucher by fglvoucherid).
create table if not exists t_ai_daptracker (
    fid bigint not null primary key,
    fbilltype varchar(36) default ' ',
    fsourcebillid bigint default 0,
    fvoucherid bigint default 0,
    forgid bigint default 0,
    fperiodid bigint default 0,
    freverseflag varchar(1) default '0',
    fsrcopr varchar(50) default ' ',
    fsrcreopr varchar(30) default ' '
);

create table if not exists t_ai_daptrackerentry (
    fentryid bigint not null primary key,
    fid bigint default 0
);

create table if not exists t_ai_bizvoucher (
    fid bigint not null primary key,
    fglvoucherid bigint default 0,
    forgid bigint default 0,
    fperiodid bigint default 0,
    fbookeddate timestamp,
    fbizdate timestamp
);

create table if not exists t_ai_bizvoucherentry (
    fentryid bigint not null primary key,
    fid bigint default 0
);

create table if not exists t_ai_bizvouchersubentry (
    fdetailid bigint not null primary key,
    fentryid bigint default 0
);
