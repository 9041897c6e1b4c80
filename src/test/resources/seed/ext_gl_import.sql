-- Two posted GL vouchers (808001, 808002) of org 80801 and book 80811, two entries each, the
-- accounting purpose of that book and the business type YZ_GL_1 for voucher source type "1".
delete from t_fah_request_task where fid in (select b.frequestid from t_fah_task_batch b
    inner join t_fah_task_batch_en e on e.fid = b.fid where e.fsrcbillid in (808001, 808002));
delete from t_fah_task_batch where fid in (select fid from t_fah_task_batch_en where fsrcbillid in (808001, 808002));
delete from t_fah_task_batch_en where fsrcbillid in (808001, 808002);
delete from t_fah_event_line where fsrcbillentryid in (8080011, 8080012, 8080021, 8080022);
delete from t_fah_ae_lines where fsrc_billentryid in (8080011, 8080012, 8080021, 8080022);
delete from t_fah_evt_tracker_en where fgl_header_id in (808001, 808002);
delete from t_fah_event_header where fsrc_billid in (808001, 808002);
delete from t_fah_ae_headers where fsrc_billid in (808001, 808002);
delete from t_fah_evt_tracker where fsrc_billid in (808001, 808002);
delete from t_gl_voucher where fid in (808001, 808002);
delete from t_gl_voucherentry where fid in (808001, 808002);
delete from t_fah_evt_accountpurpose where fid = 80851;
delete from t_fah_evt_accountbookcfg where fid = 80851;
delete from t_bd_accountbooks where fid = 80811;
delete from t_org_org where fid = 80801;
delete from t_fah_biz_type where fid = 80861;

insert into t_gl_voucher (fid, fnumber, fbooktypeid, fbookid, forgid, fperiodid, ftypeid, fbillstatus, fdescription,
    fbizdate, fbookeddate, fcreatorid, fcreatetime, fmodifierid, fmodifytime, fsourcetype, fattachments,
    fdebitlocamount, fcreditlocamount, floccurrency, fispost)
values (808001, 'EXT-0001', 80821, 80811, 80801, 80831, 80841, 'C', 'rent', '2024-05-10', '2024-05-10', 7, '2024-05-10 09:00:00',
    7, '2024-05-10 09:00:00', '1', 1, 100, 100, 1, '1'),
    (808002, 'EXT-0002', 80821, 80811, 80801, 80831, 80841, 'C', 'fees', '2024-05-11', '2024-05-11', 7, '2024-05-11 09:00:00',
    7, '2024-05-11 09:00:00', '1', 0, 250, 250, 1, '1');
insert into t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, flocalexchangerate, foriginaldebit, foriginalcredit,
    flocaldebit, flocalcredit, fdescription, fentrydc)
values (8080011, 808001, 1, 80871, 1, 1, 100, 0, 100, 0, 'rent', '1'),
    (8080012, 808001, 2, 80872, 1, 1, 0, 100, 0, 100, 'rent', '-1'),
    (8080021, 808002, 1, 80871, 1, 1, 250, 0, 250, 0, 'fees', '1'),
    (8080022, 808002, 2, 80872, 1, 1, 0, 250, 0, 250, 'fees', '-1');

insert into t_org_org (fid, fnumber, fname) values (80801, 'ORG-808', 'Org 808');
insert into t_bd_accountbooks (fid, fnumber, fname, forgid) values (80811, 'BOOK-808', 'Book 808', 80801);
insert into t_fah_evt_accountpurpose (fid, fnumber, fname, fenable) values (80851, 'AP-808', 'Purpose 808', '1');
insert into t_fah_evt_accountbookcfg (fentryid, fid, fseq, faccountbookid) values (80852, 80851, 1, 80811);
insert into t_fah_biz_type (fid, fnumber, fname, fenable) values (80861, 'YZ_GL_1', 'Manual GL voucher', '1');
