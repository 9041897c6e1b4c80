-- VLA model sync: database system 98001 (the journal's source and the analysis output, KSQL on the
-- route "fi") whose journal holds two synced lines of org 98401 (one debit, one credit) and one of
-- org 98402, each line in its own synced event-header CDC group; VLA scheme 98001 over it with
-- structure A5V-STRUC (org, registered customer dimension fdim3 of the line's account-assistant
-- group, local debit, and a calculated amount) and model A5V-MODEL writing t_a5v_model: debit
-- side ('l') of org 98401, fdoubleamt = flocal_debit * 2.
-- Delta sync: database system / VLA scheme 98101 with the same structure (A5V-DSTRUC) and model
-- A5V-DELTA (t_a5v_delta), whose initial load is done; its table holds line 98321, whose event
-- 98202 was deleted since (event and entry status '9'). Two new event-header groups wait for the
-- VLA sync: 98812 adds line 98322, and the reverse group 98813 (a copy of template group 98810 of
-- event 98202) takes line 98321 back out.
delete from t_fah_databasesystem where fid = 98001;
delete from t_fah_vla_scheme where fid = 98001;
delete from t_fah_vla_struc where fid = 98031;
delete from t_fah_vla_struc_en where fid = 98031;
delete from t_fah_vla_model where fid = 98021;
delete from t_fah_vla_model_rule where fid = 98021;
delete from t_fah_vla_calc_rule where fid = 98071;
delete from t_fah_vla_model_sync_log where fvlamodelid = 98021;
delete from t_fah_ck_reg_dim where fschemeid = 98001;
delete from t_fah_cdc_grptask where fschemeid = 98001;
delete from t_fah_uj_main where fid = 98301;
delete from t_fah_dimgrp_flex where fid = 98901;
delete from t_fah_databasesystem where fid = 98101;
delete from t_fah_vla_scheme where fid = 98101;
delete from t_fah_vla_struc where fid = 98131;
delete from t_fah_vla_struc_en where fid = 98131;
delete from t_fah_vla_model where fid = 98121;
delete from t_fah_vla_model_rule where fid = 98121;
delete from t_fah_vla_calc_rule where fid = 98171;
delete from t_fah_vla_model_sync_log where fvlamodelid = 98121;
delete from t_fah_ck_reg_dim where fschemeid = 98101;
delete from t_fah_cdc_grptask where fschemeid = 98101 or fid = 98810;
delete from t_fah_cdc_grptask_en where fid = 98810;
delete from t_fah_event_header where fid = 98202;
delete from t_fah_ae_headers where fid = 98302;
delete from t_fah_ae_lines where fid = 98302;
delete from t_fah_uj_main where fid in (98302, 98303);
drop table if exists t_a5v_model;
drop table if exists t_a5v_delta;
-- the released model's table: the template's fields, then the structure's
create table t_a5v_model (
    ftransdirection varchar(3) default ' ',
    fruleversion int default 0,
    fid bigint default 0,
    fbookeddate timestamp,
    fcdctaskid bigint default 0,
    fdeleted_flag_ck varchar(1) default '0',
    forgid bigint default 0,
    fdim3 bigint default 0,
    flocal_debit decimal(23,10) default 0,
    fdoubleamt decimal(23,10) default 0
);

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync, finitsyncdatastatus)
values (98001, 'A5V-DB', 'Analysis database', 'fi', 'ksql', 98, '1', '1', '4');
insert into t_fah_vla_scheme (fid, fnumber, fname, fenable, fsrcujdbid, fvlaoutputdbid, fvlasupportemptyfilter)
values (98001, 'A5V-SCHEME', 'Analysis scheme', '1', 98001, 98001, '1');

insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq, frefbaseprop)
values (98051, 98001, '1', 98501, 'A5V-CUST', 'Customer', '7', 3, 1, 'bd_customer'),
       (98052, 98001, '8', 0, 'forgid', 'Org', '7', 1, 1, 'bos_org');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq)
values (98053, 98001, '8', 0, 'flocal_debit', 'Local debit', '4', 2, 2);
alter table t_fah_dimgrp_flex add column if not exists fdim3 bigint default 0;
insert into t_fah_dimgrp_flex (fid, fuseddimcnt, fdim3) values (98901, 1, 98951);

