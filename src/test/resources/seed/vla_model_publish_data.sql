-- What a sync of model VLA-MODEL leaves: two rows in its table, the last sync failed with its
-- message, and three initial-load batches in the sync log (two pushed, one failed) besides one delta batch.
insert into t_vla_demo_model (ftransdirection, fid, forgid, flocal_debit) values ('l', 26901, 26100, 10.5);
insert into t_vla_demo_model (ftransdirection, fid, forgid, flocal_debit) values ('l', 26902, 26100, 4);
update t_fah_vla_model set flastdatasyncstatus = '8', flasterrormsg = 'batch 26913 failed' where fnumber = 'VLA-MODEL';
insert into t_fah_vla_model_sync_log (fid, fvlamodelid, fsyncstatus, fsynclogsrctype)
select 26911, fid, '4', 'I' from t_fah_vla_model where fnumber = 'VLA-MODEL';
insert into t_fah_vla_model_sync_log (fid, fvlamodelid, fsyncstatus, fsynclogsrctype)
select 26912, fid, '4', 'I' from t_fah_vla_model where fnumber = 'VLA-MODEL';
insert into t_fah_vla_model_sync_log (fid, fvlamodelid, fsyncstatus, fsynclogsrctype)
select 26913, fid, '8', 'I' from t_fah_vla_model where fnumber = 'VLA-MODEL';
insert into t_fah_vla_model_sync_log (fid, fvlamodelid, fsyncstatus, fsynclogsrctype)
select 26914, fid, '4', 'D' from t_fah_vla_model where fnumber = 'VLA-MODEL';
