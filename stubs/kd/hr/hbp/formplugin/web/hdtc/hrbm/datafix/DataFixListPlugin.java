/*
 * Replacement for a sibling product's list plug-in that a data-fix scene attaches to the list of
 * its business entity. Operation "batchmodify" opens the batch-modify dialog of the scene for the
 * selected rows, with the parameters that dialog reads: dataFormId, primaryKeys, DF_FIELDS,
 * sceneId and scene_number.
 */
package kd.hr.hbp.formplugin.web.hdtc.hrbm.datafix;

import java.util.ArrayList;
import java.util.Arrays;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;

public class DataFixListPlugin extends AbstractListPlugin {
    public static final String BATCH_MODIFY_FORM = "hrbm_dfbatchmodify";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        if (!"batchmodify".equals(((FormOperate) e.getSource()).getOperateKey())) {
            return;
        }
        if (e.getListSelectedData().isEmpty()) {
            getView().showTipNotification("请选择要修复的数据。");
            return;
        }
        FormShowParameter own = getView().getFormShowParameter();
        FormShowParameter param = new FormShowParameter();
        param.setFormId(BATCH_MODIFY_FORM);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam("dataFormId", ((kd.bos.list.ListShowParameter) own).getBillFormId());
        param.setCustomParam("primaryKeys", new ArrayList<>(Arrays.asList(e.getListSelectedData().getPrimaryKeyValues())));
        param.setCustomParam("DF_FIELDS", own.getCustomParam("DF_FIELDS"));
        param.setCustomParam("sceneId", own.getCustomParam("sceneId"));
        param.setCustomParam("scene_number", own.getCustomParam("sceneNumber"));
        getView().showForm(param);
    }
}
