/*
 * Edit form for a blood-relation record. initialize copies the logic entity number, field key and
 * scene id from ancestor views' page caches. afterBindData then uses these values: on an unsaved
 * record it presets root by looking up the number "entity.field", and it always writes scene.
 * bizsubarea selection is tied to group: its F7 list is filtered by the chosen group, and clearing
 * group clears bizsubarea.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.EventObject;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBloodRelationEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class DFBloodRelationEditPlugin extends AbstractCommonEditPlugin implements BeforeF7SelectListener {

    /**
     * These three values are set in initialize and stay null when the cache has no matching key.
     */
    protected String logicEntityNumber;

    protected String fieldKey;

    protected Long dfSceneInfoId;

    private final IDFBloodRelationEntityService bloodRelationEntityService =
        ServiceFactory.getService(IDFBloodRelationEntityService.class);

    @Override
    public void initialize() {
        if (getView() != null && getView().getParentView() != null
            && getView().getParentView().getParentView() != null
            && getView().getParentView().getParentView().getParentView() != null && getView().getParentView()
            .getParentView().getParentView().getPageCache().get("logicentitynumber") != null) {
            // The entity number is read from the page cache three parent levels up.
            logicEntityNumber =
                getView().getParentView().getParentView().getParentView().getPageCache().get("logicentitynumber");
        }
        if (getView() != null && getView().getParentView() != null
            && getView().getParentView().getParentView().getPageCache() != null
            && getView().getParentView().getParentView().getPageCache().get("fieldkey") != null) {
            fieldKey = getView().getParentView().getParentView().getPageCache().get("fieldkey");
        }
        if (getView() != null && getView().getParentView() != null
            && getView().getParentView().getParentView() != null
            && getView().getParentView().getParentView().getParentView() != null && getView().getParentView()
            .getParentView().getParentView().getPageCache().get("dfsceneinfoid") != null) {
            // The cached text is parsed with Long.valueOf, so a non-numeric value throws
            // NumberFormatException.
            dfSceneInfoId =
                Long.valueOf(getView().getParentView().getParentView().getParentView().getPageCache().get("dfsceneinfoid"));
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // An id of 0 means the record is not saved yet. For example, entity "person" and field key
        // "name" look up the number "person.name"; if no match is found, root is left as it is.
        if (StringUtils.isNotEmpty(logicEntityNumber) && (Long)getModel().getValue("id") == 0) {
            DynamicObject dynamicObject = bloodRelationEntityService.queryByNumber(logicEntityNumber + "." + fieldKey);
            if (dynamicObject != null) {
                getModel().setValue("root", dynamicObject.getLong("id"));
            }
        }
        // scene is written on every bind, including existing records, and is set to null when no
        // scene id was cached.
        getModel().setValue("scene", dfSceneInfoId);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit bizSubArea = this.getView().getControl("bizsubarea");
        bizSubArea.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // Only the first entry of the change set is read.
        ChangeData changeData = e.getChangeSet()[0];
        if (StringUtils.equals("group", propertyName)) {
            DynamicObject value = (DynamicObject)changeData.getNewValue();
            if (value == null) {
                // Clearing group also clears bizsubarea, so a subarea picked under an earlier
                // group does not remain.
                this.getModel().setValue("bizsubarea", "");
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String sourceName =
            Optional.ofNullable(beforeF7SelectEvent).map(BeforeF7SelectEvent::getProperty).map(IMetadata::getName)
                .orElse(null);
        ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
        // Only the bizsubarea F7 is filtered, and only when a group is chosen; otherwise its list
        // is unfiltered.
        if (StringUtils.equals(sourceName, "bizsubarea")) {
            DynamicObject group = (DynamicObject)this.getModel().getValue("group");
            if (group != null) {
                qFilters.add(new QFilter("group", "=", group.get("id")));
            }
        }
    }

}
