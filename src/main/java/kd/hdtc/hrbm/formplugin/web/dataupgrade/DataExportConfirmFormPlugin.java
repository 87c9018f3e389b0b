/*
 * Backs a confirmation dialog for exporting one data upgrade record: the caller passes
 * "dataUpgradeId" as a custom parameter. On creation the dialog shows that record's version name
 * and number in labels. On "ok" it returns the action "export_confirm" with the same id to the
 * parent and closes.
 */
package kd.hdtc.hrbm.formplugin.web.dataupgrade;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

import org.apache.commons.collections4.MapUtils;

/**
 * description: 数据导出记录二次确认会话框插件
 */
public class DataExportConfirmFormPlugin extends HRDataBaseEdit implements DataUpgradeConstants {

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Setting the id on the "dataupgrade" field loads the referenced object; if the id is
        // missing or matches nothing, the labels are left unset.
        Long dataUpgradeId = MapUtils.getLong(customParams, "dataUpgradeId");
        getModel().setValue("dataupgrade", dataUpgradeId);

        DynamicObject dataUpgrade = getModel().getDataEntity().getDynamicObject("dataupgrade");
        if (null == dataUpgrade) {
            return;
        }
        Label version = this.getView().getControl("version");
        version.setText(dataUpgrade.getString("version.name"));
        Label number = this.getView().getControl("number");
        number.setText(dataUpgrade.getString("number"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        // Only the "ok" operation returns data; other operations, such as closing the dialog,
        // return nothing to the parent.
        if ("ok".equals(key)) {
            Map<String, Object> returnData = new HashMap<>();
            returnData.put("action", "export_confirm");
            Long dataUpgradeId = (Long) this.getView().getFormShowParameter().getCustomParam("dataUpgradeId");
            returnData.put("dataUpgradeId", dataUpgradeId);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }
}
