-- VLA data recovery: an analysis database system on the analysis route and its VLA scheme 909611,
-- change-capture scan marks and group tasks of that scheme and of scheme 909612, two journal rows
-- and three groups in each dimension-group table (the empty group 0 among them).
delete from t_fah_databasesystem where fid = 909601;
delete from t_fah_vla_scheme where fid = 909611;
delete from t_fah_cdc_main_status where fid in (909621, 909622);
delete from t_fah_cdc_grptask where fid in (909631, 909632);
delete from t_fah_uj_main where fentryid in (909641, 909642);
delete from t_fah_dimgrp_biz where fid in (0, 909651, 909652);
delete from t_fah_dimgrp_flex where fid in (0, 909661, 909662);

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync)
values (909601, 'CK909601', 'Analysis for recovery', 'ckfah', 'clickhouse', 5, '1', '0');
insert into t_fah_vla_scheme (fid, fnumber, fname, fenable, fsrcujdbid, fvlaoutputdbid)
values (909611, 'VS909611', 'Recovered scheme', '1', 909601, 909601);

insert into t_fah_cdc_main_status (fid, fcdctype, fschemeid, flast_check_maxid) values (909621, '1', 909611, 500);
insert into t_fah_cdc_main_status (fid, fcdctype, fschemeid, flast_check_maxid) values (909622, '1', 909612, 600);
insert into t_fah_cdc_grptask (fid, frequestid, fseqno, fschemeid, fstatus) values (909631, 909639, 1, 909611, '4');
insert into t_fah_cdc_grptask (fid, frequestid, fseqno, fschemeid, fstatus) values (909632, 909639, 2, 909612, '4');
insert into t_fah_uj_main (fentryid, fid, fseq) values (909641, 909640, 1);
insert into t_fah_uj_main (fentryid, fid, fseq) values (909642, 909640, 2);
insert into t_fah_dimgrp_biz (fid) values (0);
insert into t_fah_dimgrp_biz (fid) values (909651);
insert into t_fah_dimgrp_biz (fid) values (909652);
insert into t_fah_dimgrp_flex (fid) values (0);
insert into t_fah_dimgrp_flex (fid) values (909661);
insert into t_fah_dimgrp_flex (fid) values (909662);
