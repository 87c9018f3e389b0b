/*
 * Stand-in for the host platform's cache of entity metadata: the types of the entities that have
 * metadata (a file or metadata registered at run time). The stand-in's metadata id is the "id" of
 * the metadata, else the entity number.
 */
package kd.bos.entity;

import host.Meta;

public class EntityMetadataCache {
    /** The entity type, or null when the entity has no metadata. */
    public static MainEntityType getDataEntityType(String number) {
        return Meta.form(number) == null ? null : Meta.entityType(Meta.entityOf(number));
    }

    public static MainEntityType getDataEntityTypeById(String entityId) {
        String number = Meta.numberOfId(entityId);
        return getDataEntityType(number == null ? entityId : number);
    }
}
