-- A small source bill (fah_demo_bill) whose metadata the condition settings are checked against and
-- evaluated on: head fields and one detail entry.
create table if not exists t_fah_demo_bill (
    fid bigint not null primary key,
    fbillno varchar(100),
    forgid bigint default 0,
    fbizdate timestamp,
    fbillstatus varchar(1) default 'A',
    fpaymode varchar(50),
    fevtstatus bigint default 0,
    fbookeddate timestamp,
    fcurrencyid bigint default 0
);

create table if not exists t_fah_demo_bill_e (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fexpenseitem varchar(100),
    famount decimal(23, 10) default 0
);
