-- Sub-ledgers of events: event 1130101 has formal sub-ledger 1130001, event 1130102 has 1130002 and
-- 1130003, event 1130103 only the temporary 1130011. Voucher extension fields XEXT_ORG (org, base
-- data), XEXT_BIZDATE (bizdate, date), XEXT_DESC (description, text) and XEXT_NOFIELD (a key the
-- voucher does not have); org ORG-1131 and voucher 1130401 of that org.
delete from t_fah_ae_headers where fid in (1130001, 1130002, 1130003);
delete from t_fah_ae_headers_tmp where fid = 1130011;
delete from t_fah_acctextendfield where fid between 1130201 and 1130204;
delete from t_org_org where fid = 1130301;
delete from t_gl_voucher where fid = 1130401;

insert into t_fah_ae_headers (fid, forgid, fsrceventid) values (1130001, 1130301, 1130101),
    (1130002, 1130301, 1130102),
    (1130003, 1130301, 1130102);
insert into t_fah_ae_headers_tmp (fid, forgid, fsrceventid) values (1130011, 1130301, 1130103);

insert into t_fah_acctextendfield (fid, fnumber, fname, fvoucherfield, fdatatype)
values (1130201, 'XEXT_ORG', '核算组织', 'org', '7'),
    (1130202, 'XEXT_BIZDATE', '业务日期', 'bizdate', '5'),
    (1130203, 'XEXT_DESC', '摘要', 'description', '0'),
    (1130204, 'XEXT_NOFIELD', '无对应字段', 'nosuchfield', '0');

insert into t_org_org (fid, fnumber, fname) values (1130301, 'ORG-1131', '核算公司');

insert into t_gl_voucher (fid, fnumber, forgid, fdescription) values (1130401, 'GL-1131', 1130301, 'before');
