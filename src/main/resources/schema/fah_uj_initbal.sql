-- Opening balances of the universal journal: the log of each book's opening-balance runs
-- (ftype '0' once the opening is ended, fstatus '0' while a run is still going), and the host's
-- default control strategies of base data (an entity listed here is filtered by organisation when
-- imported numbers are resolved).
create table if not exists t_fah_uj_initbal_log (
    fid bigint not null primary key,
    forgid bigint default 0,
    fbooktype bigint default 0,
    ftype varchar(1) default ' ',
    fstatus varchar(1) default ' ',
    fcreatedate timestamp
);

create table if not exists t_bd_defaultctrlstrategy (
    fid bigint not null primary key,
    fbasedataid varchar(100) default ' '
);
