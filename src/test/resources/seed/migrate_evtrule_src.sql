-- Job "migrate event rules", source environment: rules ER_MIG_1 and ER_MIG_2 on the demo bill's
-- detail entry (event class EC_MIG, type ET_MIG), one line of type LT_EMIG each with amount and
-- currency fields, and ER_MIG_3 whose line type LT_EMIG3 the target environment does not have.
delete from t_fah_dynextfld_valset where fruleid in (12811, 12812, 12813);
delete from t_fah_evtline_gen_rule where fid in (12811, 12812, 12813);
delete from t_fah_evt_gen_rule where fid in (12811, 12812, 12813);
delete from t_fah_biz_class where fid = 12801;
delete from t_fah_biz_type where fid = 12802;
delete from t_fah_evt_linetype where fid in (12803, 12804);
delete from t_meta_entityobject where fid = 'fah_demo_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
insert into t_fah_biz_class (fid, fnumber, fname) values (12801, 'EC_MIG', 'Receipts');
insert into t_fah_biz_type (fid, fnumber, fname) values (12802, 'ET_MIG', 'Customer receipt');
insert into t_fah_evt_linetype (fid, fnumber, fname) values (12803, 'LT_EMIG', 'Receipt line'), (12804, 'LT_EMIG3', 'Fee line');

insert into t_fah_evt_gen_rule (fid, fnumber, fname, fmasterid, fsourcebill, fsourceentry, fbizorg, fbizdate, fneedacct,
    fbookeddate, feventclassid, feventtypeid, fstatus, fenable, fevtheadnote)
values (12811, 'ER_MIG_1', 'Receipts by line', 12811, 'fah_demo_bill', 'detailentry', 'org', 'bizdate', '1', 'bizdate', 12801, 12802, 'C', '1', 'receipt'),
    (12812, 'ER_MIG_2', 'Receipts by bill', 12812, 'fah_demo_bill', 'fah_demo_bill', 'org', 'bizdate', '0', 'bizdate', 12801, 12802, 'C', '1', ' '),
    (12813, 'ER_MIG_3', 'Fees', 12813, 'fah_demo_bill', 'detailentry', 'org', 'bizdate', '1', 'bizdate', 12801, 12802, 'C', '1', ' ');
insert into t_fah_evtline_gen_rule (fentryid, fid, fseq, fevtlinetypeid, fenable, fneedskipzeroamt, famountid, famount, fcurrencyid, fcurrency)
values (12821, 12811, 1, 12803, '1', '1', 12831, 'detailentry.amount', 12832, 'currency'),
    (12822, 12812, 1, 12803, '1', '0', 12833, 'detailentry.amount', 12834, 'currency'),
    (12823, 12813, 1, 12804, '1', '0', 12835, 'detailentry.amount', 12836, 'currency');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fbilltype)
values (12841, 12811, 12831, '2', '4', 'detailentry.amount', 'fah_demo_bill'),
    (12842, 12811, 12832, '2', '7', 'currency', 'fah_demo_bill'),
    (12843, 12812, 12833, '2', '4', 'detailentry.amount', 'fah_demo_bill'),
    (12844, 12812, 12834, '2', '7', 'currency', 'fah_demo_bill'),
    (12845, 12813, 12835, '2', '4', 'detailentry.amount', 'fah_demo_bill'),
    (12846, 12813, 12836, '2', '7', 'currency', 'fah_demo_bill');
