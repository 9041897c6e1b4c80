-- Published new-application external data model EXT_SALE (1120001, version 1): system fields number,
-- org, description and bizdate (not in the template); head fields custno, amount, billdate, urgent and
-- the disabled remark; entry head|lines (lineno, material) with its sub-entry head|lines|details (qty).
-- Org ORG-1121. Event EVT-S-900 of the model already has voucher 1120301 in the tracker.
delete from t_ai_event where feventclassid = 1120001;
delete from t_fah_extdata_import_log where ffilename like 'ext_sale_%';
delete from t_fah_ext_datamodel_fld where fid = 1120001;
delete from t_fah_ext_datamodel_grp where fid = 1120001;
delete from t_fah_ext_datamodel where fid = 1120001;
delete from t_org_org where fid = 1120101;
delete from t_ai_daptracker where fbilltype = 'fah_e_EXT_SALE';

insert into t_fah_ext_datamodel (fid, fnumber, fname, fstatus, fenable, flatestversion, fappversion, fmasterid, fversionnum)
values (1120001, 'EXT_SALE', '销售数据', 'C', '1', '1', '1', 1120001, 1);

insert into t_fah_ext_datamodel_grp (fentryid, fid, fseq, fnumber, fname)
values (1120011, 1120001, 0, 'system', '系统字段'),
    (1120012, 1120001, 1, 'head', '单据头'),
    (1120013, 1120001, 2, 'head|lines', '明细'),
    (1120014, 1120001, 3, 'head|lines|details', '子明细');

insert into t_fah_ext_datamodel_fld (fdetailid, fid, fentryid, fseq, fnumber, fname, fapifield, fdatatype, fenable, frequired, fprops)
values (1120021, 1120001, 1120011, 0, 'number', '编码', 'number', '0', '1', '1', '{"maxlength":50}'),
    (1120022, 1120001, 1120011, 1, 'org', '组织', 'org', '7', '1', '1', null),
    (1120023, 1120001, 1120011, 2, 'bizdate', '业务日期', 'bizdate', '5', '1', '0', null),
    (1120024, 1120001, 1120011, 3, 'description', '描述', 'description', '0', '1', '0', '{"maxlength":255}'),
    (1120031, 1120001, 1120012, 0, 'custno', '客户', 'custno', '0', '1', '1', '{"maxlength":20}'),
    (1120032, 1120001, 1120012, 1, 'amount', '金额', 'amount', '3', '1', '0', '{"scale":2}'),
    (1120033, 1120001, 1120012, 2, 'billdate', '单据日期', 'billdate', '5', '1', '0', '{"dateformat":"yyyy-MM-dd"}'),
    (1120034, 1120001, 1120012, 3, 'urgent', '加急', 'urgent', '6', '1', '0', null),
    (1120035, 1120001, 1120012, 4, 'remark', '备注', 'remark', '0', '0', '0', null),
    (1120041, 1120001, 1120013, 0, 'lineno', '行号', 'lineno', '2', '1', '0', null),
    (1120042, 1120001, 1120013, 1, 'material', '物料', 'material', '0', '1', '0', '{"maxlength":40}'),
    (1120051, 1120001, 1120014, 0, 'qty', '数量', 'qty', '3', '1', '0', '{"scale":4}');

insert into t_org_org (fid, fnumber, fname) values (1120101, 'ORG-1121', '销售公司');

insert into t_ai_event (fid, fnumber, feventclassid, fversionnum, fstatus, fpaging, forgid)
values (1120201, 'EVT-S-900', 1120001, 1, '1', '1', 1120101);
insert into t_ai_daptracker (fid, fbilltype, fsourcebillid, fvoucherid, forgid, freverseflag)
values (1120211, 'fah_e_EXT_SALE', 1120201, 1120301, 1120101, '0');
