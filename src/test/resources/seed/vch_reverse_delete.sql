-- Built general-ledger vouchers to delete (ids 70735x): 707351 audited, posted and checked,
-- 707352 saved; each has one entry, a held (temporary) copy, a business voucher with an entry and
-- a DAP tracker with an entry. 707353 is a saved voucher that no test deletes.
delete from t_gl_voucherentry where fid between 707350 and 707359;
delete from t_gl_voucher where fid between 707350 and 707359;
delete from t_gl_tempvoucher where fvoucherid between 707350 and 707359;
delete from t_ai_bizvoucherentry where fid between 707360 and 707369;
delete from t_ai_bizvoucher where fglvoucherid between 707350 and 707359;
delete from t_ai_daptrackerentry where fid between 707370 and 707379;
delete from t_ai_daptracker where fvoucherid between 707350 and 707359;

insert into t_gl_voucher (fid, fnumber, fbillstatus, fischeck, fispost) values
    (707351, 'GL-707351', 'C', 'c', '1'),
    (707352, 'GL-707352', 'A', 'a', '0'),
    (707353, 'GL-707353', 'A', 'a', '0');
insert into t_gl_voucherentry (fentryid, fid, fseq, flocaldebit) values
    (707451, 707351, 1, 100), (707452, 707352, 1, 200), (707453, 707353, 1, 300);
insert into t_gl_tempvoucher (fid, fvoucherid) values (707551, 707351), (707552, 707352);
insert into t_ai_bizvoucher (fid, fglvoucherid) values (707361, 707351), (707362, 707352);
insert into t_ai_bizvoucherentry (fentryid, fid) values (707461, 707361), (707462, 707362);
insert into t_ai_daptracker (fid, fvoucherid, fbilltype, fsourcebillid) values
    (707371, 707351, 'fah_demo_bill', 707501), (707372, 707352, 'fah_demo_bill', 707502);
insert into t_ai_daptrackerentry (fentryid, fid) values (707471, 707371), (707472, 707372);
