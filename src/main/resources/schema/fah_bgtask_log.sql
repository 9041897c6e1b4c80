-- Background-task log written by BgTaskLogDao (migration log handlers): one row per entry.
create table if not exists t_fah_bgtask_log (
    fid bigint not null primary key,
    ftaskid bigint default 0 not null,
    ftasktype varchar(10) default ' ' not null,
    flevel varchar(1) default ' ' not null,
    fstage varchar(1) default ' ' not null,
    fmodeltype varchar(100) default ' ' not null,
    fmodelnumber varchar(200) default ' ' not null,
    fmessage varchar(100000),
    fexception varchar(100000),
    fcreatorid bigint default 0 not null,
    fcreatetime timestamp
);
