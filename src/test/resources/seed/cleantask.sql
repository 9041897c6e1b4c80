-- A temporary table with three rows from 2020 (ids of 2020-01-01) and two from 2030, and its
-- clean-up registration: keep one day (86400 s), delete 2 rows a batch, clean mode 0 (delete), no
-- filter (the column's default ' ').
create table if not exists t_fah_demo_tmp (fid bigint not null primary key, fnote varchar(20));
delete from t_fah_demo_tmp;
insert into t_fah_demo_tmp values (1, 'old'), (2, 'old'), (3, 'old'),
    (330000000000000000, 'new'), (330000000000000001, 'new');
delete from t_fah_cleantask_reg;
insert into t_fah_cleantask_reg (fid, ftargettablename, fdbroutekey, fenable, fdataexpireinterval, fmaxdatacntprebatch, fdatacleanmode)
    values (100, 't_fah_demo_tmp', 'fah', '1', 86400, 2, '0');
