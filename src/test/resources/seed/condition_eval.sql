-- Condition setting 900001 (CS-EVAL-01, published, account of an accounting rule) on fah_demo_bill,
-- entry detailentry:
--   N1 paymode in (CASH, CARD) -> account 1001; paymode = BANK -> N2; otherwise -> account 1003
--   N2 amount > 1000 -> the row's expense item; otherwise -> account 1004
delete from t_meta_entityobject where fid = 'fah_demo_bill';
insert into t_meta_entityobject (fid, fnumber, fname) values ('fah_demo_bill', 'fah_demo_bill', '示例来源单据');
delete from t_fah_mulconditions where fid = 900001;
delete from t_fah_mulcondition_en where fid = 900001;
delete from t_fah_mulcondition_out where fid = 900001;
delete from t_fah_dynextfld_valset where fruleid = 900001;
insert into t_fah_mulconditions (fid, fnumber, fname, fenable, fstatus, fsrcbilltype, fsrcbillentry, fusage, fnocondition, fheadvaluesetting)
    values (900001, 'CS-EVAL-01', '付款方式取科目', '1', 'C', 'fah_demo_bill', 'detailentry', '1', '0', 0);
insert into t_fah_mulcondition_out (fentryid, fid, fseq, foutputtargetentity, foutputtargetfield, fasstacttypeid)
    values (900101, 900001, 1, 'fah_acctrule', 'account', 0);
insert into t_fah_mulcondition_en (fentryid, fid, fseq, fnode, flongnumber, ffield, foperator, fvalue, foprvaluetype, fresultdvfcfgid, fnextnode, fentrytype) values
    (900201, 900001, 1, 'N1', 'N1', 'paymode', '7', '{"dataType":"String","value":"[\"CASH\",\"CARD\"]"}', '0', 900011, null, '0'),
    (900202, 900001, 2, 'N1', 'N1', 'paymode', '1', '{"dataType":"String","value":"BANK"}', '0', 0, 'N2', '0'),
    (900203, 900001, 3, 'N1', 'N1', null, '', null, null, 900013, null, '1'),
    (900204, 900001, 4, 'N2', 'N1.N2', 'amount', '3', '{"dataType":"Decimal","value":"1000"}', '3', 900012, null, '0'),
    (900205, 900001, 5, 'N2', 'N1.N2', null, '', null, null, 900014, null, '1');
insert into t_fah_dynextfld_valset (fid, fruleid, fbranchid, fgetvaluetype, foutputdatatype, ftextvalue, fconstantvalue, fbilltype, ffilterrule, fgroupseq) values
    (900301, 900001, 900011, '1', '7', '1001', '{"dataType":"BaseProp","value":1001}', 'fah_demo_bill', 'account', 1),
    (900302, 900001, 900012, '2', '0', 'expenseitem', null, 'fah_demo_bill', 'account', 1),
    (900303, 900001, 900013, '1', '7', '1003', '{"dataType":"BaseProp","value":1003}', 'fah_demo_bill', 'account', 1),
    (900304, 900001, 900014, '1', '7', '1004', '{"dataType":"BaseProp","value":1004}', 'fah_demo_bill', 'account', 1);
