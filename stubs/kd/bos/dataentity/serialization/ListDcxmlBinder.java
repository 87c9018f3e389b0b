/* Stand-in for the host platform's binder of the ORM types a serializer may meet. */
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder {
    private final boolean onlyDbProperty;
    private final List<IDataEntityType> types;

    public ListDcxmlBinder(boolean onlyDbProperty, List<IDataEntityType> types) {
        this.onlyDbProperty = onlyDbProperty;
        this.types = types;
    }
}
