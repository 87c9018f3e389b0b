/*
 * Runs the preview of a shared task pool (hrbm_preview): shows the pool's in-progress and finished
 * task lists, whose list form numbers the pool's edit form passes as custom params, each in the
 * container keyed like its param.
 */
package kd.hdtc.hrbm.formplugin.web.sharedtaskpool;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

public class SharedTaskPoolPreviewPlugin extends HDTCDataBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.showList("processquerylist");
        this.showList("finishquerylist");
    }

    private void showList(String key) {
        String listNumber = this.getView().getFormShowParameter().getCustomParam(key);
        if (HRStringUtils.isEmpty(listNumber)) {
            return;
        }
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(listNumber);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(key);
        this.getView().showForm(showParameter);
    }
}
