/*
 * Stand-in for the host platform's list view: the list plug-ins of the bill form, the rows of the
 * bill's entity after the list filters and the plug-ins' setFilter, and row selection. New,
 * modify and delete work on the bill form and the selected rows.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import host.Host;
import host.Json;
import host.Meta;
import host.Store;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private final String billFormId;
    private final String billEntity;
    private List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private ListSelectedRow current;
    private List<String> columns;

    public ListView(ListShowParameter param, FormView parent) {
        super(param, parent);
        this.billFormId = param.getBillFormId();
        this.billEntity = Meta.entityOf(billFormId);
    }

    @Override
    public boolean start() {
        JSONObject bill = Meta.form(billFormId);
        if (param.getCaption() == null && bill != null) {
            // a list shown without a caption takes its bill's, as on the host
            param.setCaption(bill.getString("caption"));
        }
        List<String> names = new ArrayList<>();
        if (bill != null && bill.getJSONArray("listPlugins") != null) {
            names.addAll(bill.getJSONArray("listPlugins").toJavaList(String.class));
        }
        names.addAll(((ListShowParameter) param).getCustPlugins());
        names.addAll(pluginNames("plugins"));
        createPlugins(names);
        plugins.forEach(IFormPlugin::initialize);
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.registerListener(e));
        plugins.forEach(p -> p.afterCreateNewData(e));
        createColumns(bill);
        plugins.stream().filter(p -> p instanceof kd.bos.list.plugin.StandardTreeListPlugin)
                .forEach(p -> ((kd.bos.list.plugin.StandardTreeListPlugin) p).initializeTree(e));
        refresh();
        selectPks(((ListShowParameter) param).getSelectedRows());
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
        return !isClosed();
    }

    @Override
    public void refresh() {
        ListShowParameter lp = (ListShowParameter) param;
        SetFilterEvent event = new SetFilterEvent(this);
        event.setOrderBy(lp.getListFilterParameter().getOrderBy());
        event.getQFilters().addAll(userFilters);
        for (IFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(event);
            }
        }
        List<QFilter> filters = new ArrayList<>(lp.getListFilterParameter().getQFilters());
        filters.addAll(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        kd.bos.mvc.list.ListDataProvider provider = dataProvider();
        provider.setQuery(billEntity, filters.toArray(new QFilter[0]), event.getOrderBy());
        kd.bos.dataentity.entity.DynamicObjectCollection page = provider.getData(0, 0);
        kd.bos.entity.datamodel.events.BeforePackageDataEvent packing = new kd.bos.entity.datamodel.events.BeforePackageDataEvent(this, page);
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> ((AbstractListPlugin) p).beforePackageData(packing));
        rows = new ArrayList<>(page);
        StringBuilder sb = new StringBuilder("list " + billFormId + ": " + rows.size() + " rows");
        String settings = Meta.form(billFormId) == null ? "" : Meta.listSettings(Meta.form(billFormId));
        if (!settings.isEmpty()) {
            sb.append(", ").append(settings);
        }
        for (int i = 0; i < rows.size(); i++) {
            sb.append("\n    [").append(i).append("] ").append(Json.show(columns == null ? rows.get(i) : columnsOf(rows.get(i))))
                    .append(operationColumn(rows.get(i)));
        }
        Host.log(this, sb.toString());
        selected.removeIf(r -> rows.stream().noneMatch(x -> String.valueOf(x.getPkValue()).equals(String.valueOf(r.getPrimaryKeyValue()))));
    }

    private kd.bos.mvc.list.ListDataProvider provider;

    /** The show parameter of the listed form: a base-data form's (kind "base") or a bill's. */
    private BillShowParameter billShowParameter() {
        JSONObject bill = Meta.form(billFormId);
        return bill != null && "base".equals(bill.getString("kind")) ? new kd.bos.base.BaseShowParameter() : new BillShowParameter();
    }
    private final List<QFilter> userFilters = new ArrayList<>();

    /** A condition the user sets in the list's filter panel; the list is queried again. */
    public void filter(QFilter filter) {
        userFilters.add(filter);
        refresh();
    }

    /**
     * The items of the bill's operation column ("operationColumn": [operation keys]) that the
     * plug-ins leave visible for the row, as " ops [..]"; "" when the list has no such column.
     */
    private String operationColumn(DynamicObject row) {
        JSONObject bill = Meta.form(billFormId);
        if (bill == null || bill.getJSONArray("operationColumn") == null) {
            return "";
        }
        List<String> keys = bill.getJSONArray("operationColumn").toJavaList(String.class);
        List<kd.bos.form.operatecol.OperationColItem> items = new ArrayList<>();
        keys.forEach(k -> items.add(new kd.bos.form.operatecol.OperationColItem(k)));
        kd.bos.entity.datamodel.events.PackageDataEvent event = new kd.bos.entity.datamodel.events.PackageDataEvent(
                new kd.bos.list.column.ListOperationColumnDesc("operatecolumnap", keys), row, items);
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> ((AbstractListPlugin) p).packageData(event));
        List<String> shown = new ArrayList<>();
        items.stream().filter(kd.bos.form.operatecol.OperationColItem::isVisible).forEach(item -> shown.add(item.getOperationKey()));
        return " ops " + shown;
    }

    /** The data provider: the host's, unless a plug-in gives its own before it is created. */
    private kd.bos.mvc.list.ListDataProvider dataProvider() {
        if (provider == null) {
            kd.bos.form.events.BeforeCreateListDataProviderArgs args = new kd.bos.form.events.BeforeCreateListDataProviderArgs(this);
            plugins.stream().filter(p -> p instanceof AbstractListPlugin)
                    .forEach(p -> ((AbstractListPlugin) p).beforeCreateListDataProvider(args));
            provider = args.getListDataProvider() == null ? new kd.bos.mvc.list.ListDataProvider() : args.getListDataProvider();
        }
        return provider;
    }

    /**
     * A click on the hyperlink of a list cell: the plug-ins hear of it first; unless one cancels,
     * the host opens the row's bill.
     */
    public void hyperLinkClick(String fieldName, int row) {
        kd.bos.list.BillList grid = new kd.bos.list.BillList();
        grid.setKey("billlistap");
        grid.setView(this);
        grid.setEntityId(billEntity);
        ListSelectedRow clicked = new ListSelectedRow(rows.get(row).getPkValue());
        clicked.setRowKey(row);
        kd.bos.form.events.HyperLinkClickArgs args = new kd.bos.form.events.HyperLinkClickArgs(
                new kd.bos.form.events.BillListHyperLinkClickEvent(grid, fieldName, row, clicked));
        plugins.stream().filter(p -> p instanceof AbstractListPlugin)
                .forEach(p -> ((AbstractListPlugin) p).billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter bp = billShowParameter();
            bp.setFormId(billFormId);
            bp.setPkId(clicked.getPrimaryKeyValue());
            showForm(bp);
        }
    }

    /** The list's columns: the list form's "columns", else the bill's "columns" or fields; the plug-ins may change them. */
    private void createColumns(JSONObject bill) {
        List<String> keys = new ArrayList<>();
        if (meta != null && meta.getJSONArray("columns") != null) {
            keys.addAll(meta.getJSONArray("columns").toJavaList(String.class));
        } else if (bill != null && bill.getJSONArray("columns") != null) {
            keys.addAll(bill.getJSONArray("columns").toJavaList(String.class));
        } else if (bill != null && bill.getJSONObject("fields") != null) {
            keys.addAll(bill.getJSONObject("fields").keySet());
        }
        List<kd.bos.list.IListColumn> cols = new ArrayList<>();
        keys.forEach(k -> cols.add(new kd.bos.list.ListColumn(k)));
        kd.bos.form.events.BeforeCreateListColumnsArgs args = new kd.bos.form.events.BeforeCreateListColumnsArgs(this, cols);
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> ((AbstractListPlugin) p).beforeCreateListColumns(args));
        if (cols.size() != keys.size()) {
            columns = new ArrayList<>();
            cols.forEach(c -> columns.add(c.getListFieldKey()));
        }
    }

    private DynamicObject columnsOf(DynamicObject row) {
        DynamicObject shown = new DynamicObject(row.getDynamicObjectType());
        shown.values().put("id", row.getPkValue());
        for (String c : row.values().keySet()) {
            if (columns.contains(c)) {
                shown.values().put(c, row.values().get(c));
            }
        }
        return shown;
    }

    /** Ticks the rows with these primary keys (rows pre-selected by the show parameter). */
    public void selectPks(Object[] pks) {
        if (pks == null) {
            return;
        }
        List<Integer> indexes = new ArrayList<>();
        for (Object pk : pks) {
            for (int i = 0; i < rows.size(); i++) {
                if (String.valueOf(rows.get(i).getPkValue()).equals(String.valueOf(pk))) {
                    indexes.add(i);
                }
            }
        }
        select(indexes.stream().mapToInt(Integer::intValue).toArray());
        Host.log(this, "ticked " + indexes);
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    /** Selects the rows at these indexes, as the user's ticks do; the last becomes current. */
    public void select(int... indexes) {
        selected.clear();
        current = null;
        for (int i : indexes) {
            ListSelectedRow r = new ListSelectedRow(rows.get(i).getPkValue());
            r.setRowKey(i);
            selected.add(r);
            current = r;
        }
    }

    @Override
    public String getBillFormId() {
        return billFormId;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return current;
    }

    @Override
    public Object getFocusRowPkId() {
        return current == null ? null : current.getPrimaryKeyValue();
    }

    @Override
    protected ListSelectedRowCollection selectedForOperation() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selected);
        return copy;
    }

    @Override
    protected List<DynamicObject> operationTargets() {
        List<DynamicObject> out = new ArrayList<>();
        for (ListSelectedRow r : selected) {
            DynamicObject row = Store.load(billEntity, r.getPrimaryKeyValue());
            if (row != null) {
                out.add(row);
            }
        }
        return out;
    }

    @Override
    protected void execute(String key, JSONObject def, OperationResult result) {
        def = operationDef(Meta.form(billFormId), key);
        String type = def != null && def.getString("type") != null ? def.getString("type") : key;
        if (def != null && def.getJSONObject("set") != null) {
            super.execute(key, def, result);
            return;
        }
        switch (type) {
            case "new":
            case "modify":
            case "view":
                BillShowParameter bp = billShowParameter();
                bp.setFormId(billFormId);
                if (!"new".equals(type) && current != null) {
                    bp.setPkId(current.getPrimaryKeyValue());
                }
                showForm(bp);
                break;
            case "delete":
                for (DynamicObject row : operationTargets()) {
                    Store.delete(billEntity, row.getPkValue());
                    result.getSuccessPkIds().add(row.getPkValue());
                }
                Host.log(this, "deleted " + result.getSuccessPkIds());
                refresh();
                break;
            case "refresh":
                refresh();
                break;
            case "returndata":
                returnDataToParent(selectedForOperation());
                close();
                break;
            default:
                // an operation of the list succeeds on the selected rows
                operationTargets().forEach(row -> result.getSuccessPkIds().add(row.getPkValue()));
                super.execute(key, def, result);
        }
    }

    @Override
    protected void refreshData() {
        refresh();
    }
}
