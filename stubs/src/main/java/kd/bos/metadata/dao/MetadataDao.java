/*
 * Stand-in for the host platform's design-metadata store. A form's metadata is the entity
 * definition of the ORM stand-in (metadata/<number>.json); its id is its number.
 */
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {

    private MetadataDao() {
    }

    /** The metadata id of the form with this number, or null when there is no such form. */
    public static String getIdByNumber(String number, MetaCategory category) {
        if (number == null || !EntityMetadataCache.exists(number)) {
            return null;
        }
        return number;
    }

    /** The runtime metadata of the form with this id, or null when there is no such form. */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        if (id == null || !EntityMetadataCache.exists(id)) {
            return null;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(id);
        FormMetadata meta = new FormMetadata();
        meta.setName(type.getDisplayName());
        return meta;
    }
}
