/* Stand-in for the host platform's tree entry grid: an entry grid with child controls and paging. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;

public class TreeEntryGrid extends EntryGrid {
    private final List<Control> items = new ArrayList<>();
    private String entryKey;
    private IDataModel model;
    private boolean splitPage;
    private int pageRow;
    private boolean collapse;

    public List<Control> getItems() {
        return items;
    }

    @Override
    public String getEntryKey() {
        return entryKey == null ? key : entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    @Override
    public IDataModel getModel() {
        return model == null ? super.getModel() : model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    /**
     * In this stub the paging, page-size and collapse settings are only stored and nothing reads
     * them, unlike the platform's grid, which pages or folds its rows.
     */
    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }
}
