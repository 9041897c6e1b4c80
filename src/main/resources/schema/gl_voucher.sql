-- General-ledger vouchers (gl_voucher) and their entries, as the voucher DTOs read and write them
-- (GlVoucherEnum, GlVoucherSyncEnum, GlVoucherEntryEnum, GlVoucherEntrySyncEnum), and the opened
-- periods of each org and book type.
create table if not exists t_gl_voucher (
    fid bigint not null primary key,
    fnumber varchar(80) default ' ',
    fbooktypeid bigint default 0,
    fbookid bigint default 0,
    forgid bigint default 0,
    fperiodid bigint default 0,
    ftypeid bigint default 0,
    fbillstatus varchar(1) default '0',
    fdescription varchar(255) default ' ',
    fbizdate timestamp,
    fbookeddate timestamp,
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    fauditorid bigint default 0,
    fposterid bigint default 0,
    fcancellerid bigint default 0,
    fmodifierid bigint default 0,
    fmodifytime timestamp,
    fcashierid bigint default 0,
    fauditdate timestamp,
    fischeck varchar(1) default 'a',
    fhasreverse varchar(1) default '0',
    fisreverse varchar(1) default '0',
    fsourcetype varchar(1) default '0',
    fsourcesys varchar(36) default ' ',
    fattachments int default 0,
    fsourcebilltype varchar(36) default ' ',
    fsourcebillid bigint default 0,
    fvdescription varchar(255) default ' ',
    fdebitlocamount decimal(23,10) default 0.0,
    fcreditlocamount decimal(23,10) default 0.0,
    floccurrency bigint default 0,
    fispost varchar(1) default '0',
    fsuppstatus varchar(1) default '0',
    fmainstatus varchar(1) default '0',
    fagainsttype varchar(1) default '1',
    fposttime timestamp,
    ferrorstatus varchar(1) default '0',
    fsubmitterid bigint default 0,
    ferrormsg varchar(255) default ' ',
    fsourcetenantid bigint default 0
);

create table if not exists t_gl_voucherentry (
    fentryid bigint not null primary key,
    fid bigint default 0,
    faccountid bigint default 0,
    fcurrencyid bigint default 0,
    flocalexchangerate decimal(23,10) default 0.0,
    fmeasureunitid bigint default 0,
    fassgrpid bigint default 0,
    foriginaldebit decimal(23,10) default 0.0,
    foriginalcredit decimal(23,10) default 0.0,
    flocaldebit decimal(23,10) default 0.0,
    flocalcredit decimal(23,10) default 0.0,
    fquantity decimal(23,10) default 0.0,
    fprice decimal(23,10) default 0.0,
    fseq int default 0,
    fdescription varchar(255) default ' ',
    fentrydc varchar(2) default '1',
    fmaincfitemid bigint default 0,
    fmaincfassgrpid bigint default 0,
    fsuppcfitemid bigint default 0,
    fsuppcfamount decimal(23,10) default 0.0,
    fmaincfamount decimal(23,10) default 0.0,
    fexpiredate timestamp,
    fbusinessnum varchar(30) default ' ',
    fisdap varchar(1) default '0',
    fbiznumrecordid bigint default 0,
    forgid bigint default 0,
    fperiodid bigint default 0,
    fcomassist1id bigint default 0,
    fcomassist2id bigint default 0,
    fdescflexesid bigint default 0,
    fdescassgrpid bigint default 0,
    febizdate timestamp,
    fmaincfcurrencyid bigint default 0,
    fmaincforiamount decimal(23,10) default 0.0,
    fsuppcforiamount decimal(23,10) default 0.0
);

-- Cash-flow localisation settings of the general ledger (gl_cashflowlocalset): an org that enabled
-- it from a date on books main-table cash-flow amounts with the reversed sign.
create table if not exists t_gl_cashflowlocalset (
    fid bigint not null primary key,
    forgid bigint default 0,
    feffectivedate timestamp,
    fenable varchar(1) default '1'
);

-- Vouchers held before saving, by voucher id (TempVoucherService), and the links from reversed
-- vouchers (source) to their reversing vouchers (target).
create table if not exists t_gl_tempvoucher (
    fid bigint not null primary key,
    fvoucherid bigint default 0
);

create table if not exists t_gl_reverserelation (
    fid bigint not null primary key,
    fsrcentityid bigint default 0,
    ftargentityid bigint default 0,
    freverseway varchar(10) default ' '
);

-- opened periods of each org and book type
create table if not exists t_gl_openedperiod (
    fid bigint not null primary key,
    forgid bigint default 0,
    fbooktypeid bigint default 0,
    fperiodid bigint default 0
);