insert into t_fah_vla_struc (fid, fnumber, fname, fschemeid, ftabdbroutekey, ftabdbtype, ftabsupportoper)
values (98031, 'A5V-STRUC', 'Analysis structure', 98001, 'fi', 'ksql', 127);
insert into t_fah_vla_struc_en (fentryid, fid, fnumber, fname, fseq, frefsrcfieldid, fdimcategory, ffieldsrctype, ffielddimtype, fdatatype)
values (98032, 98031, 'forgid', 'Org', 1, 98052, '8', '1', '0', '7'),
       (98033, 98031, 'fdim3', 'Customer', 2, 98051, '1', '1', '0', '7'),
       (98034, 98031, 'flocal_debit', 'Local debit', 3, 98053, '8', '1', '1', '4'),
       (98035, 98031, 'fdoubleamt', 'Double amount', 4, 0, ' ', '2', '1', '4');

insert into t_fah_vla_model (fid, fnumber, fname, fenable, frefstructureid, fregcktable, fschemeid, finitialsynccompleted)
values (98021, 'A5V-MODEL', 'Analysis model', '1', 98031, 't_a5v_model', 98001, '0');
insert into t_fah_vla_model_rule (fentryid, fid, fruletype, fseqno, ftransdirection, fexpression)
values (98061, 98021, '0', 1, 'l', '{"filterRow":[{"fieldName":"forgid","compareType":"=","value":[{"value":98401}]}]}');
insert into t_fah_vla_calc_rule (fid, fnumber, fname, fexpression) values (98071, 'A5V-CALC', 'Double amount', '{"expression":"flocal_debit * 2"}');
insert into t_fah_vla_model_rule (fentryid, fid, fruletype, fseqno, ftransdirection, frefsrcfieldid, frefcalcruleid)
values (98062, 98021, '1', 2, 'l', 98035, 98071);

-- the synced journal: three event-header groups of the database system, each completed
insert into t_fah_cdc_grptask (fid, frequestid, fseqno, fcdctype, fdatachangetype, fschemeid, fsrcrefid, freccnt, finstanceid,
    fstatus, fvlasyncstatus, fcreatetime, fmodifytime)
values (98801, 98701, 1, '9', '0', 98001, 0, 1, ' ', '4', '0', '2024-05-01 10:00:00', '2024-05-01 10:00:00'),
       (98802, 98701, 2, '9', '0', 98001, 0, 1, ' ', '4', '0', '2024-05-01 10:00:00', '2024-05-01 10:00:00'),
       (98803, 98701, 3, '9', '0', 98001, 0, 1, ' ', '4', '0', '2024-05-01 10:00:00', '2024-05-01 10:00:00');
insert into t_fah_uj_main (fentryid, fid, forgid, fbooktypeid, fbookeddate, faccountid, fassgrpid, flocal_debit, flocal_credit,
    fentrydc, fdescription, fcdctaskid, fdatachangetype, fdeleted_flag_ck)
values (98311, 98301, 98401, 98431, '2024-05-01 00:00:00', 98441, 98901, 100, 0, '1', 'debit', 98801, '0', '0'),
       (98312, 98301, 98401, 98431, '2024-05-01 00:00:00', 98442, 0, 0, 100, '-1', 'credit', 98802, '0', '0'),
       (98313, 98301, 98402, 98431, '2024-05-01 00:00:00', 98441, 0, 40, 0, '1', 'other org', 98803, '0', '0');

-- delta sync
insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync, finitsyncdatastatus)
values (98101, 'A5V-DDB', 'Delta analysis database', 'fi', 'ksql', 99, '1', '1', '4');
insert into t_fah_vla_scheme (fid, fnumber, fname, fenable, fsrcujdbid, fvlaoutputdbid, fvlasupportemptyfilter)
values (98101, 'A5V-DSCHEME', 'Delta analysis scheme', '1', 98101, 98101, '1');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq, frefbaseprop)
values (98151, 98101, '1', 98501, 'A5V-CUST', 'Customer', '7', 3, 1, 'bd_customer'),
       (98152, 98101, '8', 0, 'forgid', 'Org', '7', 1, 1, 'bos_org');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq)
