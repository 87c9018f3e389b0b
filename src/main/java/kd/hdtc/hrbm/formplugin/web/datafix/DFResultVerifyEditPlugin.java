/*
 * Shows the check pages configured for a data fix scene and lets the user mark a batch's
 * verification as passed or failed. beforeBindData copies the scene id and batch number from the
 * show parameters into the model and rebuilds the card entry from the scene's check pages.
 * afterBindData selects the first row, and clicking a row shows that page's business view in a
 * panel. The two verify operations are intercepted to open a modal verification form, and closing
 * that form then closes this page.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.Arrays;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFCheckPageEntityService;
import kd.hdtc.hrbm.common.utils.PageParameterDealUtil;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * 校验结果页面
 *
 */
public class DFResultVerifyEditPlugin extends HDTCDataBaseEdit implements RowClickEventListener {


    private final IDFCheckPageEntityService dfCheckPageEntityService = ServiceFactory.getService(IDFCheckPageEntityService.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Registering on the card entry sends row clicks to entryRowClick below.
        CardEntry itemCardEntry = getControl("checkpagedentryentity");
        itemCardEntry.addRowClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // toString throws NullPointerException when a parameter is missing, so both df_scene_id
        // and batch_number must be passed. The empty check only keeps a blank scene id away from
        // setModelInfo.
        String dfSceneId = getView().getFormShowParameter().getCustomParam("df_scene_id").toString();
        String batchNumber = getView().getFormShowParameter().getCustomParam("batch_number").toString();
        if (StringUtils.isEmpty(dfSceneId)) {
            return;
        }
        getModel().setValue("batch_number", batchNumber);
        getModel().setValue("df_scene_id", dfSceneId);
        setModelInfo(dfSceneId);
    }

    private void setModelInfo(String dfSceneId) {
        // Long.parseLong throws NumberFormatException for a scene id that is not numeric.
        DynamicObject[] checkPages = dfCheckPageEntityService.getCheckPagesByDfSceneId(Long.parseLong(dfSceneId));
        DynamicObjectCollection dynamicObjectCollection = getModel().getDataEntity(true)
                .getDynamicObjectCollection("checkpagedentryentity");
        // Clearing first makes a rebind replace the rows instead of appending duplicates. One new
        // row is then added per check page, in the order the service returns them.
        dynamicObjectCollection.clear();
        Arrays.stream(checkPages).forEach(checkPage->{
            DynamicObject dy =dynamicObjectCollection.addNew();
            DynamicObject checkEntity = checkPage.getDynamicObject("checkentity");
            // A check page without a check entity still gets a row, but its pagename and pageid
            // stay unset.
            if(checkEntity != null) {
                dy.set("pagename", checkEntity.getString("name"));//页面
                dy.set("pageid", checkEntity.getString("id"));
            }
            dy.set("checkpagecfgid", checkPage.getLong("id"));
            dy.set("checkparamcfg", checkPage.getString("checkparamcfg"));
        });
        // The entry was filled on the data entity directly, so the view is refreshed explicitly to
        // show the new rows.
        getView().updateView("checkpagedentryentity");
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        EntryGrid itemEntry = getControl("checkpagedentryentity");
        DynamicObjectCollection dynamicObjectCollection = getModel().getDataEntity(true)
                .getDynamicObjectCollection("checkpagedentryentity");
        if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
            // Row 0 is selected only when at least one check page row exists.
            itemEntry.selectRows(0);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        DynamicObject entityDy = getModel().getEntryRowEntity("checkpagedentryentity", row);
        // Nothing is shown when no row entity comes back for the clicked row.
        if(entityDy!= null){
            String pageId = entityDy.getString("pageid");
            String checkParamCfg = entityDy.getString("checkparamcfg");
            // The stored check parameter configuration and page id decide which business page is
            // rendered in the showbizpageinfopanel container.
            PageParameterDealUtil.showBusiView(checkParamCfg, this.getView(), pageId, "showbizpageinfopanel");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if(operateKey.equals("verify_not_pass") || operateKey.equals("verify_pass")){
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("hrbm_df_verifypage");
            // Pass maps to S and not pass maps to F. The status and the batch number go to
            // hrbm_df_verifypage as custom parameters.
            String verifyStatus ="S";
            if(operateKey.equals("verify_not_pass")){
                verifyStatus ="F";
            }
            // The operation key becomes the callback action id, which closedCallBack checks.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, operateKey));
            formShowParameter.setCustomParam("verifystatus", verifyStatus);
            // batch_number is read again from this page's own show parameters, so this also throws
            // if it was not passed.
            formShowParameter.setCustomParam("batch_number", getView().getFormShowParameter().getCustomParam("batch_number").toString());
            getView().showForm(formShowParameter);
            // Cancelling stops the operation itself from running here, so only the modal is
            // opened.
            args.setCancel(true);
        }
    }

    @Override
    public void closedCallBack( ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Closing the modal opened by either verify action also closes this result page, whatever
        // the modal returned.
        if(actionId.equals("verify_not_pass") || actionId.equals("verify_pass")){
            getView().close();
        }
    }

}
