-- Job "preview one voucher batch", request 96500: the preview copies of the XLA entries of sales
-- bills 96151 and 96152 (org 96100), and the one-to-one interface vouchers that a preview merge
-- made of them (save batch 1, summary stage 0).
-- The push carries no voucher extension fields: other seeds may leave some behind.
delete from t_fah_acctextendfield;
delete from t_gl_voucher where fid in (96501, 96502);
delete from t_fah_evt_tracker_tmp where frequestid = 96500;
delete from t_fah_evt_tracker_en_tmp where frequestid = 96500;
delete from t_fah_voucherentry_if where fid in (96501, 96502);
delete from t_fah_voucher_if where frequestid = 96500;
delete from t_fah_ae_lines_tmp where fid in (96501, 96502);
delete from t_fah_ae_headers_tmp where fid in (96501, 96502);

insert into t_fah_ae_headers_tmp (fid, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
    fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid, frequestid,
    fmergeruleid, fnumber, fstatus, fvoucherstatus)
values (96501, 1, 96700, 96100, 202401, 5, 'Sale DB-96151', '2024-01-10', '2024-01-10', 'fah_demo_bill', 96151, 'DB-96151',
    80, 80, 1, 96251, 96500, 0, 'XLA-96501', '4', '0');
insert into t_fah_ae_headers_tmp (fid, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
    fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid, frequestid,
    fmergeruleid, fnumber, fstatus, fvoucherstatus)
values (96502, 1, 96700, 96100, 202401, 5, 'Sale DB-96152', '2024-01-11', '2024-01-11', 'fah_demo_bill', 96152, 'DB-96152',
    20, 20, 1, 96252, 96500, 0, 'XLA-96502', '4', '0');
insert into t_fah_ae_lines_tmp (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96511, 96501, 1, 1122, 1, 80, 0, 80, 0, 1, 'Receivable', '1', '0', 96500, 96161);
insert into t_fah_ae_lines_tmp (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96512, 96501, 2, 6001, 1, 0, 80, 0, 80, 1, 'Revenue', '-1', '0', 96500, 96161);
insert into t_fah_ae_lines_tmp (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96521, 96502, 1, 1122, 1, 20, 0, 20, 0, 1, 'Receivable', '1', '0', 96500, 96171);
insert into t_fah_ae_lines_tmp (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96522, 96502, 2, 6001, 1, 0, 20, 0, 20, 1, 'Revenue', '-1', '0', 96500, 96171);

insert into t_fah_voucher_if (fid, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
    fsourcebilltype, fsourcebillid, fdebitlocamount, fcreditlocamount, floccurrency, frequestid, fsavebatchno, fsummarystage,
    fsummarygrptype, fneedtopushgl, fmergeruleid, fstatus)
values (96501, 1, 96700, 96100, 202401, 5, 'Sale DB-96151', '2024-01-10', '2024-01-10', 'fah_demo_bill', 96151, 80, 80, 1,
    96500, 1, '0', '0', '1', 0, '4');
insert into t_fah_voucher_if (fid, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
    fsourcebilltype, fsourcebillid, fdebitlocamount, fcreditlocamount, floccurrency, frequestid, fsavebatchno, fsummarystage,
    fsummarygrptype, fneedtopushgl, fmergeruleid, fstatus)
values (96502, 1, 96700, 96100, 202401, 5, 'Sale DB-96152', '2024-01-11', '2024-01-11', 'fah_demo_bill', 96152, 20, 20, 1,
    96500, 1, '0', '0', '1', 0, '4');
insert into t_fah_voucherentry_if (fentryid, fid, faccountid, fcurrencyid, flocalexchangerate, foriginaldebit, foriginalcredit,
    flocaldebit, flocalcredit, fseq, fdescription, fentrydc, forgid, fperiodid, fsummarystage)
values (96511, 96501, 1122, 1, 1, 80, 0, 80, 0, 1, 'Receivable', '1', 96100, 202401, '0');
insert into t_fah_voucherentry_if (fentryid, fid, faccountid, fcurrencyid, flocalexchangerate, foriginaldebit, foriginalcredit,
    flocaldebit, flocalcredit, fseq, fdescription, fentrydc, forgid, fperiodid, fsummarystage)
values (96512, 96501, 6001, 1, 1, 0, 80, 0, 80, 2, 'Revenue', '-1', 96100, 202401, '0');
insert into t_fah_voucherentry_if (fentryid, fid, faccountid, fcurrencyid, flocalexchangerate, foriginaldebit, foriginalcredit,
    flocaldebit, flocalcredit, fseq, fdescription, fentrydc, forgid, fperiodid, fsummarystage)
values (96521, 96502, 1122, 1, 1, 20, 0, 20, 0, 1, 'Receivable', '1', 96100, 202401, '0');
insert into t_fah_voucherentry_if (fentryid, fid, faccountid, fcurrencyid, flocalexchangerate, foriginaldebit, foriginalcredit,
    flocaldebit, flocalcredit, fseq, fdescription, fentrydc, forgid, fperiodid, fsummarystage)
values (96522, 96502, 6001, 1, 1, 0, 20, 0, 20, 2, 'Revenue', '-1', 96100, 202401, '0');
