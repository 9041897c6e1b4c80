-- Import log of external event data (fah_extdata_import_log): one row per imported workbook, with
-- its status (0 processing, 1 succeeded, 2 failed), the data model, the saved event (fdataid) and
-- the error (ferror cut to 255 characters, ferror_tag in full).
create table if not exists t_fah_extdata_import_log (
    fid bigint not null primary key,
    ffilename varchar(500) default ' ',
    fstatus char(1) default '0',
    fextdatamodelid bigint default 0,
    fdataid bigint default 0,
    ferror varchar(255),
    ferror_tag varchar(1000000),
    fcreatorid bigint default 0,
    fcreatedate timestamp
);
