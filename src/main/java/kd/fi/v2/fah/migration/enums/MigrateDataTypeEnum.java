/*
 * The kinds of data in a migration zip, each kept in its own folder of the zip; for now only the
 * configuration data in the "data" folder. buildFilePath gives a file's path inside the zip.
 */
package kd.fi.v2.fah.migration.enums;

/**
 * 迁移包中的数据类别, each kept in its own folder of the zip.
 */
public enum MigrateDataTypeEnum {
    /**
     * 迁移的配置数据
     */
    Migrate_Data("data"),
    ;

    private final String folder;

    MigrateDataTypeEnum(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * Path of the file in the zip, e.g. "data/7-T01.xlsx".
     */
    public String buildFilePath(String fileName) {
        return folder + "/" + fileName;
    }
}
