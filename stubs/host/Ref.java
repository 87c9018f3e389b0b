/* Host stand-in runtime: a reference to a stored row, loaded from the store when first read. */
package host;

import kd.bos.dataentity.entity.DynamicObject;

public final class Ref implements java.io.Serializable {
    final String entity;
    final Object id;

    public Ref(String entity, Object id) {
        this.entity = entity;
        this.id = id instanceof DynamicObject ? ((DynamicObject) id).getPkValue() : id;
    }

    public Object load() {
        if (entity == null) {
            DynamicObject o = new DynamicObject(null);
            o.set("id", id);
            return o;
        }
        return Store.load(entity, id);
    }
}
