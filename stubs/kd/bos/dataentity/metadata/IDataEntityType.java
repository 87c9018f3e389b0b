/* Stand-in for the host platform's entity type interface: only the members the code calls. */
package kd.bos.dataentity.metadata;

import java.util.Map;

public interface IDataEntityType extends IMetadata {
    Map<String, IDataEntityProperty> getProperties();
}
