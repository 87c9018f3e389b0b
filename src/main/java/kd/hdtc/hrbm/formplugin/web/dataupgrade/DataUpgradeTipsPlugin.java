/*
 * Shows a tip dialog whose content depends on the executeStatus custom parameter.
 * afterCreateNewData puts one of three localized messages in the tips label, and beforeBindData
 * hides the retry and/or view-progress buttons for the same status. Either remaining button, once
 * its operation finishes, opens the hrbm_dataexecrecord list in a new main tab through the parent
 * view and then closes this dialog.
 */
package kd.hdtc.hrbm.formplugin.web.dataupgrade;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 数据包升级-提示框
 */
public class DataUpgradeTipsPlugin extends HRDataBaseEdit implements DataUpgradeConstants {

    /**
     * 重试
     */
    private static final String BTN_RETRY = "retry";

    /**
     * 进度查看
     */
    private static final String BTN_VIEWPROGRESS = "viewprogress";

    /**
     * 列表表单标识
     */
    private static final String BOS_LIST = "bos_list";

    @Override
    public void afterCreateNewData(final EventObject e) {
        super.afterCreateNewData(e);

        String executeStatus = (String)this.getView().getFormShowParameter().getCustomParam("executeStatus");

        String text = null;
        // Any value other than "0", "1" or "2", including null, leaves text null, and that null is
        // set on the label.
        if ("0".equals(executeStatus)) {
            text = ResManager.loadKDString("系统检测到当前业务模型存在待更新的数据，可能对您使用功能造成影响，"
                + "如需更新数据，可前往“系统服务云->调度中心->调度计划”手动执行定时任务。", "DataUpgradeTipsPlugin_0", "hdtc-hrbm-formplugin");
        } else if ("1".equals(executeStatus)) {
            text = ResManager.loadKDString("系统检测到当前业务模型数据正在更新，可前往“HR业务模型>执行记录”查看进度，建议更新完成后再操作。",
                "DataUpgradeTipsPlugin_1", "hdtc-hrbm-formplugin");
        } else if ("2".equals(executeStatus)) {
            text = ResManager.loadKDString("系统检测到当前业务模型存在未更新成功的数据，可能对您使用功能造成影响，"
                + "如需更新数据，可前往“HR业务模型>执行记录”处理错误信息后重试。", "DataUpgradeTipsPlugin_2", "hdtc-hrbm-formplugin");
        }

        Label tips = this.getView().getControl("tips");
        tips.setText(text);
    }

    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        String executeStatus = (String)this.getView().getFormShowParameter().getCustomParam("executeStatus");
        // "0" hides both buttons, "1" hides only retry, "2" hides only view progress, and any
        // other value leaves both visible.
        if ("0".equals(executeStatus)) {
            this.getView().setVisible(false, BTN_RETRY, BTN_VIEWPROGRESS);
        } else if ("1".equals(executeStatus)) {
            this.getView().setVisible(false, BTN_RETRY);
        } else if ("2".equals(executeStatus)) {
            this.getView().setVisible(false, BTN_VIEWPROGRESS);
        }
    }

    /**
     * 操作结束动作
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();

        switch (key) {
            // Both keys lead to the same place: no retry runs here; the user is sent to the
            // execution record list.
            case BTN_RETRY:
            case BTN_VIEWPROGRESS:
                // The list is opened before close() because showExecuteRecordList goes through
                // this view's parent view.
                this.showExecuteRecordList();
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 展示执行记录列表
     */
    private void showExecuteRecordList() {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId(BOS_LIST);
        showParameter.setBillFormId("hrbm_dataexecrecord");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The parent view must exist. The list is shown through the parent, so it opens from the
        // parent rather than from this dialog, which closes next.
        this.getView().getParentView().showForm(showParameter);
        // Pushes the parent's pending show-form action out with this dialog's response.
        this.getView().sendFormAction(this.getView().getParentView());
    }
}
