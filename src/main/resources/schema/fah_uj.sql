-- Universal journal (UJ) side: the registered database systems, the registered dimensions
-- (t_fah_ck_reg_dim), the journal table t_fah_uj_main, and the dimension-group tables its rows point
-- to. Each registered dimension adds a column fdim<register seq> to its dimension-group table (the
-- registration widens the tables). t_gl_assist / t_gl_desc_assist are the general ledger's flex
-- groups of account-assistant and descriptive dimensions: fvalue holds {dimension type number: value}
-- as JSON.
create table if not exists t_fah_databasesystem (
    fid bigint not null primary key,
    fnumber varchar(30) default '',
    fname varchar(50) default '',
    fstatus varchar(1) default ' ',
    fcreatorid bigint default 0,
    fmodifierid bigint default 0,
    fenable varchar(1) default '1',
    fcreatetime timestamp,
    fmodifytime timestamp,
    fmasterid bigint,
    fdbip varchar(50) default ' ',
    fdbport varchar(50) default ' ',
    fdbroutekey varchar(50) default ' ',
    fregseq int default 1,
    fdbtype varchar(10) default 'ksql',
    fisexternalsystem varchar(1) default '0',
    fenableujsync varchar(1) default '0',
    finitsyncdatastatus varchar(1) default '0'
);

create table if not exists t_fah_ck_reg_dim (
    fid bigint not null primary key,
    fschemeid bigint default 0,
    fdimcategory varchar(1) default '0',
    fsrcdimid bigint default 0,
    fsrcdimalias varchar(100) default ' ',
    fsrcdimnumber varchar(100) default ' ',
    fsrcdimname varchar(255) default ' ',
    fdimdatatype varchar(2) default '0',
    ffieldlength int default 0,
    fregseq int default 0,
    fgrpregseq int default 0,
    fisenabled varchar(1) default '1',
    frefbaseprop varchar(100) default ' ',
    frefassitprop bigint default 0,
    fcreatetime timestamp
);

create table if not exists t_fah_uj_main (
    fentryid bigint not null primary key,
    fid bigint default 0,
    fbooktypeid bigint default 0,
    fbookid bigint default 0,
    forgid bigint default 0,
    fperiodid bigint default 0,
    ftypeid bigint default 0,
    fdescription_hdr varchar(255) default ' ',
    fbizdate timestamp,
    fbookeddate timestamp,
    fsrc_systype bigint default 0,
    fsrc_sysid bigint default 0,
    fsrc_billtype varchar(36) default ' ',
    fsrc_billid bigint default 0,
    fsrc_billno varchar(80) default ' ',
    fattachments int default 0,
    floc_debitamt decimal(23,10) default 0.0,
    floc_creditamt decimal(23,10) default 0.0,
    floc_currencyid bigint default 0,
    fsrceventid bigint default 0,
    facctruleid bigint default 0,
    facctruleversion int default 0,
    facctpurposeid bigint default 0,
    facctpurposeversion int default 0,
    fcreatorid bigint default 0,
    fcreatetime timestamp,
    frequestid bigint default 0,
    frelateid bigint default 0,
    freversestatus varchar(1) default '0',
    fmergeruleid bigint default 0,
    fvoucherstatus varchar(1) default '0',
    fnumber varchar(80) default ' ',
    fseq int default 0,
    faccountid bigint default 0,
    fcurrencyid bigint default 0,
    fmeasureunitid bigint default 0,
    fassgrpid bigint default 0,
    fori_debit decimal(23,10) default 0.0,
    fori_credit decimal(23,10) default 0.0,
    flocal_debit decimal(23,10) default 0.0,
    flocal_credit decimal(23,10) default 0.0,
    flocal_exchangerate decimal(23,10) default 0.0,
    fquantity decimal(23,10) default 0.0,
    fprice decimal(23,10) default 0.0,
    fdescription varchar(255) default ' ',
    fmaincf_itemid bigint default 0,
    fmaincf_amount decimal(23,10) default 0.0,
    fsupcf_itemid bigint default 0,
    fsupcf_amount decimal(23,10) default 0.0,
    fexpire_date timestamp,
    fbusinessnum varchar(80) default ' ',
    fsrc_eventlineid bigint default 0,
    fsourceentry varchar(36) default ' ',
    fsrc_billentryid bigint default 0,
    fmaincf_assgrpid bigint default 0,
    flinetypeid bigint default 0,
    fentrydc varchar(2) default '1',
    fneedmerge varchar(1) default '0',
    famountreverse varchar(1) default '0',
    fcomassist1id bigint default 0,
    fcomassist2id bigint default 0,
    fevt_number varchar(30) default ' ',
    fevt_orgid bigint default 0,
    fevtclassid bigint default 0,
    fevttypeid bigint default 0,
    fruleid bigint default 0,
    fruleversion int default 0,
    fdispatchid bigint default 0,
    fdispatchversion int default 0,
    fevtlinecnt int default 0,
    fevt_createtime timestamp,
    fevt_modifytime timestamp,
    fevt_creatorid bigint default 0,
    fevt_modifierid bigint default 0,
    fevt_srclineruleid bigint default 0,
    fevt_dimgrpvalid bigint default 0,
    fgl_header_id bigint default 0,
    fgl_line_id bigint default 0,
    fgl_number varchar(80) default ' ',
    fcdctaskid bigint default 0,
    fdatachangetype varchar(1) default '0',
    fdeleted_flag_ck varchar(1) default '0'
);

