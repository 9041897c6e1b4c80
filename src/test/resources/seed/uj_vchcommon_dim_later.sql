-- Load after uj_vchcommon_dim.sql once its group is registered: account table 96702 (book 96722 of org
-- 96402) has one common assistant item, 96713, registered later as fdim903; CDC group 96802 holds a line of it.
insert into t_bd_accounttable (fid, fnumber, fname) values (96702, 'AT96702', 'Account table 2');
insert into t_bd_acctcomassist (fentryid, fid, fseq, fcomassistnumber, fcomassistname, fvaluesourcetype, fvaluesource)
values (96713, 96702, 1, 'CA96713', 'Project', '1', 'bd_project');
insert into t_bd_accountbooks (fid, fnumber, fname, forgid, fbookstypeid, faccounttableid, fenable)
values (96722, 'BK96722', 'Book 2', 96402, 96431, 96702, '1');
alter table t_fah_dimgrp_vchcommon add column if not exists fdim903 bigint default 0;
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimalias, fsrcdimnumber, fsrcdimname,
    fdimdatatype, fregseq, fgrpregseq, fisenabled)
values (96903, 96001, '0', 96713, 'CA96713', 'CA96713', 'Project', '7', 903, 3, '1');
insert into t_fah_cdc_grptask (fid, fschemeid, fcdctype, fstatus, fchildprocessstatus, fdatachangetype)
values (96802, 96001, '9', '4', '0', '0');
insert into t_fah_uj_main (fentryid, fid, forgid, fbooktypeid, fcomassist1id, fcomassist2id, fcdctaskid, fdeleted_flag_ck)
values (96315, 96302, 96402, 96431, 96965, 0, 96802, '0');
