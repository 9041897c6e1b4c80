-- Job "migrate business dimension groups", source environment: BDG_MIG_1 (line type LT_MIG_1,
-- dimensions BD_CUST and BD_CHAN, custom group G1 of org ORG_BD1), BDG_MIG_2
-- (LT_MIG_2, BD_CHAN) and BDG_MIG_3, whose line type LT_MIG_3 the target environment does not have.
-- BDG_MIG_1 requires BD_CUST; its group G1 does not, and disables BD_CHAN.
delete from t_fah_valmap_type_org where fmaptypeid = 12741;
delete from t_fah_biz_dimgroup where fdimgrpid in (12731, 12732, 12733);
delete from t_fah_dimgrp_type_en where fid in (12731, 12732, 12733);
delete from t_fah_dimgrp_type_evtlnk where fid in (12731, 12732, 12733);
delete from t_fah_dimgrp_type where fid in (12731, 12732, 12733);
delete from t_fah_evt_linetype where fid in (12701, 12702, 12703);
delete from t_ai_asstacttype where fid in (12711, 12712);
delete from t_org_org where fid = 12721;

insert into t_fah_evt_linetype (fid, fnumber, fname) values (12701, 'LT_MIG_1', 'Receivable'), (12702, 'LT_MIG_2', 'Payable'), (12703, 'LT_MIG_3', 'Tax');
insert into t_ai_asstacttype (fid, fnumber, fname, fdatatype, fvaluesource, findex) values (12711, 'BD_CUST', 'Customer', '1', 'bd_customer', 1);
insert into t_ai_asstacttype (fid, fnumber, fname, fdatatype, fvaluesource, findex) values (12712, 'BD_CHAN', 'Channel', '0', ' ', 2);
insert into t_org_org (fid, fnumber, fname) values (12721, 'ORG_BD1', 'Sales org');

insert into t_fah_dimgrp_type (fid, fnumber, fname, fstatus, fenable, fmasterid)
values (12731, 'BDG_MIG_1', 'Customer and channel', 'C', '1', 12731),
    (12732, 'BDG_MIG_2', 'Channel', 'C', '1', 12732),
    (12733, 'BDG_MIG_3', 'Tax', 'C', '1', 12733);
insert into t_fah_dimgrp_type_evtlnk (fpkid, fid, fbasedataid) values (12751, 12731, 12701), (12752, 12732, 12702), (12753, 12733, 12703);
insert into t_fah_dimgrp_type_en (fentryid, fid, fseq, fbizdimtypeid, fbizdimtypenum, fisenabled, fisrequired, fcustgrpid, fdiminnerid)
values (12761, 12731, 1, 12711, 'BD_CUST', '1', '1', 0, 12771),
    (12762, 12731, 2, 12712, 'BD_CHAN', '1', '0', 0, 12772),
    (12763, 12731, 1, 12711, 'BD_CUST', '1', '0', 12741, 12771),
    (12764, 12731, 2, 12712, 'BD_CHAN', '0', '0', 12741, 12772),
    (12765, 12732, 1, 12712, 'BD_CHAN', '1', '0', 0, 12773),
    (12766, 12733, 1, 12712, 'BD_CHAN', '1', '0', 0, 12774);
insert into t_fah_biz_dimgroup (fid, fnumber, fname, fseq, fdimgrpid) values (12741, 'G1', 'Sales org group', 1, 12731);
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, fiscustom, ftargetbaseprop) values (12742, 12741, 12721, '0', 'fah_biz_dim_combine');
