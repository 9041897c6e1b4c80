/*
 * Builds the metadata of a new table from a template table's metadata, adding the builder's own
 * fields; the template itself is left unchanged.
 */
package kd.fi.v2.fah.drivers.ddlbuilder;

import kd.fi.v2.fah.tools.models.table.DDLTableInfo;

/**
 * 表DDL元数据构建器: builds the table metadata of a new table from a template table's metadata.
 *
 * @param <T> the table metadata type
 */
public interface IFahDatabaseDDLMetaBuilder<T extends DDLTableInfo> {

    /**
     * The template's metadata merged with the builder's fields; the template itself is not
     * changed.
     */
    T buildDDLMetaInfo(T templateTableMeta);
}
