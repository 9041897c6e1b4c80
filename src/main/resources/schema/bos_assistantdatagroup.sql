-- Assistant data groups (bos_assistantdatagroup): the groups an assistant-data field refers to,
-- each of a business cloud (bos_bizcloud); a group number is unique within its cloud.
create table if not exists t_bas_assistantdatagroup (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fbizcloudid varchar(36) default ' '
);

create table if not exists t_meta_bizcloud (
    fid varchar(36) not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' '
);
