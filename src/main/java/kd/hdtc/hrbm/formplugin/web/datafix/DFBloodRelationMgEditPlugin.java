/*
 * Builds the blood-relation editing page by opening one embedded hrbm_dfbloodrelation list tab for
 * each field that the scene marks for data fix. initialize reads the logic entity number and the
 * scene id from the show parameters. beforeBindData uses them to look up the scene configuration
 * and calls showList for each flagged field. showList filters the list and records a page id to
 * field key pair in the page cache. When a tab is selected, tabSelected resolves that cache entry
 * and saves the current field key under "fieldkey".
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.DFSceneInfoEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBloodRelationEntityService;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * 血缘关系编辑页面
 */
public class DFBloodRelationMgEditPlugin extends AbstractHDTCFormPlugin implements TabSelectListener {

    private String logicEntityNumber;
    private Long dfSceneInfoId;
    private final DFSceneInfoEntityService dFsceneInfoEntityService = ServiceFactory.getService(DFSceneInfoEntityService.class);
    private final IDFBloodRelationEntityService bloodRelationEntityService = ServiceFactory.getService(IDFBloodRelationEntityService.class);

    @Override
    public void initialize() {
         logicEntityNumber = (String) this.getView().getFormShowParameter().getCustomParam("logicentitynumber");
         // Long.valueOf throws NumberFormatException when dfsceneinfoid is absent or is not a
         // numeric string, so the page cannot open without it.
         dfSceneInfoId = Long.valueOf((String)this.getView().getFormShowParameter().getCustomParam("dfsceneinfoid"));
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // tabap is also the target key that showList opens each list into, so this listener sees
        // the selection of those list tabs.
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        List<String> entityNumbers = new ArrayList<>();
        entityNumbers.add(logicEntityNumber);
        // The query takes a list, so the single entity number is wrapped in one. Only the first
        // returned scene record is used, and no tabs are opened when none match.
        DynamicObject[] dynamicObjects = dFsceneInfoEntityService.queryAllByEntityNumber(entityNumbers);
        if(dynamicObjects.length > 0) {
            DynamicObjectCollection entryEntity = dynamicObjects[0].getDynamicObjectCollection("dffientryentity");
            for (DynamicObject entry : entryEntity) {
                // Only entries whose isdatafix flag is set get a tab, captioned with the entry's
                // field remark.
                if (entry.getBoolean("isdatafix")) {
                    showList("hrbm_dfbloodrelation", entry.getString("fieldkey"), entry.getString("fieldremark"));
                }
            }
        }
    }

    private void showList( String formId, String fieldKey, String fieldName) {

        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(formId);
        listShowParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        StyleCss css = new StyleCss();
        css.setHeight("100%");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.getOpenStyle().setTargetKey("tabap");
        List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
        // A row matches when it has this entity, this field and this scene, or when its root
        // number equals the entity number, a dot and the field key. For example, entity abc and
        // field name give abc.name.
        QFilter qFilter = new QFilter("entity", "=", logicEntityNumber);
        qFilter.and(new QFilter("fieldkey", "=", fieldKey));
        qFilter.and(new QFilter("scene", "=", dfSceneInfoId));
        qFilter.or(new QFilter("root.number", "=", logicEntityNumber + "." + fieldKey));
        qFilters.add(qFilter);
        listShowParameter.setCaption(fieldName);
        // Caching page id to field key lets tabSelected map a selected tab back to its field.
        getPageCache().put(listShowParameter.getPageId(), fieldKey);
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void tabSelected( TabSelectEvent tabSelectEvent) {
        String subTabKey = tabSelectEvent.getTabKey();
        String fieldKey = this.getView().getPageCache().get(subTabKey);
        // The value is stored under a fixed key, so it holds the field of the most recently
        // selected tab. It is null when the tab key has no cached entry.
        this.getPageCache().put("fieldkey", fieldKey);
    }
}
