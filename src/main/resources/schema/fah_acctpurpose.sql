-- Account books configured for an accounting purpose (fah_evt_accountpurpose): one row per book,
-- fid is the purpose.
create table if not exists t_fah_evt_accountbookcfg (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    faccountbookid bigint default 0
);
