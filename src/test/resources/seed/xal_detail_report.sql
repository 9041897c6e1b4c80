-- Detail report filter check: three organisations with one account book each. The books of
-- 909401 and 909402 (book type 909421) use account tables 909411 and 909412, which have the same
-- common assistant items (customer, then supplier); the book of 909403 (book type 909422) uses
-- table 909413, which has them in the other order.
delete from t_org_org where fid in (909401, 909402, 909403);
delete from t_bd_accountbooks where fid in (909431, 909432, 909433);
delete from t_bd_accounttable where fid in (909411, 909412, 909413);
delete from t_bd_acctcomassist where fid in (909411, 909412, 909413);

insert into t_org_org (fid, fnumber, fname) values (909401, 'ORG909401', 'Org one');
insert into t_org_org (fid, fnumber, fname) values (909402, 'ORG909402', 'Org two');
insert into t_org_org (fid, fnumber, fname) values (909403, 'ORG909403', 'Org three');

insert into t_bd_accounttable (fid, fnumber, fname) values (909411, 'AT909411', 'Table one');
insert into t_bd_accounttable (fid, fnumber, fname) values (909412, 'AT909412', 'Table two');
insert into t_bd_accounttable (fid, fnumber, fname) values (909413, 'AT909413', 'Table three');
insert into t_bd_acctcomassist (fentryid, fid, fseq, fcomassistnumber, fvaluesourcetype, fvaluesource) values (909441, 909411, 1, 'c1', '1', 'bd_customer');
insert into t_bd_acctcomassist (fentryid, fid, fseq, fcomassistnumber, fvaluesourcetype, fvaluesource) values (909442, 909411, 2, 'c2', '1', 'bd_supplier');
insert into t_bd_acctcomassist (fentryid, fid, fseq, fcomassistnumber, fvaluesourcetype, fvaluesource) values (909443, 909412, 1, 'c1', '1', 'bd_customer');
insert into t_bd_acctcomassist (fentryid, fid, fseq, fcomassistnumber, fvaluesourcetype, fvaluesource) values (909444, 909412, 2, 'c2', '1', 'bd_supplier');
insert into t_bd_acctcomassist (fentryid, fid, fseq, fcomassistnumber, fvaluesourcetype, fvaluesource) values (909445, 909413, 1, 'c1', '1', 'bd_supplier');
insert into t_bd_acctcomassist (fentryid, fid, fseq, fcomassistnumber, fvaluesourcetype, fvaluesource) values (909446, 909413, 2, 'c2', '1', 'bd_customer');

insert into t_bd_accountbooks (fid, fnumber, fname, forgid, fbookstypeid, faccounttableid) values (909431, 'BK909431', 'Book one', 909401, 909421, 909411);
insert into t_bd_accountbooks (fid, fnumber, fname, forgid, fbookstypeid, faccounttableid) values (909432, 'BK909432', 'Book two', 909402, 909421, 909412);
insert into t_bd_accountbooks (fid, fnumber, fname, forgid, fbookstypeid, faccounttableid) values (909433, 'BK909433', 'Book three', 909403, 909422, 909413);
