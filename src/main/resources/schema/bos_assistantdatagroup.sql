-- Assistant data groups (bos_assistantdatagroup): the groups an assistant-data field refers to.
create table if not exists t_bas_assistantdatagroup (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' '
);
