/* Stand-in for the host platform's metadata service: entity types from the registry (host.Meta). */
package kd.bos.servicehelper;

import host.Meta;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String number) {
        return Meta.entityType(Meta.entityOf(number));
    }
}
