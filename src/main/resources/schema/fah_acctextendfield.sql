-- Accounting entry extension fields (fah_acctextendfield): number, name, the voucher field the value
-- goes to and its data type.
create table if not exists t_fah_acctextendfield (
    fid bigint not null primary key,
    fnumber varchar(100) default ' ',
    fname varchar(255) default ' ',
    fvoucherfield varchar(100) default ' ',
    fdatatype varchar(10) default ' '
);
