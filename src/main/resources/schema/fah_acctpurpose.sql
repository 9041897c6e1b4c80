-- Accounting purposes (fah_evt_accountpurpose) and the account books configured for each: one row
-- per book, fid is the purpose.
create table if not exists t_fah_evt_accountpurpose (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fenable varchar(1) default '1',
    fisprofitcenter varchar(1) default '0'
);

create table if not exists t_fah_evt_accountbookcfg (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    faccountbookid bigint default 0
);
