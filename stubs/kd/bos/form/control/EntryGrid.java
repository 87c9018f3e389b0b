/*
 * Stand-in for the host platform's entry grid: shows the rows of the entry named by its key, keeps
 * the user's row selection, row colours, and fires hyperlink clicks on its cells.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends AbstractGrid {
    private final List<HyperLinkClickListener> linkListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public String getEntryKey() {
        return key;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        if (!linkListeners.contains(listener)) {
            linkListeners.add(listener);
        }
    }

    /** Fires the hyperlink listeners, as a user's click on the cell's link does. */
    public void hyperLinkClick(String fieldName, int row) {
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, row);
        for (HyperLinkClickListener l : new ArrayList<>(linkListeners)) {
            l.hyperLinkClick(e);
        }
    }

    public EntryData getEntryData() {
        return new EntryData(getModel().getEntryEntity(key).toArray(new DynamicObject[0]));
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int row) {
        selectRows(new int[]{row}, row);
    }

    /** Selects the rows; the focus row (or the first selected) becomes the entry's current row. */
    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows == null ? new int[0] : rows.clone();
        int current = focusRow >= 0 ? focusRow : selectRows.length > 0 ? selectRows[0] : -1;
        if (current >= 0) {
            getModel().setEntryCurrentRowIndex(key, current);
        }
        host.Host.log(view, "grid " + key + " selected rows " + Arrays.toString(selectRows));
    }

    public void setRowBackcolor(String color, int[] rows) {
        host.Host.log(view, "grid " + key + " rows " + Arrays.toString(rows) + " colour " + color);
    }

    private final List<kd.bos.form.control.events.RowClickEventListener> rowListeners = new ArrayList<>();
    private final List<kd.bos.form.control.events.CellClickListener> cellListeners = new ArrayList<>();

    public void addRowClickListener(kd.bos.form.control.events.RowClickEventListener listener) {
        if (!rowListeners.contains(listener)) {
            rowListeners.add(listener);
        }
    }

    public void addCellClickListener(kd.bos.form.control.events.CellClickListener listener) {
        if (!cellListeners.contains(listener)) {
            cellListeners.add(listener);
        }
    }

    /** A user's click on a row: the row becomes the selected and current row, then the listeners hear it. */
    public void rowClick(int row) {
        selectRows(row);
        kd.bos.form.control.events.RowClickEvent e = new kd.bos.form.control.events.RowClickEvent(this, row);
        for (kd.bos.form.control.events.RowClickEventListener l : new ArrayList<>(rowListeners)) {
            l.entryRowClick(e);
        }
    }

    /** A user's click on a cell of the field in that row. */
    public void cellClick(String fieldKey, int row) {
        kd.bos.form.control.events.CellClickEvent e = new kd.bos.form.control.events.CellClickEvent(this, fieldKey, row);
        for (kd.bos.form.control.events.CellClickListener l : new ArrayList<>(cellListeners)) {
            l.cellClick(e);
        }
    }
}
