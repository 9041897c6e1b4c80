-- Applications (bos_appinfo): the id is the application id that a source bill registration
-- names (fah_regbill.srcapp), the number its short code.
create table if not exists t_meta_bizapp (
    fid varchar(100) not null primary key,
    fnumber varchar(100),
    fname varchar(255)
);
