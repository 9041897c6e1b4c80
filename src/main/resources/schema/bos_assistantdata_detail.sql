-- Assistant data values (bos_assistantdata_detail): each value belongs to one assistant data group
-- (bos_assistantdatagroup); a value number is unique only within its group.
create table if not exists t_bas_assistantdataentry (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fgroupid bigint default 0
);
