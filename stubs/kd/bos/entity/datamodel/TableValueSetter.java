/* Stand-in for the host platform's batch row values: field keys and rows of values in that order. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();
    private final java.util.Map<String, List<Object>> columns = new java.util.HashMap<>();

    public TableValueSetter(String... fields) {
        for (String f : fields) {
            this.fields.add(f);
        }
    }

    public void addField(String field) {
        fields.add(field);
    }

    /** Appends values to the field's column: the n-th value goes into the n-th row. */
    public void addField(String field, Object... values) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        List<Object> column = columns.computeIfAbsent(field, k -> new ArrayList<>());
        for (Object v : values) {
            column.add(v);
        }
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    public List<String> getFields() {
        return fields;
    }

    public int getCount() {
        int count = rows.size();
        for (List<Object> column : columns.values()) {
            count = Math.max(count, column.size());
        }
        return count;
    }

    /** The value of a field in a row, or null when the row holds fewer values. */
    public Object getValue(String field, int row) {
        if (columns.containsKey(field)) {
            List<Object> column = columns.get(field);
            return row < column.size() ? column.get(row) : null;
        }
        int i = fields.indexOf(field);
        if (row >= rows.size()) {
            return null;
        }
        Object[] values = rows.get(row);
        return i >= 0 && i < values.length ? values[i] : null;
    }
}