values (98153, 98101, '8', 0, 'flocal_debit', 'Local debit', '4', 2, 2);
insert into t_fah_vla_struc (fid, fnumber, fname, fschemeid, ftabdbroutekey, ftabdbtype, ftabsupportoper)
values (98131, 'A5V-DSTRUC', 'Delta analysis structure', 98101, 'fi', 'ksql', 127);
insert into t_fah_vla_struc_en (fentryid, fid, fnumber, fname, fseq, frefsrcfieldid, fdimcategory, ffieldsrctype, ffielddimtype, fdatatype)
values (98132, 98131, 'forgid', 'Org', 1, 98152, '8', '1', '0', '7'),
       (98133, 98131, 'fdim3', 'Customer', 2, 98151, '1', '1', '0', '7'),
       (98134, 98131, 'flocal_debit', 'Local debit', 3, 98153, '8', '1', '1', '4'),
       (98135, 98131, 'fdoubleamt', 'Double amount', 4, 0, ' ', '2', '1', '4');
insert into t_fah_vla_model (fid, fnumber, fname, fenable, frefstructureid, fregcktable, fschemeid, finitialsynccompleted,
    factiveversion, flastcdcgrptaskid)
values (98121, 'A5V-DELTA', 'Delta analysis model', '1', 98131, 't_a5v_delta', 98101, '1', 1, 98800);
insert into t_fah_vla_model_rule (fentryid, fid, fruletype, fseqno, ftransdirection, fexpression)
values (98161, 98121, '0', 1, 'l', '{"filterRow":[{"fieldName":"forgid","compareType":"=","value":[{"value":98401}]}]}');
insert into t_fah_vla_calc_rule (fid, fnumber, fname, fexpression) values (98171, 'A5V-DCALC', 'Double amount', '{"expression":"flocal_debit * 2"}');
insert into t_fah_vla_model_rule (fentryid, fid, fruletype, fseqno, ftransdirection, frefsrcfieldid, frefcalcruleid)
values (98162, 98121, '1', 2, 'l', 98135, 98171);
create table t_a5v_delta (
    ftransdirection varchar(3) default ' ',
    fruleversion int default 0,
    fid bigint default 0,
    fbookeddate timestamp,
    fcdctaskid bigint default 0,
    fdeleted_flag_ck varchar(1) default '0',
    forgid bigint default 0,
    fdim3 bigint default 0,
    flocal_debit decimal(23,10) default 0,
    fdoubleamt decimal(23,10) default 0
);
insert into t_a5v_delta (ftransdirection, fid, fbookeddate, fcdctaskid, forgid, flocal_debit)
values ('l', 98321, '2024-05-01 00:00:00', 98800, 98401, 70);

insert into t_fah_event_header (fid, fnumber, forgid, fevtlinecnt, fcreatestage, fcreatestatus, fbizdatastatus, fstatus, fcdcstatus, frequestid)
values (98202, 'EVT98202', 98401, 1, '3', '2', '4', '9', '0', 98702);
insert into t_fah_ae_headers (fid, forgid, fsrceventid, fstatus, fnumber) values (98302, 98401, 98202, '9', 'XLA98302');
insert into t_fah_ae_lines (fentryid, fid, fseq, flocal_debit) values (98321, 98302, 1, 70);
insert into t_fah_cdc_grptask (fid, frequestid, fseqno, fcdctype, fdatachangetype, fschemeid, fsrcrefid, freccnt, finstanceid,
    fstatus, fvlasyncstatus, fcreatetime, fmodifytime)
values (98810, 98702, 1, '9', '1', 10000001, 0, 1, ' ', '4', '0', '2024-05-02 10:00:00', '2024-05-02 10:00:00'),
       (98812, 98703, 1, '9', '0', 98101, 0, 1, ' ', '4', '0', '2024-05-02 10:00:00', '2024-05-02 10:00:00'),
       (98813, 98703, 2, '9', '1', 98101, 98810, 1, ' ', '4', '0', '2024-05-02 10:00:00', '2024-05-02 10:00:00');
insert into t_fah_cdc_grptask_en (fid, fsrcrecid) values (98810, 98202);
insert into t_fah_uj_main (fentryid, fid, forgid, fbooktypeid, fbookeddate, faccountid, flocal_debit, fentrydc, fdescription,
    fcdctaskid, fdatachangetype, fdeleted_flag_ck)
values (98322, 98303, 98401, 98431, '2024-05-02 00:00:00', 98441, 50, '1', 'new debit', 98812, '0', '0');
