/*
 * Host stand-in runtime: the one in-memory store behind every query, save and delete helper.
 * Rows are kept per entity number as copies; base-data values are kept as references by id and
 * read back as the referenced row as it stands.
 */
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, LinkedHashMap<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private Store() {
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).matches("-?\\d{1,18}")) {
            return Long.parseLong((String) pk);
        }
        return pk;
    }

    private static LinkedHashMap<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject row = table(entity).get(key(pk));
        return row == null ? null : copy(row, Meta.entityType(entity), null);
    }

    public static synchronized boolean exists(String entity, Object pk) {
        return table(entity).containsKey(key(pk));
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : new ArrayList<>(table(entity).values())) {
            DynamicObject copy = copy(row, Meta.entityType(entity), null);
            if (QFilter.testAll(filters, copy)) {
                result.add(copy);
            }
        }
        QFilter.sort(result, orderBy);
        return result;
    }

    /** Saves the object under its entity number: new rows and entry rows get ids; values merge; dbIgnore fields are not kept. */
    public static synchronized Object save(DynamicObject obj) {
        String entity = obj.getDynamicObjectType().getName();
        assignIds(obj);
        Object k = key(obj.getPkValue());
        DynamicObject stored = copy(obj, Meta.entityType(entity), null);
        stored.values().keySet().removeIf(name -> stored.getDynamicObjectType().getProperty(name) != null && stored.getDynamicObjectType().getProperty(name).isDbIgnore());
        DynamicObject old = table(entity).get(k);
        if (old != null) {
            for (Map.Entry<String, Object> e : stored.values().entrySet()) {
                old.values().put(e.getKey(), e.getValue());
            }
        } else {
            table(entity).put(k, stored);
        }
        return obj.getPkValue();
    }

    private static void assignIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk == null || pk instanceof Number && ((Number) pk).longValue() == 0L) {
            obj.set("id", newId());
        }
        for (Object v : new ArrayList<>(obj.values().values())) {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection coll = (DynamicObjectCollection) v;
                for (int i = 0; i < coll.size(); i++) {
                    assignIds(coll.get(i));
                    if (coll.get(i).getDynamicObjectType().getProperty("seq") != null) {
                        coll.get(i).set("seq", i + 1);
                    }
                }
            }
        }
    }

    public static synchronized boolean delete(String entity, Object pk) {
        return table(entity).remove(key(pk)) != null;
    }

    public static synchronized List<String> entities() {
        return new ArrayList<>(TABLES.keySet());
    }

    /** A copy of a row: collections are copied, base-data values become (or stay) references. */
    static DynamicObject copy(DynamicObject src, DynamicObjectType type, Object parent) {
        DynamicObject dst = new DynamicObject(type);
        dst.setParent(parent);
        for (Map.Entry<String, Object> e : src.values().entrySet()) {
            Object v = e.getValue();
            DynamicProperty p = type.getProperty(e.getKey());
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectType itemType = p != null && p.getItemType() != null ? p.getItemType()
                        : ((DynamicObjectCollection) v).getDynamicObjectType();
                DynamicObjectCollection coll = p != null && "mulbasedata".equals(p.getKind())
                        ? new kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection(itemType, dst) : new DynamicObjectCollection(itemType, dst);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    coll.add(copy(row, itemType, dst));
                }
                v = coll;
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                if (p != null && p.isBasedata() || ref.getDynamicObjectType().getName() != null && exists(ref.getDynamicObjectType().getName(), ref.getPkValue())) {
                    v = new Ref(p != null && p.getRefEntity() != null ? p.getRefEntity() : ref.getDynamicObjectType().getName(), ref.getPkValue());
                } else {
                    v = copy(ref, ref.getDynamicObjectType(), null);
                }
            } else if (v instanceof Ref) {
                v = new Ref(((Ref) v).entity, ((Ref) v).id);
            }
            dst.values().put(e.getKey(), v);
        }
        return dst;
    }
}
