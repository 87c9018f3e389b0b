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

    public ListView(ListShowParameter param, FormView parent) {
        super(param, parent);
        this.billFormId = param.getBillFormId();
        this.billEntity = Meta.entityOf(billFormId);
    }

    @Override
    public boolean start() {
        JSONObject bill = Meta.form(billFormId);
        List<String> names = new ArrayList<>();
        if (bill != null && bill.getJSONArray("listPlugins") != null) {
            names.addAll(bill.getJSONArray("listPlugins").toJavaList(String.class));
        }
        createPlugins(names);
        plugins.forEach(IFormPlugin::initialize);
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.registerListener(e));
        refresh();
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
        return !isClosed();
    }

    @Override
    public void refresh() {
        ListShowParameter lp = (ListShowParameter) param;
        SetFilterEvent event = new SetFilterEvent(this);
        event.setOrderBy(lp.getListFilterParameter().getOrderBy());
        for (IFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(event);
            }
        }
        List<QFilter> filters = new ArrayList<>(lp.getListFilterParameter().getQFilters());
        filters.addAll(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        rows = Store.query(billEntity, filters.toArray(new QFilter[0]), event.getOrderBy());
        StringBuilder sb = new StringBuilder("list " + billFormId + ": " + rows.size() + " rows");
        for (int i = 0; i < rows.size(); i++) {
            sb.append("\n    [").append(i).append("] ").append(Json.show(rows.get(i)));
        }
        Host.log(this, sb.toString());
        selected.removeIf(r -> rows.stream().noneMatch(x -> String.valueOf(x.getPkValue()).equals(String.valueOf(r.getPrimaryKeyValue()))));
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
                BillShowParameter bp = new BillShowParameter();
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
                super.execute(key, def, result);
        }
    }

    @Override
    protected void refreshData() {
        refresh();
    }
}
