/*
 * Stand-in for the host platform's form data model: the data entity of a page, its entries with
 * their current rows, and value changes that fire property-changed events unless initialising.
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private final java.util.function.Consumer<PropertyChangedArgs> changed;
    private DynamicObject data;
    private int initLevel;
    private boolean dataChanged;
    private final java.util.Set<String> changedKeys = new java.util.LinkedHashSet<>();
    private final Map<String, Integer> currentRows = new HashMap<>();

    public AbstractFormDataModel(MainEntityType type, java.util.function.Consumer<PropertyChangedArgs> changed) {
        this.type = type;
        this.changed = changed;
        this.data = new DynamicObject(type);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // This stub ignores includeEntry and always returns the same object; on the host platform
        // the flag decides whether entry rows are loaded into the result.
        return data;
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
        currentRows.clear();
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        DynamicObjectType owner = ownerType(key);
        return owner == null ? null : owner.getProperty(key);
    }

    /** The type (main or an entry) that holds the field. */
    private DynamicObjectType ownerType(String key) {
        return findOwner(type, key);
    }

    private static DynamicObjectType findOwner(DynamicObjectType t, String key) {
        if (t.getProperty(key) != null) {
            return t;
        }
        for (IDataEntityProperty p : t.getProperties().values()) {
            DynamicProperty dp = (DynamicProperty) p;
            if (dp.getItemType() != null && !"mulbasedata".equals(dp.getKind())) {
                DynamicObjectType found = findOwner(dp.getItemType(), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row object that holds the field at that row (the main object for a header field). */
    private DynamicObject holder(String key, int row) {
        DynamicObjectType owner = ownerType(key);
        if (row >= 0 && owner == type && "id".equals(key)) {
            // an entry row's own id, not the page's
            for (IDataEntityProperty p : type.getProperties().values()) {
                DynamicProperty dp = (DynamicProperty) p;
                if (dp.getItemType() != null && "entry".equals(dp.getKind())) {
                    owner = dp.getItemType();
                    break;
                }
            }
        }
        if (owner == null || owner == type) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(owner.getName());
        if (row < 0) {
            row = getEntryCurrentRowIndex(owner.getName());
        }
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject h = holder(key, row);
        return h == null ? null : h.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject h = holder(key, row);
        if (h == null) {
            return;
        }
        Object old = h.get(key);
        h.set(key, value);
        Object now = h.get(key);
        if (initLevel > 0) {
            return;
        }
        dataChanged = true;
        changedKeys.add(key);
        int index = row;
        DynamicObjectType owner = ownerType(key);
        if (owner != null && owner != type && row < 0) {
            index = getEntryCurrentRowIndex(owner.getName());
        }
        if (changed != null && !java.util.Objects.equals(old, now)) {
            IDataEntityProperty p = getProperty(key);
            changed.accept(new PropertyChangedArgs(p == null ? new DynamicProperty(key, "value") : p,
                    new ChangeData[]{new ChangeData(Math.max(index, 0), h, old, now)}));
        }
    }

    @Override
    public void initValue(String key, Object value, int row) {
        beginInit();
        setValue(key, value, row);
        endInit();
    }

    @Override
    public void initValue(String key, Object value) {
        initValue(key, value, -1);
    }

    /** Swaps the row with the one above it; the first row stays. */
    @Override
    public void moveEntryRowUp(String key, int row) {
        DynamicObjectCollection rows = getEntryEntity(key);
        if (row > 0 && row < rows.size()) {
            rows.add(row - 1, rows.remove(row));
            dataChanged = true;
        }
    }

    /** Swaps the row with the one below it; the last row stays. */
    @Override
    public void moveEntryRowDown(String key, int row) {
        moveEntryRowUp(key, row + 1);
    }

    /** Adds one row per row of the setter, with its values; fires nothing while initialising. */
    public void batchCreateNewEntryRow(String key, TableValueSetter values) {
        for (int i = 0; i < values.getCount(); i++) {
            int row = createNewEntryRow(key);
            for (String field : values.getFields()) {
                setValue(field, values.getValue(field, i), row);
            }
        }
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    @Override
    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
        if (!changed) {
            changedKeys.clear();
        }
    }

    /** The fields the user changed since the data was last marked unchanged. */
    @Override
    public String getChangeDesc() {
        return dataChanged ? "changed: " + String.join(", ", changedKeys) : "";
    }

    /**
     * In this stub, new data gets only a long id of 0 and false in the header's boolean fields,
     * while the host platform also applies each field's default value and raises the
     * create-new-data events to plug-ins.
     */
    @Override
    public void createNewData() {
        setDataEntity(new DynamicObject(type));
        // A new row's primary key is 0 until it is saved, as the host's long keys are.
        if (type.getProperty("id") != null && "long".equals(type.getProperty("id").getKind())) {
            data.set("id", 0L);
        }
        for (IDataEntityProperty p : type.getProperties().values()) {
            DynamicProperty dp = (DynamicProperty) p;
            if ("boolean".equals(dp.getKind())) {
                data.set(dp.getName(), false);
            }
        }
    }

    public void load(Object pk) {
        DynamicObject row = Store.load(type.getName(), pk);
        if (row != null) {
            setDataEntity(row);
        }
        dataChanged = false;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String key) {
        DynamicObjectType owner = type.findEntryType(key);
        if (owner == null || owner == type || owner.getParent() == type || owner.getParent() == null) {
            return data.getDynamicObjectCollection(key);
        }
        DynamicObjectCollection parents = getEntryEntity(owner.getParent().getName());
        int pr = getEntryCurrentRowIndex(owner.getParent().getName());
        DynamicObject parentRow = pr >= 0 && pr < parents.size() ? parents.get(pr) : null;
        return parentRow == null ? new DynamicObjectCollection(owner, null) : parentRow.getDynamicObjectCollection(key);
    }

    @Override
    public DynamicObject getEntryRowEntity(String key, int row) {
        DynamicObjectCollection rows = getEntryEntity(key);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String key) {
        return getEntryEntity(key).size();
    }

    @Override
    public int createNewEntryRow(String key) {
        DynamicObjectCollection rows = getEntryEntity(key);
        rows.addNew();
        renumber(rows);
        currentRows.put(key, rows.size() - 1);
        dataChanged = true;
        return rows.size() - 1;
    }

    /** Entry rows keep their 1-based position in seq. */
    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getDynamicObjectType().getProperty("seq") != null) {
                rows.get(i).set("seq", i + 1);
            }
        }
    }

    @Override
    public int[] batchCreateNewEntryRow(String key, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(key);
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String key, int row) {
        deleteEntryRows(key, new int[]{row});
    }

    @Override
    public void deleteEntryRows(String key, int[] rows) {
        DynamicObjectCollection coll = getEntryEntity(key);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < coll.size()) {
                coll.remove(sorted[i]);
            }
        }
        renumber(coll);
        currentRows.put(key, coll.isEmpty() ? -1 : 0);
        dataChanged = true;
    }

    @Override
    public void deleteEntryData(String key) {
        getEntryEntity(key).clear();
        currentRows.put(key, -1);
    }

    @Override
    public int getEntryCurrentRowIndex(String key) {
        Integer row = currentRows.get(key);
        if (row == null) {
            return getEntryEntity(key).isEmpty() ? -1 : 0;
        }
        return row;
    }

    @Override
    public void setEntryCurrentRowIndex(String key, int row) {
        currentRows.put(key, row);
    }

    /**
     * The body is empty in this stub, so nothing happens, whereas the host platform refreshes the
     * entry's cached rows from the given collection.
     */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }
}
