-- Universal journal query: the default UJ database system (10000001, KSQL on route fi), base data
-- of orgs UQ-ORG1/UQ-ORG2, book type UQ-BT, accounts UQ1001, UQ1002 and UQ6001 and the other
-- referenced base data, voucher UQ-V-001, and five UJ rows of May and July 2024: one matching
-- UQ-ORG1 / UQ-BT / UQ1001..UQ1999 / May, one on an account out of range, one of the other org,
-- one deleted and one booked in July.
delete from t_fah_databasesystem where fid = 10000001;
delete from t_org_org where fid in (82001, 82002);
delete from t_bd_accountbookstype where fid = 82011;
delete from t_bd_account where fid in (82031, 82032, 82033);
delete from t_bd_accountbooks where fid = 82041;
delete from t_bd_period where fid = 82051;
delete from t_gl_vouchertype where fid = 82061;
delete from t_bd_currency where fid = 82071;
delete from t_sec_user where fid = 82081;
delete from t_fah_biz_class where fid = 82091;
delete from t_fah_biz_type where fid = 82092;
delete from t_fah_evt_linetype where fid = 82093;
delete from t_fah_evt_accountpurpose where fid = 82094;
delete from t_gl_voucher where fid = 82101;
delete from t_fah_uj_main where fentryid in (821001, 821002, 821003, 821004, 821005);

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync)
values (10000001, 'UJ', 'Universal journal', 'fi', 'ksql', 1, '1', '0');
insert into t_org_org (fid, fnumber, fname) values (82001, 'UQ-ORG1', 'Org One'), (82002, 'UQ-ORG2', 'Org Two');
insert into t_bd_accountbookstype (fid, fnumber, fname) values (82011, 'UQ-BT', 'Main books');
insert into t_bd_account (fid, fnumber, fname) values (82031, 'UQ1001', 'Cash'), (82032, 'UQ1002', 'Bank'),
    (82033, 'UQ6001', 'Revenue');
insert into t_bd_accountbooks (fid, fnumber, fname, forgid, fbookstypeid) values (82041, 'UQ-BOOK1', 'Book One', 82001, 82011);
insert into t_bd_period (fid, fnumber, fname, fbegindate, fenddate) values (82051, 'UQ2024-05', '2024.05', '2024-05-01', '2024-05-31');
insert into t_gl_vouchertype (fid, fnumber, fname) values (82061, 'UQ-VT', 'Receipt');
insert into t_bd_currency (fid, fnumber, fname) values (82071, 'UQCNY', 'Yuan');
insert into t_sec_user (fid, fnumber, fname) values (82081, 'uq-user', 'Clerk');
insert into t_fah_biz_class (fid, fnumber, fname) values (82091, 'UQ-EC', 'Sales');
insert into t_fah_biz_type (fid, fnumber, fname) values (82092, 'UQ-ET', 'Invoice');
insert into t_fah_evt_linetype (fid, fnumber, fname) values (82093, 'UQ-LT', 'Receivable');
insert into t_fah_evt_accountpurpose (fid, fnumber, fname) values (82094, 'UQ-AP', 'Statutory');
insert into t_gl_voucher (fid, fnumber, forgid, fbookeddate) values (82101, 'UQ-V-001', 82001, '2024-05-10');

insert into t_fah_uj_main (fentryid, fid, fevt_number, fsrc_billno, fevtclassid, fevttypeid, flinetypeid, forgid, facctpurposeid,
    fbizdate, fbookeddate, fperiodid, ftypeid, fgl_header_id, faccountid, fbooktypeid, fbookid, fdescription, fentrydc,
    fcurrencyid, fori_debit, fori_credit, floc_currencyid, flocal_debit, flocal_credit, fcreatorid, fdeleted_flag_ck)
values (821001, 821000, 'EVT821', 'SO-821', 82091, 82092, 82093, 82001, 82094, '2024-05-09', '2024-05-10', 82051, 82061, 82101,
    82031, 82011, 82041, 'cash sale', '1', 82071, 100.456, 0, 82071, 100.456, 0, 82081, '0'),
    (821002, 821000, 'EVT821', 'SO-821', 82091, 82092, 82093, 82001, 82094, '2024-05-09', '2024-05-10', 82051, 82061, 82101,
    82033, 82011, 82041, 'cash sale', '0', 82071, 0, 100.456, 82071, 0, 100.456, 82081, '0'),
    (821003, 821003, 'EVT822', 'SO-822', 82091, 82092, 82093, 82002, 82094, '2024-05-11', '2024-05-11', 82051, 82061, 0,
    82032, 82011, 82041, 'other org', '1', 82071, 40, 0, 82071, 40, 0, 82081, '0'),
    (821004, 821004, 'EVT823', 'SO-823', 82091, 82092, 82093, 82001, 82094, '2024-05-12', '2024-05-12', 82051, 82061, 0,
    82032, 82011, 82041, 'deleted', '1', 82071, 30, 0, 82071, 30, 0, 82081, '1'),
    (821005, 821005, 'EVT824', 'SO-824', 82091, 82092, 82093, 82001, 82094, '2024-07-01', '2024-07-01', 82051, 82061, 0,
    82031, 82011, 82041, 'july', '1', 82071, 20, 0, 82071, 20, 0, 82081, '0');
