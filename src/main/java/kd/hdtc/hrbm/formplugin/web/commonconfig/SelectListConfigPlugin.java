/*
 * Lists metadata entries the user can pick and returns the chosen number and name pairs to the
 * parent view. beforeBindData reads the parent's "bizmodel" custom parameter and its
 * already-selected entry rows, then fills this grid. It first copies the selected rows and then
 * appends candidates from the list relation config. If there is none it uses the card entries, and
 * failing both it uses the parent's own number and logic entity. afterBindData pre-selects the
 * leading rows that hold the already-selected items, and the OK click returns whichever rows are
 * selected. Clicking a number hyperlink opens that entity's list in a new browser page.
 */
package kd.hdtc.hrbm.formplugin.web.commonconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 选择要添加的元数据
 */
public class SelectListConfigPlugin extends HDTCDataBaseEdit implements HyperLinkClickListener {

    private static final Log LOGGER = LogFactory.getLog(SelectListConfigPlugin.class);

    /**
     * Both helpers are queried by the "logicentity" field, which is matched against the business
     * model id taken from the parent.
     */
    private static final HRBaseServiceHelper ENTITYCARDENTRY_HELPER = new HRBaseServiceHelper("hrbm_entitycardentry");
    private static final HRBaseServiceHelper ENTITYLISTRELCONF_HELPER =
        new HRBaseServiceHelper("hrbm_entitylistrelconf");

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners("btnok");
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            // The tip appears only when no row is selected, a parent exists and its entry is
            // empty. If the parent already has entries, or there is no parent, an empty selection
            // goes through and an empty list is returned.
            if (selectRows.length == 0 && this.getView().getParentView() != null && CollectionUtils.isEmpty(
                getView().getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"))) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("请选择一行数据。", "SelectListConfigPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
                return;
            }
            // Selected row indexes are used directly as positions in the grid's entry data array.
            DynamicObject[] datas = entryGrid.getEntryData().getDataEntitys();
            List<Map<String, Object>> list = new ArrayList<>(selectRows.length);
            for (int row : selectRows) {
                Map<String, Object> map = new HashMap<>(2);
                map.put("number", datas[row].get("number"));
                map.put("name", datas[row].get("name"));
                list.add(map);
            }
            this.getView().returnDataToParent(list);
            this.getView().close();
        }
    }

    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        Long bizModelId = parentView.getFormShowParameter().getCustomParam("bizmodel");
        DynamicObjectCollection selectEntry =
            parentView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // 根据业务元数据id查询是否在元数据范围集合主子表中维护
        if (this.searchEntityListRelConf(bizModelId, selectEntry)) {
            return;
        }
        if (this.searchEntityCardEntry(bizModelId, selectEntry)) {
            return;
        }
        // This is reached only when the model has neither a list relation config nor card entries.
        Set<String> selectSet = selectDataShow(selectEntry);
        String parentNumber = (String)parentView.getModel().getValue("number");
        // If the parent's own number is already among the selections, no extra row is added.
        if(selectSet.contains(parentNumber)){
            return;
        }
        DynamicObject logicentityDy = (DynamicObject)parentView.getModel().getValue("logicentity");
        if (logicentityDy != null) {
            // The copied selections fill rows 0 to size-1, so the new row goes right after them;
            // for example 3 distinct selections put it at row 3.
            int index = selectSet.size();
            this.getModel().batchCreateNewEntryRow("entryentity", 1);
            this.getModel().setValue("number", parentNumber, index);
            this.getModel().setValue("name", logicentityDy.get("name"), index);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            // Duplicate metanumbers collapse in the set, which matches selectDataShow's
            // de-duplication and so gives the number of copied rows.
            Set<String> selects =
                parentView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").stream()
                    .map(val -> val.getString("metanumber")).collect(Collectors.toSet());
            if (!selects.isEmpty()){
                EntryGrid entryGrid = this.getControl("entryentity");
                // This selects the first selects.size() rows, which are the rows selectDataShow
                // copied; for example 2 distinct parent entries select rows 0 and 1.
                entryGrid.selectRows(IntStream.range(0, selects.size()).toArray(), -1);
            }

        }

    }

    /**
     * Returns true whenever a list relation config exists for the model, even when all its entries
     * are already selected, and that stops the card-entry and parent fallbacks. Only the first
     * returned config is used.
     */
    private boolean searchEntityListRelConf(Long bizModelId, DynamicObjectCollection selectEntry) {
        DynamicObject[] dynamicObjects = ENTITYLISTRELCONF_HELPER.query("number,name,entryentity.metanumber,entryentity.metaname",
            new QFilter[] {new QFilter("logicentity", "=", bizModelId)});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return false;
        }
        Set<String> selectSet = selectDataShow(selectEntry);
        DynamicObjectCollection entry = dynamicObjects[0].getDynamicObjectCollection("entryentity");
        if (entry != null && !entry.isEmpty()) {
            // Entries whose metanumber is already selected are dropped from the in-memory result
            // so they do not appear twice in the grid.
            entry.removeIf(val -> selectSet.contains(val.get("metanumber")));
            if (!entry.isEmpty()) {
                this.getModel().batchCreateNewEntryRow("entryentity", entry.size());
                // 添加之前判断已选数据是否可以显示
                int index = selectSet.size();
                for (DynamicObject dy : entry) {
                    this.getModel().setValue("number", dy.get("metanumber"), index);
                    this.getModel().setValue("name", dy.get("metaname"), index);
                    index++;
                }
            }
        }
        return true;
    }

    /**
     * Copies each distinct metanumber as a row starting at 0, advancing the index only when the
     * set accepts a new value, so duplicates are skipped. It returns the set, which is empty for a
     * null or empty entry. Because it creates rows, calling it twice in one bind would duplicate
     * them.
     */
    private Set<String> selectDataShow(DynamicObjectCollection selectEntry) {
        if (selectEntry != null && selectEntry.size() > 0) {
            Set<String> selectSet = new HashSet<>(selectEntry.size());
            int index = 0;
            for (DynamicObject dy : selectEntry) {
                String metaNumber = dy.getString("metanumber");
                if (selectSet.add(metaNumber)) {
                    this.getModel().createNewEntryRow("entryentity");
                    this.getModel().setValue("number", metaNumber, index);
                    this.getModel().setValue("name", dy.get("metaname"), index);
                    index++;
                }
            }
            return selectSet;
        } else {
            return new HashSet<>(0);
        }
    }

    /**
     * This follows the same pattern as searchEntityListRelConf but uses card entries' number and
     * name, and it returns true whenever any card entry exists for the model.
     */
    private boolean searchEntityCardEntry(Long bizModelId, DynamicObjectCollection selectEntry) {
        QFilter qFilter = new QFilter("logicentity", "=", bizModelId);
        DynamicObject[] dys = ENTITYCARDENTRY_HELPER.query("number,name", new QFilter[] {qFilter});
        if (dys == null || dys.length == 0) {
            return false;
        }
        Set<String> selectSet = selectDataShow(selectEntry);
        // The filtered array's length decides how many rows are created, so each remaining card
        // entry gets exactly one pre-created row.
        dys = Arrays.stream(dys).filter(val -> !selectSet.contains(val.getString("number")))
            .toArray(DynamicObject[]::new);
        if (dys.length > 0) {
            this.getModel().batchCreateNewEntryRow("entryentity", dys.length);
            // 展示选项数据之前判断是否可以显示
            int index = selectSet.size();
            for (DynamicObject dy : dys) {
                String number = dy.getString("number");
                if (!selectSet.contains(number)) {
                    this.getModel().setValue("number", dy.get("number"), index);
                    this.getModel().setValue("name", dy.get("name"), index);
                    index++;
                }
            }
        }
        return true;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        if ("number".equals(hyperLinkClickEvent.getFieldName())) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // The clicked row index is taken from the event and read from this form's own entry.
            DynamicObject dynamicObject = entryEntity.get(hyperLinkClickEvent.getRowIndex());
            if (dynamicObject != null && HRStringUtils.isNotEmpty(dynamicObject.getString("number"))) {
                String number = dynamicObject.getString("number");
                // The metadata lookup by number decides whether a list can be opened; if no type
                // is found, a tip is shown instead.
                MainEntityType mainType = EntityMetadataCache.getDataEntityType(number);
                if (mainType == null) {
                    this.getView().showTipNotification(
                        ResManager.loadKDString("该元数据不存在。", "SelectListConfigPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
                    return;
                }
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId(number);
                showParameter.setFormId("bos_list");
                //显示新的浏览器页面
                showParameter.getOpenStyle().setShowType(ShowType.NewBrowserPage);
                // The app id comes from the entity's metadata, so the list opens under the app
                // that owns the entity.
                showParameter.setAppId(mainType.getAppId());
                this.getView().showForm(showParameter);
            }
        }
    }

}
