/* Stand-in for the host platform's entity property interface: only the members the code calls. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
    LocaleString getDisplayName();

    default boolean isDbIgnore() {
        return false;
    }
}
