/*
 * Fills in the check list form's dfsceneinfo field with the scene info id that the grandparent
 * view keeps in its page cache. The id is read once at initialize and written to the model after
 * data binding.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.EventObject;

import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * 数据核对清单单据
 */
public class DfCheckEntryEditPlugin extends HDTCDataBaseEdit {
    /**
     * This stays null unless the whole chain of view, parent, grandparent and cache entry exists.
     */
    protected Long dfSceneInfoId;

    @Override
    public void initialize() {
        super.initialize();
        if (this.getView() != null && this.getView().getParentView() != null
            && this.getView().getParentView().getParentView() != null
            && this.getView().getParentView().getParentView().getPageCache() != null
            && this.getView().getParentView().getParentView().getPageCache().get("dfsceneinfoid") != null) {
            // The cached value is parsed from its string form, so it must be numeric text.
            this.dfSceneInfoId = Long.valueOf(this.getView().getParentView().getParentView().getPageCache()
                .get("dfsceneinfoid").toString());
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // A null or 0 id leaves the field as the form bound it.
        if (this.dfSceneInfoId != null && this.dfSceneInfoId != 0) {
            this.getModel().setValue("dfsceneinfo", this.dfSceneInfoId);
        }
    }

}
