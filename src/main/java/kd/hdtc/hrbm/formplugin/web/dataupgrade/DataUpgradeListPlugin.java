/*
 * Keeps the export, publish and cancel-publish list operations to one selected data package, and
 * runs the export through a confirmation dialog. beforeDoOperation cancels any of the three
 * operations with a localized tip when more than one row is selected, and export and publish also
 * when none is. For publish, it also hands
 * the selected row's primary key and this view to the export domain service before the operation
 * runs. After exportdata succeeds, a modal confirmation form opens with the current row's id. Its
 * close callback exports only if the form returns action export_confirm. After publish or
 * nopublish succeeds, the list is refreshed.
 */
package kd.hdtc.hrbm.formplugin.web.dataupgrade;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.dataupgrade.export.IDataUpgradeExportDomainService;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class DataUpgradeListPlugin extends HRDataBaseList implements DataUpgradeConstants {

    /**
     * 导出数据二次弹框确认的回调标识
     */
    private static final String EXPORT_DATA_CONFIRM_CLOSE = "export_data_confirm_close";

    /**
     * A single static service instance, resolved when the class loads, serves both the publish
     * path and the confirmed export in closedCallBack.
     */
    private static IDataUpgradeExportDomainService dataUpgradeExportDomainService =
            ServiceFactory.getService(IDataUpgradeExportDomainService.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        final String key = formOperate.getOperateKey();

        final ListView listView = (ListView)this.getView();
        final ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // This is false for an empty or single-row selection, so only two or more rows cancel an
        // operation here; export and publish, which act on one row, cancel an empty selection too.
        final boolean selectMoreThanOne = CollectionUtils.isNotEmpty(selectedRows)
                && selectedRows.size() > 1;
        switch (key) {
            case "exportdata":
                if(selectMoreThanOne || CollectionUtils.isEmpty(selectedRows)){
                    getView().showTipNotification(ResManager.loadKDString("仅支持单个数据包导出，请重新选择。",
                            "DataUpgradeEdit_0", "hdtc-hrbm-formplugin", new Object[0]));
                    // Cancelling here stops the operation, so afterDoOperation does not open the
                    // confirmation form for a multi-row selection.
                    args.setCancel(true);
                }
                break;
            case "publish":
                if(selectMoreThanOne || CollectionUtils.isEmpty(selectedRows)){
                    getView().showTipNotification(ResManager.loadKDString("仅支持单个数据包发布，请重新选择。",
                            "DataUpgradeEdit_1", "hdtc-hrbm-formplugin", new Object[0]));
                    args.setCancel(true);
                    break;
                }
                // Reached only when exactly one row is selected; the first row's primary key is
                // cast to Long and passed to exportDataForPublish while the publish operation is
                // still pending.
                Long dataUpgradeId = (Long)selectedRows.get(0).getPrimaryKeyValue();
                dataUpgradeExportDomainService.exportDataForPublish(dataUpgradeId, getView());
                break;
            case "nopublish":
                if(selectMoreThanOne){
                    getView().showTipNotification(ResManager.loadKDString("仅支持单个数据包取消发布，请重新选择。",
                            "DataUpgradeEdit_2", "hdtc-hrbm-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
            default:
                break;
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
            // 导出数据
            case "exportdata":
                // 弹出二次弹框确认
                if (args.getOperationResult().isSuccess()) {
                    this.showConfirmForm();
                }
                break;
            case "publish":
            case "nopublish":
                // 发布状态变化后刷新列表
                if (args.getOperationResult().isSuccess()) {
                    this.getView().invokeOperation("refresh");
                }
            default:
                break;
        }
    }

    /**
     * 处理导出确认弹框关闭后的回调
     * @param event
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();

        // Callbacks from any other child form are ignored.
        if (EXPORT_DATA_CONFIRM_CLOSE.equals(actionId)) {
            Map<String, Object> returnData = (Map<String, Object>)event.getReturnData();
            // If the confirmation form returned nothing, no export takes place.
            if (null == returnData) {
                return;
            }

            if ("export_confirm".equals(returnData.get("action"))) {
                // The id comes from the dialog's returned map rather than the current selection,
                // so the export targets the row that was current when the dialog opened.
                Long dataUpgradeId = ConvertUtils.toLong(returnData.get("dataUpgradeId"));
                dataUpgradeExportDomainService.exportData(dataUpgradeId, getView());
            }
        }
    }

    /**
     * 弹出数据包升级记录二次确认弹框
     */
    private void showConfirmForm() {
        final ListView listView = (ListView)this.getView();
        // This uses the current selected row, not getSelectedRows; the value becomes the
        // dataUpgradeId custom parameter that the confirmation form sends back.
        final Long primaryKey = (Long)listView.getCurrentSelectedRowInfo().getPrimaryKeyValue();

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrbm_exportdataconfirm");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("dataUpgradeId", primaryKey);
        // This literal repeats EXPORT_DATA_CONFIRM_CLOSE; the two must stay identical.
        showParameter.setCloseCallBack(new CloseCallBack(this, "export_data_confirm_close"));
        this.getView().showForm(showParameter);
    }
}
