-- Jobs "merge XLA entries into vouchers" and "push vouchers to the general ledger", request 96000:
-- merge rule 96001 (summary type 1: heads of one booked date merge, whatever their business date
-- and bill), four sales bills of org 96100 with their events and XLA entries. Bills 96101 and
-- 96102 (booked 2024-01-10) and bill 96104 (booked 2024-01-20) use the rule; bill 96103 has none.
-- Each XLA entry debits receivables 1122 and credits revenue 6001.
-- The push carries no voucher extension fields: other seeds may leave some behind.
delete from t_fah_acctextendfield;
delete from t_gl_voucherentry where fid in (96301, 96302, 96303, 96304);
delete from t_gl_voucher where fid in (96301, 96302, 96303, 96304);
delete from t_fah_evt_tracker where frequestid = 96000;
delete from t_fah_evt_tracker_en where frequestid = 96000;
delete from t_ai_daptracker where fsourcebillid in (96101, 96102, 96103, 96104);
delete from t_fah_task_fail_bills where frequestid = 96000;
delete from t_fah_voucherentry_if where fid in (96301, 96302, 96303, 96304);
delete from t_fah_voucher_if where frequestid = 96000;
delete from t_fah_mergegrp_tmp where frequestid = 96000;
delete from t_fah_mergegrp_lnktmp where frequestid = 96000;
delete from t_fah_mergegrp_btov_tmp where frequestid = 96000;
delete from t_fah_ae_lines where fid in (96301, 96302, 96303, 96304);
delete from t_fah_ae_headers where fid in (96301, 96302, 96303, 96304);
delete from t_fah_event_header where fid in (96201, 96202, 96203, 96204);
delete from t_fah_xla_merge_rule where fid in (96001, 96002);
delete from t_org_org where fid = 96100;

insert into t_org_org (fid, fnumber, fname) values (96100, 'VCH-ORG', 'Voucher demo company');

insert into t_fah_xla_merge_rule (fid, fnumber, fname, fenable, fsummarytype, fpasstogl, fbookdatesummary, fbizdatesummary,
    fcreatorsummary, fbillnosummary)
values (96001, 'MR-96001', 'Merge the bills of one booked date', '1', '1', '1', '0', '1', '0', '1');

insert into t_fah_event_header (fid, fnumber, forgid, fsrc_billtype, fsrc_billid, fsrc_billno, fcreatestage, fcreatestatus, frequestid)
values (96201, 'EVT-96201', 96100, 'fah_demo_bill', 96101, 'DB-96101', '2', '2', 96000);
insert into t_fah_event_header (fid, fnumber, forgid, fsrc_billtype, fsrc_billid, fsrc_billno, fcreatestage, fcreatestatus, frequestid)
values (96202, 'EVT-96202', 96100, 'fah_demo_bill', 96102, 'DB-96102', '2', '2', 96000);
insert into t_fah_event_header (fid, fnumber, forgid, fsrc_billtype, fsrc_billid, fsrc_billno, fcreatestage, fcreatestatus, frequestid)
values (96203, 'EVT-96203', 96100, 'fah_demo_bill', 96103, 'DB-96103', '2', '2', 96000);
insert into t_fah_event_header (fid, fnumber, forgid, fsrc_billtype, fsrc_billid, fsrc_billno, fcreatestage, fcreatestatus, frequestid)
values (96204, 'EVT-96204', 96100, 'fah_demo_bill', 96104, 'DB-96104', '2', '2', 96000);

insert into t_fah_ae_headers (fid, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
    fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid, frequestid,
    fmergeruleid, fnumber, fstatus, fvoucherstatus)
values (96301, 1, 96700, 96100, 202401, 5, 'Sale DB-96101', '2024-01-10', '2024-01-10', 'fah_demo_bill', 96101, 'DB-96101',
    100, 100, 1, 96201, 96000, 96001, 'XLA-96301', '4', '0');
insert into t_fah_ae_headers (fid, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
    fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid, frequestid,
    fmergeruleid, fnumber, fstatus, fvoucherstatus)
values (96302, 1, 96700, 96100, 202401, 5, 'Sale DB-96102', '2024-01-12', '2024-01-10', 'fah_demo_bill', 96102, 'DB-96102',
    50, 50, 1, 96202, 96000, 96001, 'XLA-96302', '4', '0');
insert into t_fah_ae_headers (fid, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
    fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid, frequestid,
    fmergeruleid, fnumber, fstatus, fvoucherstatus)
values (96303, 1, 96700, 96100, 202401, 5, 'Sale DB-96103', '2024-01-15', '2024-01-15', 'fah_demo_bill', 96103, 'DB-96103',
    30, 30, 1, 96203, 96000, 0, 'XLA-96303', '4', '0');
insert into t_fah_ae_headers (fid, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fdescription, fbizdate, fbookeddate,
    fsrc_billtype, fsrc_billid, fsrc_billno, floc_debitamt, floc_creditamt, floc_currencyid, fsrceventid, frequestid,
    fmergeruleid, fnumber, fstatus, fvoucherstatus)
values (96304, 1, 96700, 96100, 202401, 5, 'Sale DB-96104', '2024-01-20', '2024-01-20', 'fah_demo_bill', 96104, 'DB-96104',
    70, 70, 1, 96204, 96000, 96001, 'XLA-96304', '4', '0');

insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96311, 96301, 1, 1122, 1, 100, 0, 100, 0, 1, 'Receivable', '1', '1', 96000, 96111);
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96312, 96301, 2, 6001, 1, 0, 100, 0, 100, 1, 'Revenue', '-1', '1', 96000, 96111);
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96321, 96302, 1, 1122, 1, 50, 0, 50, 0, 1, 'Receivable', '1', '1', 96000, 96121);
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96322, 96302, 2, 6001, 1, 0, 50, 0, 50, 1, 'Revenue', '-1', '1', 96000, 96121);
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96331, 96303, 1, 1122, 1, 30, 0, 30, 0, 1, 'Receivable', '1', '0', 96000, 96131);
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96332, 96303, 2, 6001, 1, 0, 30, 0, 30, 1, 'Revenue', '-1', '0', 96000, 96131);
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96341, 96304, 1, 1122, 1, 70, 0, 70, 0, 1, 'Receivable', '1', '1', 96000, 96141);
insert into t_fah_ae_lines (fentryid, fid, fseq, faccountid, fcurrencyid, fori_debit, fori_credit, flocal_debit, flocal_credit,
    flocal_exchangerate, fdescription, fentrydc, fneedmerge, frequestid, fsrc_billentryid)
values (96342, 96304, 2, 6001, 1, 0, 70, 0, 70, 1, 'Revenue', '-1', '1', 96000, 96141);
