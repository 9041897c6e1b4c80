-- Job "push vouchers to the general ledger", failure path, request 96800: sales bill 96181 of org
-- 96100 with its event (dispatch scheme 96901, version 2), its XLA entry and the one-to-one
-- interface voucher 96801 of push batch 1, whose general-ledger voucher is missing when it is
-- submitted.
-- The push carries no voucher extension fields: other seeds may leave some behind.
delete from t_fah_acctextendfield;
delete from t_gl_voucher where fid = 96801;
delete from t_fah_task_fail_bills where frequestid = 96800;
delete from t_fah_voucherentry_if where fid = 96801;
delete from t_fah_voucher_if where fid = 96801;
delete from t_fah_ae_lines where fid = 96801;
delete from t_fah_ae_headers where fid = 96801;
delete from t_fah_event_header where fid = 96281;

insert into t_fah_event_header (fid, fnumber, forgid, fsrc_billtype, fsrc_billid, fsrc_billno, fdispatchid, fdispatchversion,
    fcreatestage, fcreatestatus, frequestid)
values (96281, 'EVT-96281', 96100, 'fah_demo_bill', 96181, 'DB-96181', 96901, 2, '2', '2', 96800);

insert into t_fah_ae_headers (fid, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
    fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid, frequestid,
    fmergeruleid, fnumber, fstatus, fvoucherstatus)
values (96801, 1, 96700, 96100, 202401, 5, 'Sale DB-96181', '2024-01-18', '2024-01-18', 'fah_demo_bill', 96181, 'DB-96181',
    40, 40, 1, 96281, 96800, 0, 'XLA-96801', '4', '0');
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96811, 96801, 1, 1122, 1, 40, 0, 40, 0, 1, 'Receivable', '1', '0', 96800, 96191);
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96812, 96801, 2, 6001, 1, 0, 40, 0, 40, 1, 'Revenue', '-1', '0', 96800, 96191);

insert into t_fah_voucher_if (fid, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
    fsourcebilltype, fsourcebillid, fdebitlocamount, fcreditlocamount, floccurrency, frequestid, fsavebatchno, fsummarystage,
    fsummarygrptype, fneedtopushgl, fpushbatchno, fmergeruleid, fstatus)
values (96801, 1, 96700, 96100, 202401, 5, 'Sale DB-96181', '2024-01-18', '2024-01-18', 'fah_demo_bill', 96181, 40, 40, 1,
    96800, 1, '0', '0', '1', 1, 0, '4');
insert into t_fah_voucherentry_if (fentryid, fid, faccountid, fcurrencyid, flocalexchangerate, foriginaldebit, foriginalcredit,
    flocaldebit, flocalcredit, fseq, fdescription, fentrydc, forgid, fperiodid, fsummarystage)
values (96811, 96801, 1122, 1, 1, 40, 0, 40, 0, 1, 'Receivable', '1', 96100, 202401, '0');
insert into t_fah_voucherentry_if (fentryid, fid, faccountid, fcurrencyid, flocalexchangerate, foriginaldebit, foriginalcredit,
    flocaldebit, flocalcredit, fseq, fdescription, fentrydc, forgid, fperiodid, fsummarystage)
values (96812, 96801, 6001, 1, 1, 0, 40, 0, 40, 2, 'Revenue', '-1', 96100, 202401, '0');
