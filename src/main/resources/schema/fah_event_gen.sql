-- Event generation settings and work tables: the business classes an event rule names, the
-- booked-date write-back setting of a bill type (fah_bookdate_writeback), the bills and orgs of a
-- request task, the bills a request skipped or made no event for, with the reason, and the custom
-- data-source plugins registered for bill types (t_fah_xla_dsplugin), the last accounting entry
-- number given per org, purpose and period (t_fah_acct_seq) and the registered text, date and amount
-- values of business dimensions (t_fah_reg_dimval_txt, _dt, _amt).
create table if not exists t_fah_biz_class (
    fid bigint not null primary key,
    fnumber varchar(50) default ' ',
    fname varchar(255) default ' ',
    fenable varchar(1) default '1'
);

create table if not exists t_fah_bookdate_writeback (
    fid bigint not null primary key,
    fbilltype varchar(100) default ' ',
    fbookeddatefield varchar(100) default ' ',
    fformula varchar(1000) default ' ',
    fenable varchar(1) default '1'
);

create table if not exists t_fah_request_task_bill (
    fpkid bigint not null primary key,
    fid bigint default 0,
    fbasedataid varchar(100) default ' '
);

create table if not exists t_fah_request_task_org (
    fpkid bigint not null primary key,
    fid bigint default 0,
    fbasedataid bigint default 0
);

create table if not exists t_fah_task_skip_bills (
    fid bigint not null primary key,
    frequestid bigint default 0,
    fbilltype varchar(50) default ' ',
    fsrcbillid bigint default 0,
    fsrcbillno varchar(80) default ' ',
    fmsg varchar(2000) default ' ',
    fmsg_code varchar(10) default ' '
);

create table if not exists t_fah_task_noevt_bills (
    fid bigint not null primary key,
    frequestid bigint default 0,
    fbilltype varchar(50) default ' ',
    fsrcbillid bigint default 0,
    fsrcbillno varchar(80) default ' ',
    fsourceentry varchar(36) default ' ',
    fsrcbillentryid bigint default 0,
    fdispatchid bigint default 0,
    fdispatchversion int default 0,
    fmsg varchar(2000) default ' '
);

create table if not exists t_fah_xla_dsplugin (
    fid bigint not null primary key,
    fbilltype varchar(100) default ' ',
    fpluginclass varchar(255) default ' ',
    fregparams varchar(2000) default ' ',
    fenable varchar(1) default '1'
);

create table if not exists t_fah_acct_seq (
    fid bigint not null primary key,
    fseq bigint default 0,
    forgnum varchar(100) default ' ',
    facctpurpnum varchar(100) default ' ',
    fperiodnum varchar(100) default ' ',
    fmodifytime timestamp
);

create table if not exists t_fah_reg_dimval_txt (
    fid bigint not null primary key,
    fdimvalue varchar(255) default ' '
);

create table if not exists t_fah_reg_dimval_dt (
    fid bigint not null primary key,
    fdimvalue timestamp
);

create table if not exists t_fah_reg_dimval_amt (
    fid bigint not null primary key,
    fdimvalue decimal(23,10) default 0.0
);
