-- Job "push vouchers to the general ledger", after vch_merge.sql: the revenue line of bill 96104's
-- XLA entry credits 60 against a receivable of 70, so its voucher 96304 is unbalanced.
update t_fah_ae_lines set fori_credit = 60, flocal_credit = 60 where fentryid = 96342;
