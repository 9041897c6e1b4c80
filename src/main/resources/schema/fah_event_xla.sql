-- Event and accounting-entry tables that the UJ change-data capture reads: event request tasks, their
-- bill batches and merge links, event headers and lines, accounting entry (XLA) headers and lines
-- with the reversal links of lines (t_fah_ae_lines_lnk: a new line to the line it reverses), the
-- event-to-voucher tracker, and the event business dimension combinations (t_fah_dimgrp_values: one
-- column per dimension, named after its flex field, added with the dimension).
create table if not exists t_fah_request_task (
    fid bigint not null primary key,
    ftaskno varchar(50) default '',
    fcreatorid bigint,
    fcreatetime timestamp,
    fexcutestarttime timestamp,
    fexcuteendtime timestamp,
    ftasktype varchar(1) default '',
    fquerystartdate timestamp,
    fqueryenddate timestamp,
    frequestbillcnt int default 0,
    fprocessevtcnt int default 0,
    ffailbillcnt int default 0,
    fsplitbatchcnt int default 1,
    flargeentrycnt int default 0,
    fstatus varchar(1) default '0',
    fbuildbizdimgrptaskstatus varchar(1) default '0',
    fmsg_tag clob,
    fmsg varchar(255) default ' ',
    fnogenevtcnt int default 0,
    fsrcopr varchar(50) default ' ',
    fsrcreopr varchar(30) default ' ',
    fcdcstatus varchar(1) default '0',
    finstanceid varchar(50) default ' '
);

create table if not exists t_fah_task_batch (
    fid bigint not null primary key,
    frequestid bigint default 0,
    fseqno int default 0,
    fbilltype varchar(36) default '0',
    fexcutestarttime timestamp,
    fexcuteendtime timestamp,
    freccnt int default 0,
    flockinstanceid varchar(80) default ' ',
    fstatus varchar(1) default '0'
);

create table if not exists t_fah_task_batch_en (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseqno int default 0,
    fsrcbillid bigint default 0
);

create table if not exists t_fah_multi_request_lnk (
    fid bigint not null primary key,
    fmergerequestid bigint default 0,
    fsrcrequestid bigint default 0
);

create table if not exists t_fah_event_header (
    fid bigint not null primary key,
    fnumber varchar(30) default ' ',
    forgid bigint default 0,
    fsrc_systype bigint default 0,
    fsrc_sysid bigint default 0,
    fsrc_billtype varchar(36) default ' ',
    fsrc_billno varchar(80) default ' ',
    fsrc_billid bigint default 0,
    fsourceentry varchar(36) default ' ',
    fsourceentryid bigint default 0,
    fevtclassid bigint,
    fevttypeid bigint,
    fbizdate timestamp,
    fbookeddate timestamp,
    fruleid bigint default 0,
    fruleversion int default 0,
    fdispatchid bigint default 0,
    fdispatchversion int default 0,
    fevtlinecnt int default 0,
    fcreatestage varchar(1) default '0',
    fcreatestatus varchar(1) default '0',
    fneedacct varchar(1) default '0',
    fbizdatastatus varchar(1) default '0',
    fispreview varchar(1) default '0',
    frelateid bigint default 0,
    freversestatus varchar(1) default '0',
    fcreatetime timestamp,
    fmodifytime timestamp,
    fcreatorid bigint default 0,
    fmodifierid bigint default 0,
    frequestid bigint,
    fpartitiongrpcode int,
    fstatus varchar(1) default '4',
    fcdcstatus varchar(1) default '0'
);

