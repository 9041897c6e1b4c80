-- Job "migrate business dimension groups", target environment: line types LT_MIG_1 and LT_MIG_2,
-- dimensions BD_CUST and BD_CHAN and org ORG_BD1 under other ids; no LT_MIG_3, no groups yet.
delete from t_fah_bgtask_log where ftaskid = 12700;
delete from t_fah_valmap_type_org;
delete from t_fah_biz_dimgroup;
delete from t_fah_dimgrp_type_en;
delete from t_fah_dimgrp_type_evtlnk;
delete from t_fah_dimgrp_type;
delete from t_fah_evt_linetype where fid in (12791, 12792);
delete from t_ai_asstacttype where fid in (12793, 12794);
delete from t_org_org where fid = 12795;

insert into t_fah_evt_linetype (fid, fnumber, fname) values (12791, 'LT_MIG_1', 'Receivable'), (12792, 'LT_MIG_2', 'Payable');
insert into t_ai_asstacttype (fid, fnumber, fname, fdatatype, fvaluesource, findex) values (12793, 'BD_CUST', 'Customer', '1', 'bd_customer', 1);
insert into t_ai_asstacttype (fid, fnumber, fname, fdatatype, fvaluesource, findex) values (12794, 'BD_CHAN', 'Channel', '0', ' ', 2);
insert into t_org_org (fid, fnumber, fname) values (12795, 'ORG_BD1', 'Sales org');
