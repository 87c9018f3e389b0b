/* Stand-in for the host platform's ORM helper: the type that describes a plain Java class. */
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.PojoType;

public class OrmUtils {
    public static IDataEntityType getDataEntityType(Class<?> type) {
        return new PojoType(type);
    }
}