create table if not exists t_fah_event_line (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    flinetypeid bigint default 0,
    fsourceentry varchar(36) default ' ',
    fsrcbillentryid bigint default 0,
    fsrclineruleid bigint default 0,
    famount decimal(23,10) default 0.0,
    fcurrencyid bigint default 0,
    famount1 decimal(23,10) default 0.0,
    fcurrencyid1 bigint default 0,
    famount2 decimal(23,10) default 0.0,
    fcurrencyid2 bigint default 0,
    famount3 decimal(23,10) default 0.0,
    fcurrencyid3 bigint default 0,
    famount4 decimal(23,10) default 0.0,
    fcurrencyid4 bigint default 0,
    fbizlinestatus varchar(1) default '0',
    fdimgrpvalid bigint default 0
);

create table if not exists t_fah_ae_headers (
    fid bigint not null primary key,
    fbooktypeid bigint default 0,
    fbookid bigint default 0,
    forgid bigint default 0,
    fperiodid bigint default 0,
    ftypeid bigint default 0,
    fdescription varchar(255) default ' ',
    fbizdate timestamp,
    fbookeddate timestamp,
    fsrc_systype bigint default 0,
    fsrc_sysid bigint default 0,
    fsrc_billtype varchar(36) default ' ',
    fsrc_billid bigint default 0,
    fsrc_billno varchar(80) default ' ',
    fattachments int default 0,
    floc_debitamt decimal(23,10) default 0.0,
    floc_creditamt decimal(23,10) default 0.0,
    floc_currencyid bigint default 0,
    fsrceventid bigint default 0,
    facctruleid bigint default 0,
    facctruleversion int default 0,
    facctpurposeid bigint default 0,
    facctpurposeversion int default 0,
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    frequestid bigint default 0,
    fmergegrpkey varchar(255) default ' ',
    frelateid bigint default 0,
    freversestatus varchar(1) default '0',
    fmergeruleid bigint default 0,
    fnumber varchar(80) default ' ',
    fextfields varchar(2000) default ' ',
    fstatus varchar(1) default '4',
    fvoucherstatus varchar(1) default '0'
);

create table if not exists t_fah_ae_lines (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    faccountid bigint default 0,
    fcurrencyid bigint default 0,
    fmeasureunitid bigint default 0,
    fassgrpid bigint default 0,
    fori_debit decimal(23,10) default 0.0,
    fori_credit decimal(23,10) default 0.0,
    flocal_debit decimal(23,10) default 0.0,
    flocal_credit decimal(23,10) default 0.0,
    flocal_exchangerate decimal(23,10) default 0.0,
    fquantity decimal(23,10) default 0.0,
    fprice decimal(23,10) default 0.0,
    fdescription varchar(255) default ' ',
    fmaincf_itemid bigint default 0,
    fmaincf_amount decimal(23,10) default 0.0,
    fsupcf_itemid bigint default 0,
    fsupcf_amount decimal(23,10) default 0.0,
    fexpire_date timestamp,
    fbusinessnum varchar(80) default ' ',
    fsrc_eventlineid bigint default 0,
    fsourceentry varchar(36) default ' ',
    fsrc_billentryid bigint default 0,
    fmaincf_assgrpid bigint default 0,
    flinetypeid bigint default 0,
    fentrydc varchar(2) default '1',
    fneedmerge varchar(1) default '0',
    fdimgrpvalid bigint default 0,
    famountreverse varchar(1) default '0',
    fcomassist1id bigint default 0,
    fcomassist2id bigint default 0,
    fextfields varchar(2000) default ' ',
    fautosetcashflow varchar(1) default '0',
    frequestid bigint default 0,
    febizdate timestamp
);

create table if not exists t_fah_ae_lines_lnk (
    fid bigint not null primary key,
    frequestid bigint default 0,
    flinktargetlineid bigint default 0,
    flinktype varchar(1) default '0',
    freversetype varchar(1) default '0'
);

create table if not exists t_fah_evt_tracker (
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

create table if not exists t_fah_evt_tracker_en (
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

create table if not exists t_fah_dimgrp_values (
    fid bigint not null primary key,
    fdimgrptypeid bigint default 0,
    fhashkey varchar(2000) default ' '
);
