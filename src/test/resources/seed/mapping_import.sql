-- Job "import mapping values from Excel": mapping A4-MAP (41001, created by org A4-ORG1 = 41100,
-- usable by 41100 and 41101) on structure A4-STRUC (41010) maps a customer text (input, column 1)
-- and a grade of value set A4-VS (41300, input, column 2) to an account text (output, column 3);
-- a key-account flag (Bool, input, column 4) may stay empty.
-- The value set holds G1 and G2 (valid), G8 (disabled).
delete from t_fah_flex_mapval where fmaptypeid = 41001;
delete from t_fah_flex_struc where fid = 41010;
delete from t_fah_valmap_struc where fid = 41010;
delete from t_fah_valmap_type_org where fmaptypeid = 41001;
delete from t_fah_valmap_type where fid = 41001;
delete from t_fah_flex_valueset where fvaluesettypeid = 41300;
delete from t_fah_valueset_type where fid = 41300;
delete from t_org_org where fid in (41100, 41101);

insert into t_org_org (fid, fnumber, fname) values (41100, 'A4-ORG1', 'Mapping head office');
insert into t_org_org (fid, fnumber, fname) values (41101, 'A4-ORG2', 'Mapping branch');

insert into t_fah_valueset_type (fid, fnumber, fname, fstrucid, fenable) values (41300, 'A4-VS', 'Customer grade', 0, '1');
insert into t_fah_flex_valueset (fid, fvaluesettypeid, fnumber, fname, fenable, feffectdate, fexpiredate)
values (41301, 41300, 'G1', 'Grade one', '1', '1900-01-01', '2999-12-31');
insert into t_fah_flex_valueset (fid, fvaluesettypeid, fnumber, fname, fenable, feffectdate, fexpiredate)
values (41302, 41300, 'G2', 'Grade two', '1', '1900-01-01', '2999-12-31');
insert into t_fah_flex_valueset (fid, fvaluesettypeid, fnumber, fname, fenable, feffectdate, fexpiredate)
values (41303, 41300, 'G8', 'Grade eight', '0', '1900-01-01', '2999-12-31');

insert into t_fah_valmap_type (fid, fnumber, fname, forgid, fstrucid, fenable, fstatus)
values (41001, 'A4-MAP', 'Customer to account', 41100, 41010, '1', 'C');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, fiscustom) values (41002, 41001, 41100, '0');
insert into t_fah_valmap_type_org (fid, fmaptypeid, fownorgid, fiscustom) values (41003, 41001, 41101, '0');

insert into t_fah_valmap_struc (fid, fnumber, fname, fenable, foutentityfield) values (41010, 'A4-STRUC', 'Customer structure', '1', '0');
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (41011, 41010, 0, 'cust', 'Customer', '0', ' ', 0, 'fflexfield1', 1);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (41012, 41010, 1, 'grade', 'Grade', '11', 'A4-VS', 41300, 'fflexfield2', 1);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (41013, 41010, 0, 'acct', 'Account', '0', ' ', 0, 'fflexfield3', 0);
insert into t_fah_flex_struc (fentryid, fid, fseq, fattnum, fattname, fattdatatype, frefentity, freftypeid, fflexfieldnum, ffieldusagetype)
values (41014, 41010, 2, 'vip', 'Key account', '6', ' ', 0, 'fflexfield4', 1);
