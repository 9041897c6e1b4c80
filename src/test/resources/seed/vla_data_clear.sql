-- UJ and VLA data clearing: database system 909701 (KSQL on route fi) with VLA scheme 909711, an
-- enabled model whose check table t_fah_vla_clr909a holds two rows and a disabled one over
-- t_fah_vla_clr909b; database system 909702 with scheme 909712, whose enabled model names a check
-- table that does not exist. Synced journal and dimension-group rows (beside the empty group 0),
-- capture tasks, a synced event header, a finished request task and model sync log rows.
delete from t_fah_databasesystem where fid in (909701, 909702);
delete from t_fah_vla_scheme where fid in (909711, 909712);
delete from t_fah_vla_model where fid in (909721, 909722, 909723);
delete from t_fah_vla_model_sync_log where fid in (909731, 909732);
delete from t_fah_uj_main where fentryid in (0, 909741, 909742);
delete from t_fah_dimgrp_biz where fid in (0, 909751);
delete from t_fah_dimgrp_flex where fid in (0, 909761);
delete from t_fah_dimgrp_vchcommon where fid in (0, 909771);
delete from t_fah_cdc_main_status where fid = 909781;
delete from t_fah_cdc_grptask where fid = 909782;
delete from t_fah_cdc_request_task where fid = 909783;
delete from t_fah_cdc_grptask_en where fid = 909782;
delete from t_fah_event_header where fid = 909791;
delete from t_fah_request_task where fid in (909792, 909793);
drop table if exists t_fah_vla_clr909a;
drop table if exists t_fah_vla_clr909b;

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync, finitsyncdatastatus)
values (909701, 'UJ909701', 'Cleared system', 'fi', 'ksql', 6, '1', '0', '1');
insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync, finitsyncdatastatus)
values (909702, 'UJ909702', 'System with a lost table', 'fi', 'ksql', 7, '1', '0', '1');
insert into t_fah_vla_scheme (fid, fnumber, fname, fenable, fsrcujdbid, fvlaoutputdbid)
values (909711, 'VS909711', 'Cleared scheme', '1', 909701, 909701);
insert into t_fah_vla_scheme (fid, fnumber, fname, fenable, fsrcujdbid, fvlaoutputdbid)
values (909712, 'VS909712', 'Scheme with a lost table', '1', 909702, 909702);
insert into t_fah_vla_model (fid, fnumber, fname, fenable, fregcktable, fschemeid, finitialsynccompleted, flastcdcgrptaskid, fdatasyncscripts, flasterrormsg, flastdatasyncstatus)
values (909721, 'VM909721', 'Enabled model', '1', 't_fah_vla_clr909a', 909711, '1', 55, 'select 1', 'failed once', '2');
insert into t_fah_vla_model (fid, fnumber, fname, fenable, fregcktable, fschemeid, finitialsynccompleted, flastcdcgrptaskid, fdatasyncscripts, flasterrormsg, flastdatasyncstatus)
values (909722, 'VM909722', 'Disabled model', '0', 't_fah_vla_clr909b', 909711, '1', 56, 'select 1', ' ', '2');
insert into t_fah_vla_model (fid, fnumber, fname, fenable, fregcktable, fschemeid, finitialsynccompleted, flastcdcgrptaskid, fdatasyncscripts, flasterrormsg, flastdatasyncstatus)
values (909723, 'VM909723', 'Model with a lost table', '1', 't_fah_vla_clr909_lost', 909712, '1', 57, 'select 1', ' ', '2');
insert into t_fah_vla_model_sync_log (fid, fvlamodelid, fsyncstatus) values (909731, 909721, '2');
insert into t_fah_vla_model_sync_log (fid, fvlamodelid, fsyncstatus) values (909732, 909723, '2');

create table t_fah_vla_clr909a (fid bigint not null primary key, fdeleted_flag_ck varchar(1) default '0');
create table t_fah_vla_clr909b (fid bigint not null primary key, fdeleted_flag_ck varchar(1) default '0');
insert into t_fah_vla_clr909a (fid) values (909801);
insert into t_fah_vla_clr909a (fid) values (909802);
insert into t_fah_vla_clr909b (fid) values (909803);

insert into t_fah_uj_main (fentryid, fid, fseq) values (0, 0, 0);
insert into t_fah_uj_main (fentryid, fid, fseq) values (909741, 909740, 1);
insert into t_fah_uj_main (fentryid, fid, fseq) values (909742, 909740, 2);
insert into t_fah_dimgrp_biz (fid) values (0);
insert into t_fah_dimgrp_biz (fid) values (909751);
insert into t_fah_dimgrp_flex (fid) values (0);
insert into t_fah_dimgrp_flex (fid) values (909761);
insert into t_fah_dimgrp_vchcommon (fid, fid1, fid2) values (0, 0, 0);
insert into t_fah_dimgrp_vchcommon (fid, fid1, fid2) values (909771, 909772, 0);
insert into t_fah_cdc_main_status (fid, fcdctype, fschemeid) values (909781, '1', 909701);
insert into t_fah_cdc_grptask (fid, frequestid, fseqno, fschemeid) values (909782, 909783, 1, 909701);
insert into t_fah_cdc_request_task (fid, fschemeid, ftaskno) values (909783, 909701, 'CDC909783');
insert into t_fah_cdc_grptask_en (fid, fsrcrecid) values (909782, 909791);
insert into t_fah_event_header (fid, fcdcstatus) values (909791, '2');
insert into t_fah_request_task (fid, fstatus, fcdcstatus, finstanceid) values (909792, '4', '2', 'node-1');
insert into t_fah_request_task (fid, fstatus, fcdcstatus, finstanceid) values (909793, '2', '2', 'node-1');
