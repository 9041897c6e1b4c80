-- Business (event) types: number, name and enable flag; the GL voucher import maps the types whose
-- number starts with "YZ_GL_" to voucher source types.
create table if not exists t_fah_biz_type (
    fid bigint not null primary key,
    fnumber varchar(50) default ' ',
    fname varchar(255) default ' ',
    fenable varchar(1) default '1'
);
