-- Job "migrate accounting rules", source environment: accounting rules AR_MIG_1 (event rule
-- ER_AR_1, purpose AP_AR, merge rule GM_AR, one debit line of line type LT_AR), AR_MIG_2 (ER_AR_2,
-- AP_AR) and AR_MIG_3 (ER_AR_3) of purpose AP_X, which the target environment does not have. The
-- lines take their account and amount from fields of the demo bill. AR_MIG_4 (ER_AR_3, AP_AR) has
-- no lines and so no dynamic-extract field configurations.
delete from t_fah_dynextfld_valset where fruleid in (12931, 12932, 12933, 12934);
delete from t_fah_evt_acctline where facctruleid in (12931, 12932, 12933, 12934);
delete from t_fah_evt_acctpublicinfo where facctruleid in (12931, 12932, 12933, 12934);
delete from t_fah_evt_acctgroup where facctruleid in (12931, 12932, 12933, 12934);
delete from t_fah_evt_acctrule where fid in (12931, 12932, 12933, 12934);
delete from t_fah_evtline_gen_rule where fid in (12911, 12912, 12913);
delete from t_fah_evt_gen_rule where fid in (12911, 12912, 12913);
delete from t_fah_xla_merge_rule where fid = 12904;
delete from t_fah_evt_linetype where fid = 12903;
delete from t_fah_evt_accountpurpose where fid in (12901, 12902);
delete from t_meta_entityobject where fid = 'fah_demo_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
insert into t_fah_evt_accountpurpose (fid, fnumber, fname) values (12901, 'AP_AR', 'Receivables'), (12902, 'AP_X', 'Other');
insert into t_fah_evt_linetype (fid, fnumber, fname) values (12903, 'LT_AR', 'Receivable line');
insert into t_fah_xla_merge_rule (fid, fnumber, fname, fenable, fgroupid) values (12904, 'GM_AR', 'Merge receivables', '1', 12901);

insert into t_fah_evt_gen_rule (fid, fnumber, fname, fmasterid, fsourcebill, fsourceentry, fbizorg, fbizdate, fneedacct, fbookeddate, fstatus, fenable)
values (12911, 'ER_AR_1', 'Receivables 1', 12911, 'fah_demo_bill', 'detailentry', 'org', 'bizdate', '1', 'bizdate', 'C', '1'),
    (12912, 'ER_AR_2', 'Receivables 2', 12912, 'fah_demo_bill', 'detailentry', 'org', 'bizdate', '1', 'bizdate', 'C', '1'),
    (12913, 'ER_AR_3', 'Receivables 3', 12913, 'fah_demo_bill', 'detailentry', 'org', 'bizdate', '1', 'bizdate', 'C', '1');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable)
values (12921, 12911, 1, 12903, '1'), (12922, 12912, 1, 12903, '1'), (12923, 12913, 1, 12903, '1');

insert into t_fah_evt_acctrule (fid, fnumber, fname, feventruleid, fenable, fstatus)
values (12931, 'AR_MIG_1', 'Receivable voucher', 12911, '1', 'C'),
    (12932, 'AR_MIG_2', 'Receivable voucher 2', 12912, '1', 'C'),
    (12933, 'AR_MIG_3', 'Other voucher', 12913, '1', 'C'),
    (12934, 'AR_MIG_4', 'Voucher without lines', 12913, '1', 'C');
insert into t_fah_evt_acctgroup (fid, facctruleid, fseq, facctpurposeid) values (12941, 12931, 1, 12901), (12942, 12932, 1, 12901), (12943, 12933, 1, 12902), (12944, 12934, 1, 12901);
insert into t_fah_evt_acctpublicinfo (fid, facctruleid, facctgroupid, fgroupmergeruleid, facctorgtype)
values (12951, 12931, 12941, 12904, '1'), (12952, 12932, 12942, 0, '1'), (12953, 12933, 12943, 0, '1'), (12954, 12934, 12944, 0, '1');
insert into t_fah_evt_acctline (fid, facctruleid, facctgroupid, fseq, feventlineruleid, fdc, faccount, famount)
values (12971, 12931, 12941, 1, 12921, 'D', 12961, 12962),
    (12972, 12932, 12942, 1, 12922, 'C', 12963, 12964),
    (12973, 12933, 12943, 1, 12923, 'D', 12965, 12966);
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue)
values (12981, 12931, 12961, '2', '0', 'paymode'), (12982, 12931, 12962, '2', '4', 'detailentry.amount'),
    (12983, 12932, 12963, '2', '0', 'paymode'), (12984, 12932, 12964, '2', '4', 'detailentry.amount'),
    (12985, 12933, 12965, '2', '0', 'paymode'), (12986, 12933, 12966, '2', '4', 'detailentry.amount');
