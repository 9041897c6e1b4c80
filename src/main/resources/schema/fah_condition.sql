-- Condition settings (fah_condition_setting: head t_fah_mulconditions, condition rows
-- t_fah_mulcondition_en, target fields t_fah_mulcondition_out), the value settings their branches
-- lead to (fah_dyn_extfld_val: t_fah_dynextfld_valset and its mapping rows), the page fields such a
-- value setting is made for (fah_dyn_extfld: one row per page field, with the same id in every
-- database; a value setting names its page field by that id in fdynextfldcfgid) and the reference
-- fields a condition may compare (fah_dvf_ref_expr).
create table if not exists t_fah_mulconditions (
    fid bigint not null primary key,
    fnumber varchar(100),
    fname varchar(255),
    fdescription varchar(500),
    fenable varchar(1) default '1',
    fstatus varchar(1) default 'A',
    fsrcbilltype varchar(100),
    fsrcbillentry varchar(100),
    fusage varchar(10),
    fnocondition varchar(1) default '0',
    fheadvaluesetting bigint default 0,
    fbillfieldoptions varchar(2000),
    ftargetfieldoptions varchar(2000),
    fcfgjson varchar(1000000),
    fcreatorid bigint default 0,
    fmodifierid bigint default 0
);

create table if not exists t_fah_mulcondition_en (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fnode varchar(100),
    flongnumber varchar(255),
    ffield varchar(255),
    foperator varchar(10),
    fvalue varchar(4000),
    foprvaluetype varchar(10),
    fresultdvfcfgid bigint default 0,
    fnextnode varchar(100),
    fentrytype varchar(1) default '0',
    fconditionnote varchar(500)
);

create table if not exists t_fah_mulcondition_out (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    foutputtargetentity varchar(100),
    foutputtargetfield varchar(100),
    fasstacttypeid bigint default 0
);

create table if not exists t_fah_dynextfld_valset (
    fid bigint not null primary key,
    fruleid bigint default 0,
    fbranchid bigint default 0,
    fisasstact varchar(1) default '0',
    fisextendfield varchar(1) default '0',
    fismultibranch varchar(1) default '0',
    fgetvaluetype varchar(10),
    foutputdatatype varchar(10),
    ftextvalue varchar(2000),
    fexpressionvalue varchar(4000),
    fconstantvalue varchar(4000),
    fbilltype varchar(100),
    ffilterrule varchar(255),
    fgroupseq int default 0,
    fbaseprop varchar(100),
    fassistprop bigint default 0,
    frefpropvalue bigint default 0,
    fasstactid bigint default 0,
    fasstactname varchar(255),
    fcomassistgrpid bigint default 0,
    fextendfieldnumber varchar(100),
    fmappingtype varchar(10),
    fmappinggroupid bigint default 0,
    fenablemapfaileddef varchar(1) default '0',
    fmapfaileddefval varchar(255),
    fdynextfldcfgid bigint default 0
);

create table if not exists t_fah_dynextfld_valset_en (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fseq int default 0,
    fgetvaluetype varchar(10),
    foutputdatatype varchar(10),
    ftextvalue varchar(2000),
    fexpressionvalue varchar(4000),
    fconstantvalue varchar(4000),
    fbilltype varchar(100),
    fmappingid bigint default 0,
    ftargetfieldid bigint default 0,
    ftargetfieldseq int default 0,
    fmapinfieldnum varchar(255)
);

create table if not exists t_fah_dyn_extfld (
    fid bigint not null primary key,
    fnumber varchar(100),
    fsourcepage varchar(100),
    fsourcefield varchar(100),
    fenablefunctions varchar(500)
);

merge into t_fah_dyn_extfld (fid, fnumber, fsourcepage, fsourcefield, fenablefunctions) key (fid) values
    (1001, 'account', 'fah_acctrule', 'account', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1002, 'assgrp', 'fah_acctrule', 'assgrp', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1003, 'cashflowitem', 'fah_acctrule', 'cashflowitem', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1004, 'cashflowsupitem', 'fah_acctrule', 'cashflowsupitem', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1005, 'vouchertype', 'fah_acctrule', 'vouchertype', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1006, 'attachment', 'fah_acctrule', 'attachment', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1007, 'fcreator', 'fah_acctrule', 'fcreator', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1008, 'summary', 'fah_acctrule', 'summary', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1009, 'cashflowmainitem_universal', 'fah_acctrule_universal', 'cashflowmainitem_universal', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1010, 'cashflowsupitem_universal', 'fah_acctrule_universal', 'cashflowsupitem_universal', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1011, 'assgrp_cdt', 'fah_condition_setting', 'assgrp_cdt', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1012, 'cashflowitemassgrp_cdt', 'fah_condition_setting', 'cashflowitemassgrp_cdt', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1013, 'valueextract_wb_show', 'fah_condition_setting', 'valueextract_wb_show', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1014, 'entry_condition', 'fah_evt_gen_rule', 'entry_condition', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1015, 'entry_amount', 'fah_evt_gen_rule', 'entry_amount', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]'),
    (1016, 'entry_currency', 'fah_evt_gen_rule', 'entry_currency', '["CONSTANT","BILL_FIELD","EXPRESSION","MAPPING","FILTER_CONDITION"]');

create table if not exists t_fah_dvf_ref_expr (
    fid bigint not null primary key,
    fnumber varchar(100),
    fname varchar(255),
    fsrcbilltype varchar(100),
    fsrcbillentry varchar(100),
    fcustomvalue varchar(2000),
    ffieldtype varchar(10),
    fvaluesource varchar(10),
    fenable varchar(1) default '1',
    fexprdvfcfgid bigint default 0,
    fexpr varchar(2000),
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    fmodifierid bigint default 0,
    fmodifytime timestamp
);
