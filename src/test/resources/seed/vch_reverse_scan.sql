-- Mapping records and the voucher templates that refer to them (ids 7085xx-7088xx).
-- Records: base data mapping 708801, assistant dimension mapping 708802, account type mapping
-- 708803 (account table 708601); each stored with the factor form bd_currency, and 708801 and
-- 708803 also with the assistant data group 708701.
-- Templates: 708501 (account table 708601) refers to all three records; 708502 (708602) refers to
-- 708803 by account and to 708801 as supplementary cash flow mapping; 708503 (708601) names
-- 708803 with a fixed account source; 708504 has no template XML.
delete from t_bd_accounttable where fid in (708601, 708602);
delete from t_bas_assistantdatagroup where fid in (708701, 708702);
delete from t_ai_basedatamapping where fid = 708801;
delete from t_ai_asstdimmaptype where fid = 708802;
delete from t_ai_accountmaptype_tab where fid = 708803;
delete from t_ai_accountmaptype where fid = 708803;
delete from t_ai_vchtemplate where fid between 708501 and 708509;

insert into t_bd_accounttable (fid, fnumber, fname) values (708601, 'AT-708601', 'Table A'), (708602, 'AT-708602', 'Table B');
insert into t_bas_assistantdatagroup (fid, fnumber, fname) values (708701, 'AG-708701', '客户分类'), (708702, 'AG-708702', '地区');

insert into t_ai_basedatamapping (fid, fnumber, ffactorvalue_base, ffactorvalue_asst) values (708801, 'BM-708801', 'bd_currency', '708701');
insert into t_ai_asstdimmaptype (fid, fnumber, ffactorvalue_basedata, ffactorvalue_asstdata) values (708802, 'AM-708802', 'bd_currency', '');
insert into t_ai_accountmaptype (fid, fnumber, ffactorvalue_basedata, ffactorvalue_asstdata) values (708803, 'TM-708803', 'bd_currency', '708701');
insert into t_ai_accountmaptype_tab (fpkid, fid, fbasedataid) values (708811, 708803, 708601);

insert into t_ai_vchtemplate (fid, fnumber, fname, faccttableid, fxmllang, fxml) values
    (708501, 'VT-708501', 'Sales', 708601, '{}',
     '<VCHTemplate><VchTplBizGroup><VchTplEntry><AcctsSet sourcetype="mapping" mappingid="708803"/>'
     || '<NewCashflow><CashFlowCondit><Cashflow sourcetype="Mapping" fieldmappingid="708801"/></CashFlowCondit></NewCashflow>'
     || '<Asst><ItemClassMap asstdimmapid="708802"/></Asst></VchTplEntry></VchTplBizGroup></VCHTemplate>'),
    (708502, 'VT-708502', 'Purchases', 708602, '{}',
     '<VCHTemplate><VchTplBizGroup><VchTplEntry><AcctsSet sourcetype="mapping" mappingid="708803"/>'
     || '<NewCashflow><CashFlowCondit><Cashflow sourcetype="mapping" supmappingid="708801"/></CashFlowCondit></NewCashflow>'
     || '</VchTplEntry></VchTplBizGroup></VCHTemplate>'),
    (708503, 'VT-708503', 'Fixed', 708601, '{}',
     '<VCHTemplate><VchTplBizGroup><VchTplEntry><AcctsSet sourcetype="fixed" mappingid="708803"/></VchTplEntry></VchTplBizGroup></VCHTemplate>'),
    (708504, 'VT-708504', 'Empty', 708601, '{}', null);
