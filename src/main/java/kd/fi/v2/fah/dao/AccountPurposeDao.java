/*
 * Reads the enabled accounting purposes, one row per account book entry, with the book's
 * accounting org; purposes with no account book entry are left out.
 */
package kd.fi.v2.fah.dao;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.dto.AcctPurposeDTO;

/**
 * 核算目的DAO
 */
public class AccountPurposeDao {

    /**
     * One shared instance serves every caller; the class keeps no per-call state, so the instance
     * can be reused freely.
     */
    private static final AccountPurposeDao instance = new AccountPurposeDao();

    public static AccountPurposeDao getInstance() {
        return instance;
    }

    /**
     * 已启用核算目的的核算账簿分录, 每个分录一条; 核算组织取账簿的核算组织
     */
    public List<AcctPurposeDTO> getAccountPurpose() {
        List<AcctPurposeDTO> result = new ArrayList<>(16);
        // The account book entry is flattened into the row. A purpose with three entries therefore
        // gives three rows that repeat id, number and name. Only enabled purposes are read,
        // ordered by purpose id.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(AccountPurposeDao.class.getName(), "fah_evt_accountpurpose",
                "id,number,name,entryentity.id entryid,entryentity.seq seq,entryentity.accountbook.id accountbook,entryentity.accountbook.org.id accountorg",
                new QFilter[]{new QFilter("enable", "=", true)}, "id")) {
            for (Row row : dataSet) {
                // 没有核算账簿分录的核算目的不参与匹配
                if (row.getLong("entryid") == null || row.getLong("accountbook") == null) {
                    continue;
                }
                AcctPurposeDTO dto = new AcctPurposeDTO();
                dto.setId(row.getLong("id"));
                dto.setNumber(row.getString("number"));
                dto.setName(row.getString("name"));
                dto.setEntryId(row.getLong("entryid"));
                dto.setSeq(row.getInteger("seq"));
                dto.setAccountBookId(row.getLong("accountbook"));
                // The accounting org is copied without a null check, unlike the entry and book
                // ids, so a book without an org still yields a DTO.
                dto.setAccountOrgId(row.getLong("accountorg"));
                result.add(dto);
            }
        }
        // Empty list, not null, when no enabled purpose has a usable entry.
        return result;
    }
}