-- opening balances of the journal (t_fah_uj_init), copied into t_fah_uj_main when the opening is ended
-- (fdeleted_flag_ck '1' marks the rows copied)
create table if not exists t_fah_uj_init (
    fid bigint not null primary key,
    fbegindebit_ori decimal(23,10) default 0.0,
    fbegindebit_local decimal(23,10) default 0.0,
    fbegincredit_ori decimal(23,10) default 0.0,
    fbegincredit_local decimal(23,10) default 0.0,
    flocal_exchangerate decimal(23,10) default 0.0,
    facctpurposeid bigint default 0,
    forgid bigint default 0,
    fbooktypeid bigint default 0,
    ftypeid bigint default 0,
    fbookeddate timestamp,
    fbizdate timestamp,
    faccountid bigint default 0,
    fcurrencyid bigint default 0,
    floc_currencyid bigint default 0,
    fevtclassid bigint default 0,
    fevttypeid bigint default 0,
    flinetypeid bigint default 0,
    fsrc_billtype varchar(36) default ' ',
    fsrc_billno varchar(80) default ' ',
    fdescription_line varchar(255) default ' ',
    fdescription_header varchar(255) default ' ',
    fexpire_date timestamp,
    fbusinessnum varchar(80) default ' ',
    fmeasureunitid bigint default 0,
    fquantity decimal(23,10) default 0.0,
    fprice decimal(23,10) default 0.0,
    fmaincf_itemid bigint default 0,
    fmaincf_amount decimal(23,10) default 0.0,
    fsupcf_itemid bigint default 0,
    fsupcf_amount decimal(23,10) default 0.0,
    fassgrpid bigint default 0,
    fmaincf_assgrpid bigint default 0,
    fdimgrpvalid bigint default 0,
    fcomassist1id bigint default 0,
    fcomassist2id bigint default 0,
    fdeleted_flag_ck varchar(1) default '0'
);

create table if not exists t_fah_dimgrp_vchcommon (
    fid bigint default 0,
    fid1 bigint default 0,
    fid2 bigint default 0,
    fdeleted_flag_ck varchar(1) default '0'
);

create table if not exists t_fah_dimgrp_flex (
    fid bigint not null primary key,
    fuseddimcnt int default 0,
    fdeleted_flag_ck varchar(1) default '0'
);

create table if not exists t_fah_dimgrp_flex_init (
    fid bigint not null primary key,
    fuseddimcnt int default 0,
    fdeleted_flag_ck varchar(1) default '0'
);

create table if not exists t_fah_dimgrp_biz (
    fid bigint not null primary key,
    fdimgrptypeid bigint default 0,
    fuseddimcnt int default 0,
    fdeleted_flag_ck varchar(1) default '0'
);

create table if not exists t_fah_dimgrp_biz_init (
    fid bigint not null primary key,
    fdimgrptypeid bigint default 0,
    fuseddimcnt int default 0,
    fdeleted_flag_ck varchar(1) default '0'
);

create table if not exists t_gl_assist (
    fid bigint not null primary key,
    fvalue varchar(2000) default ' '
);

create table if not exists t_gl_desc_assist (
    fid bigint not null primary key,
    fvalue varchar(2000) default ' '
);
