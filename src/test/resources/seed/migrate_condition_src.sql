-- Job "migrate condition settings", source environment, all on the demo bill's detail entry:
--   CS_MIG_1 (event line condition of line type LT_CS): paymode = CASH -> generate; otherwise -> not
--   CS_MIG_2 (accounting rule account): paymode = BANK -> expenseitem; otherwise -> paymode
--   CS_MIG_3 (event line condition of line type LT_CS3, which the target environment does not have):
--            paymode = CARD -> generate; otherwise -> not
-- A line condition's value sets hold their line type in frefpropvalue and a Bool constant (no base property).
delete from t_fah_dynextfld_valset where fruleid in (13111, 13112, 13113);
delete from t_fah_mulcondition_en where fid in (13111, 13112, 13113);
delete from t_fah_mulcondition_out where fid in (13111, 13112, 13113);
delete from t_fah_mulconditions where fid in (13111, 13112, 13113);
delete from t_fah_evt_linetype where fid in (13101, 13102);
delete from t_meta_entityobject where fid = 'fah_demo_bill';

insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', 'Demo bill');
insert into t_fah_evt_linetype (fid, fnumber, fname) values (13101, 'LT_CS', 'Cash line'), (13102, 'LT_CS3', 'Card line');

insert into t_fah_mulconditions (fid, fnumber, fname, fenable, fstatus, fsrcbilltype, fsrcbillentry, fusage, fnocondition, fheadvaluesetting)
values (13111, 'CS_MIG_1', 'Cash lines', '1', 'C', 'fah_demo_bill', 'detailentry', '3', '0', 0),
    (13112, 'CS_MIG_2', 'Bank account', '1', 'C', 'fah_demo_bill', 'detailentry', '1', '0', 0),
    (13113, 'CS_MIG_3', 'Card lines', '1', 'C', 'fah_demo_bill', 'detailentry', '3', '0', 0);
insert into t_fah_mulcondition_out (fentryid, fid, fseq, foutputtargetentity, foutputtargetfield, fasstacttypeid)
values (13131, 13111, 1, 'fah_evt_gen_rule', 'entry_condition', 13101),
    (13132, 13112, 1, 'fah_acctrule', 'account', 0),
    (13133, 13113, 1, 'fah_evt_gen_rule', 'entry_condition', 13102);
insert into t_fah_mulcondition_en (fentryid, fid, fseq, fnode, flongnumber, ffield, foperator, fvalue, foprvaluetype, fresultdvfcfgid, fnextnode, fentrytype) values
    (13141, 13111, 1, 'N1', 'N1', 'paymode', '1', '{"dataType":"String","value":"CASH"}', '0', 13121, null, '0'),
    (13142, 13111, 2, 'N1', 'N1', null, '', null, null, 13122, null, '1'),
    (13143, 13112, 1, 'N1', 'N1', 'paymode', '1', '{"dataType":"String","value":"BANK"}', '0', 13123, null, '0'),
    (13144, 13112, 2, 'N1', 'N1', null, '', null, null, 13124, null, '1'),
    (13145, 13113, 1, 'N1', 'N1', 'paymode', '1', '{"dataType":"String","value":"CARD"}', '0', 13125, null, '0'),
    (13146, 13113, 2, 'N1', 'N1', null, '', null, null, 13126, null, '1');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fconstantvalue, fbaseprop,
    frefpropvalue, fbilltype, ffilterrule, fgroupseq) values
    (13151, 13111, 13121, '1', '6', 'true', '{"dataType":"Bool","value":true}', null, 13101, 'fah_demo_bill', 'entry_condition', 10),
    (13152, 13111, 13122, '1', '6', 'false', '{"dataType":"Bool","value":false}', null, 13101, 'fah_demo_bill', 'entry_condition', 10),
    (13153, 13112, 13123, '2', '0', 'expenseitem', null, null, 0, 'fah_demo_bill', 'account', 1),
    (13154, 13112, 13124, '2', '0', 'paymode', null, null, 0, 'fah_demo_bill', 'account', 1),
    (13155, 13113, 13125, '1', '6', 'true', '{"dataType":"Bool","value":true}', null, 13102, 'fah_demo_bill', 'entry_condition', 10),
    (13156, 13113, 13126, '1', '6', 'false', '{"dataType":"Bool","value":false}', null, 13102, 'fah_demo_bill', 'entry_condition', 10);
