/*
 * Handles two list operations on publish records. One downloads the records behind the rows the
 * operation succeeded on. The other opens the publish host form on its process page for the
 * selected row. When the list was opened with closePublishHomePage set to "1", closing it also
 * closes the hosting page.
 */
package kd.hdtc.hrbm.formplugin.web.bizmodelpublish;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.IListView;
import kd.hdtc.hrbm.business.domain.model.IBizModelRecordDomainService;
import kd.hdtc.hrbm.business.domain.model.impl.BizModelRecordDomainServiceImpl;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description:业务模型发布List
 */
public class BizModelPublishListPlugin extends HDTCDataBaseList {

    /**
     * A new service instance is created for each plugin instance, and only the download path uses
     * it.
     */
    IBizModelRecordDomainService bizModelRecordDomainService = new BizModelRecordDomainServiceImpl();

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs arg) {
        super.afterDoOperation(arg);
        String operateKey = arg.getOperateKey();
        switch (operateKey) {
            case "downcicd":
                downloadCICD(arg);
                break;
            case "donothing_transfer":
                openBizModelPublishHome();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event){
        super.beforeClosed(event);
        IFormView parentView = this.getView().getParentView();
        String closePublishHomePage = (String) getView().getFormShowParameter().getCustomParam("closePublishHomePage");
        // Only a list embedded by the home form carries the "1" flag, so a list opened elsewhere
        // closes alone.
        if(null != parentView && "1".equals(closePublishHomePage)){
            //关闭交付管理
            parentView.invokeOperation("close");
            // Sends the parent's queued close operation out with this view's response so that the
            // parent actually closes.
            this.getView().sendFormAction(parentView);
        }
    }

    private void downloadCICD(AfterDoOperationEventArgs arg) {
        // Only rows whose operation succeeded are mapped to record ids, so failed rows are never
        // downloaded.
        List<Object> bizModelRecordIdList = bizModelRecordDomainService.getBizModelRecordIdsByIds(arg.getOperationResult().getSuccessPkIds());
        if (bizModelRecordDomainService.downloadRecordByIds(bizModelRecordIdList, getView())) {
            // A datanumber entry in the page cache suppresses the success notice once and is then
            // removed, so the next download shows the notice again.
            if (HRStringUtils.isEmpty(this.getView().getPageCache().get("datanumber"))) {
                getView().showSuccessNotification(ResManager.loadKDString("下载成功", "BizModelPublishListPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
            } else {
                getView().getPageCache().remove("datanumber");
            }
        } else {
            getView().showErrorNotification(ResManager.loadKDString("下载失败", "BizModelPublishListPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
        }
    }


    /**
     * 打开对应的建模单据发布的单据.
     */
    private void openBizModelPublishHome() {
        // Assumes the view is a list view with a current row selected.
        Object selectedKey = ((IListView) this.getView()).getCurrentSelectedRowInfo()
                .getPrimaryKeyValue();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrbm_bizmodelpublishhome");
        showParameter.setCaption(
                ResManager.loadKDString("业务模型发布", "BizModelPublishListPlugin_2", "hdtc-hrbm-formplugin", new Object[0]));
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Any non-null value makes the host form load the process page instead of the list.
        showParameter.setCustomParam("loadConfigPage", "1");
        // 界面传递的ID
        showParameter.setCustomParam("currentSelectedRowKey", selectedKey);
        getView().showForm(showParameter);
    }
}
