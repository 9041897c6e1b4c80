-- Change-data capture of the universal journal (UJ) sync: request tasks and their step errors, the
-- per-scheme main status (scan marks), group tasks and their source-record index rows, and the
-- event change records of the delete flow (FahCDC*Enum; message columns that take stack text are clob).
create table if not exists t_fah_cdc_request_task (
    fid bigint not null primary key,
    fschemeid bigint default 0,
    ftaskno varchar(50) default ' ',
    ftasktype varchar(1) default ' ',
    frequestsource varchar(1) default ' ',
    fparenttaskid bigint default 0,
    fparenttaskno varchar(50) default ' ',
    fsrcrequestid bigint default 0,
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    flastupdatetime timestamp,
    fexcutestarttime timestamp,
    fexcuteendtime timestamp,
    fstatus varchar(1) default '0',
    fsyncstage varchar(1) default ' ',
    ftotalreccnt int default 0,
    ftotalbatchcnt int default 0,
    fsuccessreccnt int default 0,
    fsuccessbatchcnt int default 0,
    ffailreccnt int default 0,
    ffailbatchcnt int default 0,
    fmsg_tag clob,
    fmsg varchar(255) default ' ',
    finstanceid varchar(50) default ' '
);

create table if not exists t_fah_cdc_request_taskerr (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fcdctype varchar(1) default '0',
    fmsg_tag clob,
    fmsg varchar(255) default ' ',
    fcreatetime timestamp
);

create table if not exists t_fah_cdc_main_status (
    fid bigint not null primary key,
    fcdctype varchar(1) default '0',
    fschemeid bigint default 0,
    flast_check_endtime timestamp,
    flast_check_maxid bigint default 0,
    fcdcprocesscnt bigint default 0,
    flastmodifytime timestamp
);

create table if not exists t_fah_cdc_grptask (
    fid bigint not null primary key,
    frequestid bigint default 0,
    fseqno int default 0,
    fcdctype varchar(1) default '0',
    fdatachangetype varchar(1) default '0',
    fschemeid bigint default 0,
    fsrcrefid bigint default 0,
    fsrcrecid_start bigint default 0,
    fsrcrecid_end bigint default 0,
    freccnt int default 0,
    finstanceid varchar(50) default ' ',
    fstatus varchar(1) default '0',
    fstarttime timestamp,
    fendtime timestamp,
    fchildprocessstatus varchar(1) default '0',
    fvlasyncstatus varchar(1) default '0',
    fvlasyncendtime timestamp,
    ferrormsg clob,
    fcreatetime timestamp,
    fmodifytime timestamp
);

create table if not exists t_fah_cdc_grptask_en (
    fid bigint default 0,
    fsrcrecid bigint default 0,
    fstatus varchar(1) default '0'
);

create table if not exists t_fah_cdc_changed_evts (
    fid bigint not null primary key,
    fsrcrecid bigint default 0,
    frequestid bigint default 0,
    fcreatetime timestamp,
    fopertype varchar(1) default '0',
    fstatus varchar(1) default '0'
);
