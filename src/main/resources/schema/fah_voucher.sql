-- Merging accounting entries (XLA) into interface vouchers and pushing them to the general ledger:
-- the voucher merge rules (t_fah_xla_merge_rule, with the header re-value rules and the custom merge
-- fields), the interface vouchers and their entries (t_fah_voucher_if, t_fah_voucherentry_if), the
-- merge groups of a request (t_fah_mergegrp_tmp, the merged row as JSON in fgrprowdata), the links of
-- each group to its source records (t_fah_mergegrp_lnktmp) and the bill-to-voucher links
-- (t_fah_mergegrp_btov_tmp), the bills that failed in a request (t_fah_task_fail_bills) and the
-- preview copies of the event trackers.
create table if not exists t_fah_xla_merge_rule (
    fid bigint not null primary key,
    fnumber varchar(30) default ' ',
    fname varchar(50) default ' ',
    fstatus varchar(1) default 'A',
    fenable varchar(1) default '1',
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    fmodifierid bigint default 0,
    fmodifytime timestamp,
    fgroupid bigint default 0,
    fdescription varchar(255) default ' ',
    fpasstogl varchar(1) default '1',
    fsummarytype varchar(1) default '0',
    fextendedfield varchar(2000) default ' ',
    fbookdatesummary varchar(1) default '0',
    fbizdatesummary varchar(1) default '0',
    fcreatorsummary varchar(1) default '0',
    fbillnosummary varchar(1) default '0',
    fexchangerate varchar(1) default '0',
    funitprice varchar(1) default '0',
    fdc varchar(1) default '0',
    fcustomfieldsummary varchar(1) default '0',
    fcustomfieldop varchar(1) default '0',
    fcustomfielden varchar(255) default ' ',
    fextendedfieldsummary varchar(1) default '0',
    fextfieldop varchar(1) default '0'
);

create table if not exists t_fah_xla_merge_custflds (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fbilltype varchar(50) default ' ',
    ffieldnumber varchar(200) default ' ',
    ffieldname varchar(255) default ' '
);

create table if not exists t_fah_xla_vch_rewrtrule (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fsrcfield varchar(50) default ' ',
    fsrcfieldenable varchar(1) default '0',
    frebuildvalue varchar(2000) default ' ',
    fsrcfieldkey varchar(50) default ' ',
    ffieldset varchar(255) default ' ',
    fdatatype varchar(10) default ' ',
    ffieldsettype varchar(10) default ' '
);

create table if not exists t_fah_voucher_if (
    fid bigint not null primary key,
    fnumber varchar(80) default ' ',
    fbooktypeid bigint default 0,
    fbookid bigint default 0,
    forgid bigint default 0,
    fperiodid bigint default 0,
    ftypeid bigint default 0,
    fbillstatus varchar(1) default 'A',
    fdescription varchar(255) default ' ',
    fbizdate timestamp,
    fbookeddate timestamp,
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    fmodifierid bigint default 0,
    fmodifytime timestamp,
    fsourcetype varchar(1) default '0',
    fsourcesys varchar(36) default ' ',
    fattachments int default 0,
    fsourcebilltype varchar(36) default ' ',
    fsourcebillid bigint default 0,
    fvdescription varchar(255) default ' ',
    fdebitlocamount decimal(23,10) default 0.0,
    fcreditlocamount decimal(23,10) default 0.0,
    floccurrency bigint default 0,
    frequestid bigint default 0,
    fsavebatchno int default 0,
    fsummarystage varchar(1) default '0',
    fsummarygrptype varchar(1) default '0',
    fneedtopushgl varchar(1) default '1',
    fpushbatchno int default 0,
    fgrpkeyhash bigint default 0,
    fextfields varchar(2000) default ' ',
    fmergeruleid bigint default 0,
    fstatus varchar(1) default '4',
    fiserror varchar(1) default '0',
    ferrormessage varchar(2000) default ' '
);

create table if not exists t_fah_voucherentry_if (
    fentryid bigint not null primary key,
    fid bigint,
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
    fentrydc varchar(2) default ' ',
    fmaincfitemid bigint default 0,
    fmaincfassgrpid bigint default 0,
    fsuppcfitemid bigint default 0,
    fsuppcfamount decimal(23,10) default 0.0,
    fmaincfamount decimal(23,10) default 0.0,
    fexpiredate timestamp,
    fbusinessnum varchar(30) default ' ',
    forgid bigint default 0,
    fperiodid bigint default 0,
    fgrpkeyhash bigint,
    flinetypeid bigint,
    fismerge varchar(1) default '0',
    fcomassist1id bigint default 0,
    fcomassist2id bigint default 0,
    fextfields varchar(255),
    fsortkey1 varchar(50) default ' ',
    fsortkey2 varchar(50) default ' ',
    fsummarystage varchar(1) default '0',
    febizdate timestamp
);

create table if not exists t_fah_mergegrp_tmp (
    fid bigint not null primary key,
    fgrpid bigint default 0,
    fparentgrpid bigint default 0,
    frequestid bigint default 0,
    fmergeruleid bigint default 0,
    fgrpkeytype varchar(1) default '0',
    fgrpkeyhash bigint default 0,
    fsavebatchno int default 0,
    fsrcreccnt int default 0,
    fgrprowdata varchar(1000000)
);

create table if not exists t_fah_mergegrp_lnktmp (
    fentryid bigint not null primary key,
    fid bigint,
    fsrcidtype varchar(1) default '0',
    fsrcgrpid bigint,
    fsrcrecid bigint,
    frequestid bigint default 0
);

create table if not exists t_fah_mergegrp_btov_tmp (
    frequestid bigint default 0,
    fsrcrecid bigint default 0,
    fvchid bigint default 0,
    fsrcrecidtype varchar(1) default '0'
);

create table if not exists t_fah_task_fail_bills (
    fid bigint not null primary key,
    frequestid bigint default 0,
    fbilltype varchar(50) default ' ',
    fsrcbillid bigint default 0,
    fsrcbillno varchar(80) default ' ',
    fdispatchid bigint default 0,
    fdispatchversion int default 0,
    fmsg varchar(2000) default ' ',
    fmsg_code varchar(10) default ' '
);

create table if not exists t_fah_evt_tracker_tmp (
    fid bigint default 0,
    fsrc_billtype varchar(36) default ' ',
    fsrc_billid bigint default 0,
    fxla_header_id bigint default 0,
    fgl_header_id bigint default 0,
    freverseflag varchar(1) default '0',
    frequestid bigint default 0,
    fstatus varchar(1) default '0',
    fsrc_systype varchar(1) default '0',
    fpushbatchno int default 0
);

create table if not exists t_fah_evt_tracker_en_tmp (
    fid bigint default 0,
    fsrc_billtype varchar(36) default ' ',
    fsrc_billid bigint default 0,
    fxla_header_id bigint default 0,
    fgl_header_id bigint default 0,
    freverseflag varchar(1) default '0',
    frequestid bigint default 0,
    fsourceentry varchar(36) default ' ',
    fsrc_billentryid bigint default 0,
    fxla_line_id bigint default 0,
    fgl_line_id bigint default 0
);
