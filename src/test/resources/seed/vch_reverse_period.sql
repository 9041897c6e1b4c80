-- Account books of book type 708021 for the period checks of vouchers (ids 7080xx):
-- 708001 (org 708011) has the current period 708031 open and began in period 708030 (2024-01-01);
-- 708002 (org 708012) and 708003 (org 708013) have no open period and began on 2024-06-01 and
-- 2024-09-01.
delete from t_bd_accountbooks where fid between 708000 and 708009;
delete from t_bd_period where fid between 708030 and 708039;

insert into t_bd_period (fid, fnumber, fbegindate, fenddate) values
    (708030, '202401', '2024-01-01 00:00:00', '2024-01-31 00:00:00'),
    (708031, '202407', '2024-07-01 00:00:00', '2024-07-31 00:00:00'),
    (708032, '202406', '2024-06-01 00:00:00', '2024-06-30 00:00:00'),
    (708033, '202409', '2024-09-01 00:00:00', '2024-09-30 00:00:00');

insert into t_bd_accountbooks (fid, fnumber, forgid, fbookstypeid, fcurperiodid, fstartperiodid) values
    (708001, 'BOOK-708001', 708011, 708021, 708031, 708030),
    (708002, 'BOOK-708002', 708012, 708021, 0, 708032),
    (708003, 'BOOK-708003', 708013, 708021, 0, 708033);
