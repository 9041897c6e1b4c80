-- Source universal journal (UJ) database: the change-data-capture scan marks and group tasks of the
-- sync, with the source-record rows of each group.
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
