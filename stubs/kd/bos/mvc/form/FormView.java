/*
 * Stand-in for the host platform's form view: runs its plug-ins' life cycle in the host's order,
 * holds the data model, page cache and controls (typed from the form's metadata), fires the user
 * events, runs operations with their before/after events, and records what it shows.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.Host;
import host.Json;
import host.Meta;
import host.Store;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;

public class FormView implements IFormView {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.",
        "kd.bos.form.container.", "kd.bos.ext.form.control.", "kd.bos.form.cardentry.", "kd.bos.list."};

    protected final FormShowParameter param;
    protected final JSONObject meta;
    protected final String entity;
    protected AbstractFormDataModel model;
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    protected FormView parent;
    private boolean closed;
    private Object returnData;
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();

    public FormView(FormShowParameter param, FormView parent) {
        this.param = param;
        this.parent = parent;
        this.meta = Meta.form(param.getFormId());
        this.entity = Meta.entityOf(param instanceof ListShowParameter ? ((ListShowParameter) param).getBillFormId() : param.getFormId());
        this.model = new AbstractFormDataModel(Meta.entityType(entity), this::firePropertyChanged);
        if (parent != null) {
            param.setParentPageId(parent.getPageId());
        }
    }

    // ---- host side ----

    protected List<String> pluginNames(String key) {
        List<String> names = new ArrayList<>();
        if (meta != null && meta.getJSONArray(key) != null) {
            names.addAll(meta.getJSONArray(key).toJavaList(String.class));
        }
        return names;
    }

    protected void createPlugins(List<String> names) {
        for (String name : names) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + name, e);
            }
        }
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    /**
     * A new request of the user to this page: as the host builds the plug-ins anew for each
     * request, they initialize again (from the show parameter and the page cache).
     */
    public void beginRequest() {
        // Unlike the platform, which builds new plug-in instances for each request, this stub
        // keeps the same instances and only runs initialize again, so any field a plug-in set
        // earlier is still there.
        plugins.forEach(IFormPlugin::initialize);
    }

    /** Opens the page: the plug-ins' life cycle in the host's order. False when it did not open. */
    public boolean start() {
        createPlugins(pluginNames("plugins"));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(param);
        String caption = param.getCaption();
        OperationStatus status = param.getStatus();
        plugins.forEach(p -> p.preOpenForm(pre));
        if (!java.util.Objects.equals(caption, param.getCaption()) || status != param.getStatus()) {
            Host.log(this, "caption \"" + param.getCaption() + "\", status " + param.getStatus());
        }
        if (pre.isCancel()) {
            Host.log(this, "open cancelled" + (pre.getCancelMessage() == null ? "" : ": " + pre.getCancelMessage()));
            return false;
        }
        kd.bos.form.events.LoadCustomControlMetasArgs metas = new kd.bos.form.events.LoadCustomControlMetasArgs(param);
        plugins.forEach(p -> p.loadCustomControlMetas(metas));
        metas.getItems().forEach(item -> Host.log(this, "custom control " + item));
        kd.bos.entity.datamodel.events.GetEntityTypeEventArgs typeArgs = new kd.bos.entity.datamodel.events.GetEntityTypeEventArgs(model.getDataEntityType());
        plugins.forEach(p -> p.getEntityType(typeArgs));
        if (typeArgs.getNewEntityType() != null) {
            model = new AbstractFormDataModel(typeArgs.getNewEntityType(), this::firePropertyChanged);
        }
        plugins.forEach(IFormPlugin::initialize);
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.registerListener(e));
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        if (pk != null && Store.exists(entity, pk)) {
            model.load(pk);
            plugins.forEach(p -> p.afterLoadData(e));
        } else {
            kd.bos.entity.datamodel.events.BizDataEventArgs newData = new kd.bos.entity.datamodel.events.BizDataEventArgs(this);
            plugins.forEach(p -> p.createNewData(newData));
            if (newData.getDataEntity() instanceof DynamicObject) {
                model.setDataEntity((DynamicObject) newData.getDataEntity());
            } else {
                model.createNewData();
            }
            plugins.forEach(p -> p.afterCreateNewData(e));
            model.setDataChanged(false);
        }
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
        return !closed;
    }

    private void firePropertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs args) {
        plugins.forEach(p -> p.propertyChanged(args));
    }

    public boolean isClosed() {
        return closed;
    }

    public String getFormId() {
        return param.getFormId();
    }

    public Boolean getVisibleState(String key) {
        return visible.get(key);
    }

    public Boolean getEnableState(String key) {
        return enabled.get(key);
    }

    /** Opens the F7 picker of a base-data field after its before-F7-select listeners ran. */
    public IFormView f7(String key, int row) {
        Control control = getControl(key);
        DynamicProperty prop = (DynamicProperty) model.getProperty(key);
        ListShowParameter lp = new ListShowParameter();
        lp.setBillFormId(prop.getRefEntity());
        lp.setLookUp(true);
        lp.getOpenStyle().setShowType(kd.bos.form.ShowType.Modal);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(control, prop, row, lp);
        if (control instanceof BasedataEdit) {
            ((BasedataEdit) control).fireBeforeF7Select(event);
        }
        if (event.isCancel()) {
            Host.log(this, "F7 " + key + " cancelled");
            return null;
        }
        lp.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
        Host.pickFor(lp.getPageId(), key, row);
        showForm(lp);
        return Host.view(lp.getPageId());
    }

    protected static JSONObject operationDef(JSONObject meta, String key) {
        return meta == null || meta.getJSONObject("operations") == null ? null : meta.getJSONObject("operations").getJSONObject(key);
    }

    /** The rows an operation works on: the page's own data. */
    protected List<DynamicObject> operationTargets() {
        return Arrays.asList(model.getDataEntity());
    }

    protected ListSelectedRowCollection selectedForOperation() {
        return new ListSelectedRowCollection();
    }

    /**
     * What the operation's metadata asks of the host once it succeeded: a confirm box
     * ("confirm": {"message", "callBackId"}) for the form's plug-ins, and closing the form ("close").
     */
    private void afterOperation(JSONObject def, OperationResult result) {
        if (def == null || !result.isSuccess()) {
            return;
        }
        JSONObject confirm = def.getJSONObject("confirm");
        if (confirm != null) {
            showConfirm(confirm.getString("message"), MessageBoxOptions.YesNo, new ConfirmCallBackListener(confirm.getString("callBackId")));
        }
        if (def.getBooleanValue("close")) {
            close();
        }
    }

    /** The host's part of an operation after the before-event passed. */
    protected void execute(String key, JSONObject def, OperationResult result) {
        String type = def != null && def.getString("type") != null ? def.getString("type") : key;
        if (def != null && def.getJSONObject("set") != null) {
            for (DynamicObject row : operationTargets()) {
                DynamicObject target = Store.load(entity, row.getPkValue());
                if (target == null) {
                    continue;
                }
                for (String f : def.getJSONObject("set").keySet()) {
                    target.set(f, def.getJSONObject("set").get(f));
                }
                Store.save(target);
                result.getSuccessPkIds().add(target.getPkValue());
                Host.log(this, key + ": " + def.getJSONObject("set") + " on #" + target.getPkValue());
            }
            return;
        }
        switch (type) {
            case "save":
                Store.save(model.getDataEntity());
                result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
                model.setDataChanged(false);
                param.setStatus(OperationStatus.EDIT);
                Host.log(this, "saved " + entity + " #" + model.getDataEntity().getPkValue());
                break;
            case "delete":
                Store.delete(entity, model.getDataEntity().getPkValue());
                result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
                Host.log(this, "deleted " + entity + " #" + model.getDataEntity().getPkValue());
                break;
            case "refresh":
                refreshData();
                break;
            case "close":
                close();
                break;
            case "modify":
                param.setStatus(OperationStatus.EDIT);
                Host.log(this, "status " + OperationStatus.EDIT);
                break;
            case "newentry": {
                String entry = def != null && def.getString("entry") != null ? def.getString("entry") : "entryentity";
                int row = model.createNewEntryRow(entry);
                Host.log(this, "new row " + row + " in " + entry);
                break;
            }
            case "deleteentry": {
                String entry = def != null && def.getString("entry") != null ? def.getString("entry") : "entryentity";
                int[] rows = ((kd.bos.form.control.EntryGrid) getControl(entry)).getSelectRows();
                model.deleteEntryRows(entry, rows);
                Host.log(this, "deleted rows " + Arrays.toString(rows) + " of " + entry);
                break;
            }
            case "new":
                model.createNewData();
                EventObject e = new EventObject(this);
                plugins.forEach(p -> p.afterCreateNewData(e));
                plugins.forEach(p -> p.afterBindData(e));
                break;
            default:
                break;
        }
    }

    protected void refreshData() {
        Object pk = model.getDataEntity().getPkValue();
        if (pk != null && Store.exists(entity, pk)) {
            model.load(pk);
            EventObject e = new EventObject(this);
            plugins.forEach(p -> p.afterLoadData(e));
            plugins.forEach(p -> p.beforeBindData(e));
            plugins.forEach(p -> p.afterBindData(e));
        }
        Host.log(this, "refreshed");
    }

    // ---- IFormView ----

    @Override
    public String getPageId() {
        return param.getPageId();
    }

    @Override
    public String getEntityId() {
        return entity;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            c = newControl(key);
            if (c == null) {
                kd.bos.form.events.OnGetControlArgs args = new kd.bos.form.events.OnGetControlArgs(this, key);
                plugins.forEach(p -> p.onGetControl(args));
                c = args.getControl();
            }
            if (c != null) {
                c.setKey(key);
                c.setView(this);
                controls.put(key, c);
            }
        }
        return (T) c;
    }

    private Control newControl(String key) {
        String cls = null;
        if (meta != null && meta.getJSONObject("controls") != null) {
            Object def = meta.getJSONObject("controls").get(key);
            cls = def instanceof JSONObject ? ((JSONObject) def).getString("type") : (String) def;
        }
        if (cls == null) {
            DynamicProperty p = (DynamicProperty) model.getProperty(key);
            if (p == null) {
                return null;
            }
            cls = "basedata".equals(p.getKind()) ? "BasedataEdit" : "mulbasedata".equals(p.getKind()) ? "MulBasedataEdit"
                    : p.isCollection() ? "EntryGrid" : "FieldEdit";
        }
        for (String pkg : cls.contains(".") ? new String[]{""} : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(pkg + cls).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException ex) {
                continue;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalStateException("no control class " + cls);
    }

    @Override
    public void createControlIndex(List<Control> items) {
        for (Control c : items) {
            c.setView(this);
            controls.put(c.getKey(), c);
        }
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getMainView() {
        FormView v = this;
        while (v.parent != null) {
            v = v.parent;
        }
        // the topmost page stands for the main console (a page opened from the menu is its own)
        return v;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.view(pageId);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Host.open(parameter, this);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(e));
        if (e.isCancel()) {
            Host.log(this, "close cancelled");
            return;
        }
        closed = true;
        Host.closed(this);
        if (parent != null) {
            Host.returned(this, parent, returnData);
            if (param.getCloseCallBack() != null) {
                Object target = param.getCloseCallBack().getPlugin();
                ClosedCallBackEvent ce = new ClosedCallBackEvent(parent, param.getCloseCallBack().getActionId(), returnData);
                for (IFormPlugin p : new ArrayList<>(parent.plugins)) {
                    if (p == target || target instanceof String && p.getClass().getName().equals(target)) {
                        p.closedCallBack(ce);
                    }
                }
            }
        } else if (returnData != null) {
            // opened by the user, not by a form: what it hands back is shown
            Host.log(this, "returned data " + returnData);
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    /**
     * The notification and message methods only log in this stub, whereas the platform shows them
     * on the client.
     */
    @Override
    public void showTipNotification(String message) {
        Host.log(this, "tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Host.log(this, "success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        Host.log(this, "error: " + message);
    }

    @Override
    public void showMessage(String message) {
        Host.log(this, "message: " + message);
    }

    @Override
    public void showMessage(String title, String message, kd.bos.form.MessageTypes type) {
        // The message type is ignored in this stub; the platform uses it to choose the kind of box
        // the client shows.
        Host.log(this, "message: " + title + "\n" + message);
    }

    @Override
    public void showErrMessage(String message, String title) {
        Host.log(this, "error message: " + title + " " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        // The confirm type is dropped in this stub, while the platform passes it on to the
        // client's confirm box.
        Host.confirm(this, message, options, listener);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        Host.confirm(this, message, options, listener);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        Host.confirm(this, message + " (" + detail + ")", options, listener);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String k : keys) {
            this.visible.put(k, visible);
        }
        Host.log(this, (visible ? "show " : "hide ") + String.join(", ", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) {
            this.enabled.put(k, enable);
        }
        Host.log(this, (enable ? "enable " : "disable ") + String.join(", ", keys));
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String k : keys) {
            this.enabled.put(k + "#" + row, enable);
        }
        Host.log(this, (enable ? "enable " : "disable ") + String.join(", ", keys) + " in row " + row);
    }

    @Override
    public OperationResult invokeOperation(String key) {
        return invokeOperation(key, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String key, OperateOption option) {
        FormOperate op = new kd.bos.entity.operate.DefaultEntityOperate(key, option, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op, selectedForOperation());
        plugins.forEach(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            Host.log(this, "operation " + key + " cancelled");
            return result;
        }
        JSONObject def = operationDef(this instanceof kd.bos.mvc.list.ListView ? Meta.form(((kd.bos.mvc.list.ListView) this).getBillFormId()) : meta, key);
        execute(key, operationDef(meta, key), result);
        runOperationPlugins(key, def, op.getOption(), result);
        if (!op.getOption().getVariables().isEmpty()) {
            Host.log(this, "operation " + key + " variables " + new java.util.TreeMap<>(op.getOption().getVariables()));
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, key, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        if (result.getMessage() != null) {
            Host.log(this, (result.isSuccess() ? "success: " : "error: ") + result.getMessage());
        }
        afterOperation(def, result);
        return result;
    }

    /** The operation's service plug-ins ("opPlugins" of its metadata) on the rows it works on, as the host runs them. */
    private void runOperationPlugins(String key, JSONObject def, OperateOption option, OperationResult result) {
        if (def == null || def.getJSONArray("opPlugins") == null || !result.isSuccess()) {
            return;
        }
        DynamicObject[] rows = operationTargets().toArray(new DynamicObject[0]);
        for (String name : def.getJSONArray("opPlugins").toJavaList(String.class)) {
            try {
                kd.bos.entity.plugin.AbstractOperationServicePlugIn plugin = (kd.bos.entity.plugin.AbstractOperationServicePlugIn)
                        Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setOption(option);
                plugin.setOperationResult(result);
                plugin.beginOperationTransaction(new kd.bos.entity.plugin.args.BeginOperationTransactionArgs(key, rows));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Does nothing in this stub; on the platform it sends the given view's pending client actions
     * along with this response.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void addClientCallBack(String name) {
        addClientCallBack(name, 0);
    }

    @Override
    public void addClientCallBack(String name, int delay) {
        // The delay is ignored in this stub, while on the platform the callback fires on the
        // client after that many milliseconds.
        Host.clientCallBack(this, name);
    }

    /**
     * Empty in this stub, whereas the platform pushes the page's current values and control states
     * to the client.
     */
    @Override
    public void updateView() {
    }

    /**
     * Empty in this stub, whereas the platform refreshes that one control on the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void download(String url) {
        // Only logs in this stub; on the platform the browser downloads the file at that address.
        Host.log(this, "download: " + url);
    }

    @Override
    public void setStatus(OperationStatus status) {
        param.setStatus(status);
    }

    @Override
    public void activate() {
        Host.setCurrent(this);
        Host.log(this, "activated");
    }

    /** The form's root: the metadata's controls, a container holding those named in its "items". */
    @Override
    public Control getRootControl() {
        kd.bos.form.container.FormRoot root = new kd.bos.form.container.FormRoot();
        root.setKey(getFormId());
        root.setView(this);
        JSONObject defs = meta == null ? null : meta.getJSONObject("controls");
        if (defs != null) {
            java.util.Set<String> children = new java.util.HashSet<>();
            for (String k : defs.keySet()) {
                Object def = defs.get(k);
                Control c = getControl(k);
                if (def instanceof JSONObject && ((JSONObject) def).getJSONArray("items") != null && c instanceof kd.bos.form.container.Container) {
                    ((kd.bos.form.container.Container) c).getItems().clear();
                    for (String item : ((JSONObject) def).getJSONArray("items").toJavaList(String.class)) {
                        children.add(item);
                        ((kd.bos.form.container.Container) c).getItems().add(getControl(item));
                    }
                }
            }
            defs.keySet().stream().filter(k -> !children.contains(k)).forEach(k -> root.getItems().add(getControl(k)));
        }
        return root;
    }

    @Override
    public void addCustomControls(String... keys) {
    }

    /** The view's plug-in proxy, or its client proxy ("closeWindow" closes the page of that id). */
    @Override
    public <T> T getService(Class<T> type) {
        if (type == kd.bos.form.plugin.FormViewPluginProxy.class) {
            return type.cast(new kd.bos.form.plugin.FormViewPluginProxy(plugins));
        }
        if (type == kd.bos.form.IClientViewProxy.class) {
            return type.cast((kd.bos.form.IClientViewProxy) (action, arg) -> {
                Object pageId = arg instanceof Map ? ((Map<?, ?>) arg).get("pageId") : null;
                FormView target = "closeWindow".equals(action) && pageId != null ? Host.view(pageId.toString()) : null;
                if (target != null) {
                    target.close();
                } else {
                    Host.log(this, "client action " + action + " " + arg);
                }
            });
        }
        return null;
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener,
            Map<Integer, String> btnNameMaps) {
        Host.confirm(this, message + (detail == null ? "" : " [" + detail + "]") + (btnNameMaps == null ? "" : " buttons " + btnNameMaps), options, listener);
    }

    @Override
    public void showConfirm(String message, List<kd.bos.form.MessageBoxLink> links, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps) {
        Host.confirm(this, message + " links " + links + (btnNameMaps == null ? "" : " buttons " + btnNameMaps), options, listener);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Host.view(pageId);
    }

    @Override
    public void updateControlMetadata(String key, Control control) {
        Host.log(this, "control " + key + " meta " + control);
    }

    /** A custom control's client event reaches every plug-in's customEvent. */
    public void fireCustomEvent(kd.bos.form.events.CustomEventArgs e) {
        new ArrayList<>(plugins).forEach(p -> p.customEvent(e));
    }

    public List<String> progressBars() {
        List<String> keys = new ArrayList<>();
        controls.forEach((k, c) -> {
            if (c instanceof kd.bos.form.control.ProgressBar) {
                keys.add(k);
            }
        });
        return keys;
    }

    /** Field values of the page for the runner's print command. */
    public Map<String, String> describe(List<String> fields) {
        Map<String, String> out = new LinkedHashMap<>();
        DynamicObject data = model.getDataEntity();
        for (String f : fields.isEmpty() ? new ArrayList<>(data.values().keySet()) : fields) {
            Control c = controls.get(f);
            if (c instanceof kd.bos.form.control.Label) {
                out.put(f, ((kd.bos.form.control.Label) c).getText());
            } else {
                Object v = model.getValue(f);
                out.put(f, Json.show(v));
            }
        }
        return out;
    }

    private static final class PageCache implements IPageCache {
        private final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void put(Map<String, String> all) {
            values.putAll(all);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }

        @Override
        public Map<String, String> getAll() {
            return values;
        }
    }
}
