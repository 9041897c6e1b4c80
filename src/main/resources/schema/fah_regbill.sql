-- Source bill registrations (fah_regbill): one registration per source bill type with its org and
-- status fields, and key-field entries (t_fah_regbill_en) holding the allowed bill statuses, the
-- date field and the event status field.
create table if not exists t_fah_regbill (
    fid bigint not null primary key,
    fenable varchar(1) default '1',
    fsrcbilltype varchar(100) default ' ',
    fsrcapp varchar(100) default ' ',
    fsrcbillorgfield varchar(100) default ' ',
    fsrcbillstatusfield varchar(100) default ' ',
    fwritebackplugin varchar(255) default ' ',
    fissystem varchar(1) default '0',
    fenablecustomdataplugin varchar(1) default '0',
    fcustomdatapluginpath varchar(255) default ' '
);

create table if not exists t_fah_regbill_en (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fsrcbillstatusval varchar(255) default ' ',
    fsrcbilldatefieldnum varchar(100) default ' ',
    fevtstatusfieldnum varchar(100) default ' ',
    fdescription varchar(500) default ' '
);
