/*
 * The fields that can be asked for when querying the subledger entries of upstream bills, each with
 * its table (entry header or entry line) and database column.
 */
package kd.fi.v2.fah.dto.upstream.xla;

/**
 * 查询上游单据子分类账分录时可选的字段: 所在表(分录头或分录行)和数据库字段
 */
public enum QueryUpSteamXlaFieldEnum {
    /**
     * The six Header_ constants read from t_fah_ae_headers and the thirteen Line_ constants read
     * from t_fah_ae_lines.
     */
    Header_Id("t_fah_ae_headers", "fid"),
    Header_BookId("t_fah_ae_headers", "fbookid"),
    Header_OrgId("t_fah_ae_headers", "forgid"),
    Header_SrcBillType("t_fah_ae_headers", "fsrc_billtype"),
    Header_SrcBillId("t_fah_ae_headers", "fsrc_billid"),
    Header_AcctRuleId("t_fah_ae_headers", "facctruleid"),
    Line_EntryId("t_fah_ae_lines", "fentryid"),
    Line_SrcBillEntryId("t_fah_ae_lines", "fsrc_billentryid"),
    Line_LineTypeId("t_fah_ae_lines", "flinetypeid"),
    Line_AccountId("t_fah_ae_lines", "faccountid"),
    Line_AssgrpId("t_fah_ae_lines", "fassgrpid"),
    Line_CurrencyId("t_fah_ae_lines", "fcurrencyid"),
    Line_EntryDC("t_fah_ae_lines", "fentrydc"),
    Line_OriDebit("t_fah_ae_lines", "fori_debit"),
    Line_OriCredit("t_fah_ae_lines", "fori_credit"),
    Line_LocalDebit("t_fah_ae_lines", "flocal_debit"),
    Line_LocalCredit("t_fah_ae_lines", "flocal_credit"),
    Line_MaincfItemId("t_fah_ae_lines", "fmaincf_itemid"),
    Line_SupcfItemId("t_fah_ae_lines", "fsupcf_itemid"),
    /**
     * The lone semicolon ends the constant list; it lets new constants be added after the last
     * comma without editing another line.
     */
    ;

    /**
     * QueryUpStreamXlaResult stores values in the order of the query field array and getValue
     * finds a field by identity, so reordering these constants does not change how a result is
     * read.
     */
    private final String tableName;
    private final String dbField;

    QueryUpSteamXlaFieldEnum(String tableName, String dbField) {
        this.tableName = tableName;
        this.dbField = dbField;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The bare column name alone does not tell which table it comes from; the table name and the
     * column name together locate it.
     */
    public String getDbField() {
        return dbField;
    }
}
