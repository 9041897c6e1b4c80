-- Analysis database set-up: two analysis ("ck") database systems on the analysis route, one taking
-- part in the UJ sync (synced already) and one not, and a VLA scheme on each (source UJ and output
-- database the same).
delete from t_fah_databasesystem where fid in (909501, 909502);
delete from t_fah_vla_scheme where fid in (909511, 909512);

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync, finitsyncdatastatus)
values (909501, 'CK909501', 'Analysis with UJ sync', 'ckfah', 'clickhouse', 3, '1', '1', '1');
insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync)
values (909502, 'CK909502', 'Analysis without UJ sync', 'ckfah', 'clickhouse', 4, '1', '0');
insert into t_fah_vla_scheme (fid, fnumber, fname, fenable, fsrcujdbid, fvlaoutputdbid)
values (909511, 'VS909511', 'Scheme with UJ', '1', 909501, 909501);
insert into t_fah_vla_scheme (fid, fnumber, fname, fenable, fsrcujdbid, fvlaoutputdbid)
values (909512, 'VS909512', 'Scheme without UJ', '1', 909502, 909502);
