-- Job "export flex data and templates": mapping A4X-MAP (43001, org A4X-ORG1 = 43100, structure
-- A4X-STRUC = 43010) maps a currency (base data bd_currency, input) and a grade of value set A4X-VS (43300,
-- input) to an account text (output); two mapping lines of org 43100, the second valid from
-- 2024-01-01 to 2024-12-31. Value set A4X-VS (structure 43310 with a text field "level") holds G1
-- and G2. Registered dimensions of the default journal scheme (10000001): an accounting dimension
-- (t_bas_flex_property 43501), a business dimension (t_ai_asstacttype 43502) and an entry
-- extension field (t_fah_acctextendfield 43503).
delete from t_fah_flex_mapval where fmaptypeid = 43001;
delete from t_fah_flex_struc where fid in (43010, 43310);
delete from t_fah_valmap_struc where fid = 43010;
delete from t_fah_valmap_type where fid = 43001;
delete from t_fah_flex_valueset where fvaluesettypeid = 43300;
delete from t_fah_valueset_type where fid = 43300;
delete from t_fah_valueset_struc where fid = 43310;
delete from t_org_org where fid = 43100;
delete from t_bd_currency where fid in (43101, 43102);
delete from t_fah_ck_reg_dim where fid in (43511, 43512, 43513);
delete from t_bas_flex_property where fid = 43501;
delete from t_ai_asstacttype where fid = 43502;
delete from t_fah_acctextendfield where fid = 43503;

insert into t_org_org (fid, fnumber, fname) values (43100, 'A4X-ORG1', 'Export org');
insert into t_bd_currency (fid, fnumber, fname) values (43101, 'A4X-C1', 'Currency one');
insert into t_bd_currency (fid, fnumber, fname) values (43102, 'A4X-C2', 'Currency two');

insert into t_fah_valueset_struc (fid, fnumber, fname) values (43310, 'A4X-VSS', 'Grade structure');
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, fflexfieldnum, ffieldusagetype)
values (43311, 43310, 0, 'level', 'Level', '0', 'fflexfield1', 0);
insert into t_fah_valueset_type (fid, fnumber, fname, fstrucid, fenable) values (43300, 'A4X-VS', 'Grades', 43310, '1');
insert into t_fah_flex_valueset (fid, fvaluesettypeid, fnumber, fname, fenable, feffectdate, fexpiredate, fflexfield1)
values (43301, 43300, 'G1', 'Grade one', '1', '1900-01-01', '2999-12-31', 'L1');
insert into t_fah_flex_valueset (fid, fvaluesettypeid, fnumber, fname, fenable, feffectdate, fexpiredate, fflexfield1)
values (43302, 43300, 'G2', 'Grade two', '1', '2024-01-01', '2999-12-31', 'L2');

insert into t_fah_valmap_struc (fid, fnumber, fname, fenable, foutentityfield) values (43010, 'A4X-STRUC', 'Export structure', '1', '0');
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (43011, 43010, 0, 'cur', 'Currency', '7', 'bd_currency', 0, 'fflexfield1', 1);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (43012, 43010, 1, 'grade', 'Grade', '11', 'A4X-VS', 43300, 'fflexfield2', 1);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (43013, 43010, 0, 'acct', 'Account', '0', ' ', 0, 'fflexfield3', 0);
insert into t_fah_valmap_type (fid, fnumber, fname, forgid, fstrucid, fenable, fstatus)
values (43001, 'A4X-MAP', 'Export mapping', 43100, 43010, '1', 'C');

insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, feffectdate, fexpiredate, fflexfield1, fflexfield2)
values (43021, 43001, 1, '1', 43100, 43100, '1900-01-01', '2999-12-31', '43101', 'G1');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, feffectdate, fexpiredate, fflexfield3)
values (43022, 43001, 1, '0', 43100, 43100, '1900-01-01', '2999-12-31', '6001');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, feffectdate, fexpiredate, fflexfield1, fflexfield2)
values (43023, 43001, 2, '1', 43100, 43100, '2024-01-01', '2024-12-31', '43102', 'G2');
insert into t_fah_flex_mapval (fid, fmaptypeid, fserialnumber, fmapvaluetype, fownorgid, fgroupid, feffectdate, fexpiredate, fflexfield3)
values (43024, 43001, 2, '0', 43100, 43100, '2024-01-01', '2024-12-31', '6002');

insert into t_bas_flex_property (fid, fnumber, fname, fflexfield, fvaluetype) values (43501, 'A4X-DIM1', 'Customer dim', 'f0001', '1');
insert into t_ai_asstacttype (fid, fnumber, fname) values (43502, 'A4X-DIM2', 'Channel');
insert into t_fah_acctextendfield (fid, fnumber, fname) values (43503, 'A4X-DIM5', 'Contract no');
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fregseq, fgrpregseq)
values (43511, 10000001, '1', 43501, 'A4X-DIM1', 'Customer dim', 43511, 1);
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fregseq, fgrpregseq)
values (43512, 10000001, '2', 43502, 'A4X-DIM2', 'Channel', 43512, 1);
insert into t_fah_ck_reg_dim (fid, fschemeid, fdimcategory, fsrcdimid, fsrcdimnumber, fsrcdimname, fregseq, fgrpregseq)
values (43513, 10000001, '5', 43503, 'A4X-DIM5', 'Contract no', 43513, 1);
