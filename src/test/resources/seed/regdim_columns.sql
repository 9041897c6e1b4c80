-- Job "register dimension columns": database system 45001 (KSQL on the route "fi") of the journal.
-- Dimensions found in the base data: accounting dimension A4R-CUST (flex type 2, t_bas_flex_property
-- 45501), descriptive dimension A4R-DESC (flex type 1, 45502, registered by none of the services),
-- accounting dimension A4R-DEPT (45507, already registered for category 1 with register seq 4500),
-- voucher description dimension A4R-VDESC (flex type 101, 45508),
-- business dimension A4R-CHNL (t_ai_asstacttype 45503), entry extension field A4R-CONTRACT
-- (t_fah_acctextendfield 45504) and the common assistant A4R-COM1 of account table 45505 (entry
-- 45506).
delete from t_fah_databasesystem where fid = 45001;
delete from t_fah_ck_reg_dim where fschemeid = 45001;
delete from t_bas_flex_property where fid in (45501, 45502, 45507, 45508);
delete from t_ai_asstacttype where fid = 45503;
delete from t_fah_acctextendfield where fid = 45504;
delete from t_bd_acctcomassist where fid = 45505;
delete from t_bd_accounttable where fid = 45505;

insert into t_fah_databasesystem (fid, fnumber, fname, fdbroutekey, fdbtype, fregseq, fenable, fenableujsync)
values (45001, 'A4R-DB', 'Journal database', 'fi', 'ksql', 45, '1', '0');

insert into t_bas_flex_property (fid, fnumber, fname, fflexid, fflexfield, fvaluetype, fvaluesource, fdatamaxlen)
values (45501, 'A4R-CUST', 'Customer', '2', 'f0004501', '1', 'bd_customer', 0);
insert into t_bas_flex_property (fid, fnumber, fname, fflexid, fflexfield, fvaluetype, fvaluesource, fdatamaxlen)
values (45502, 'A4R-DESC', 'Remark', '1', 'f0004502', '3', ' ', 100);
insert into t_bas_flex_property (fid, fnumber, fname, fflexid, fflexfield, fvaluetype, fvaluesource, fdatamaxlen)
values (45507, 'A4R-DEPT', 'Department', '2', 'f0004507', '1', 'bos_adminorg', 0);
insert into t_bas_flex_property (fid, fnumber, fname, fflexid, fflexfield, fvaluetype, fvaluesource, fdatamaxlen)
values (45508, 'A4R-VDESC', 'Voucher remark', '101', 'f0004508', '3', ' ', 80);
insert into t_ai_asstacttype (fid, fnumber, fname, fflexfiled, fdatatype) values (45503, 'A4R-CHNL', 'Channel', 'f45503', '3');
insert into t_fah_acctextendfield (fid, fnumber, fname) values (45504, 'A4R-CONTRACT', 'Contract no');
insert into t_bd_accounttable (fid, fnumber, fname) values (45505, 'A4R-TAB', 'Registration accounts');
insert into t_bd_acctcomassist (fentryid, fid, fseq, fcomassistnumber, fcomassistname, fvaluesourcetype)
values (45506, 45505, 1, 'A4R-COM1', 'Project', '3');

insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimalias, fsrcdimnumber, fsrcdimname, fdimdatatype, fregseq, fgrpregseq, frefbaseprop)
values (45511, 45001, '1', 45507, 'f0004507', 'A4R-DEPT', 'Department', '7', 4500, 1, 'bos_adminorg');
