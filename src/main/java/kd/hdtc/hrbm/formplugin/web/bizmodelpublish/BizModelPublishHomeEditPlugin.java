/*
 * Acts as a host page whose content container embeds one of two child forms, chosen before data
 * binding. The choice depends only on whether the loadConfigPage custom parameter is present. When
 * it is absent, the publish record list opens; any value opens the publish process form instead.
 * Both children get closePublishHomePage set to "1", which the list plugin reads while closing so
 * that it can shut this host as well.
 */
package kd.hdtc.hrbm.formplugin.web.bizmodelpublish;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * description:业务模型发布home
 *
 */
public class BizModelPublishHomeEditPlugin extends HDTCDataBaseEdit {

    /**
     * Key of the container control that both child forms are embedded into.
     */
    private static final String KEY_CONTENT = "content";

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        String loadConfigPage = (String) getView().getFormShowParameter().getCustomParam("loadConfigPage");
        // 默认加载交付单据管理页面
        if (null == loadConfigPage) {
            loadBizModelPublishList();
        } else {
            // 仅在加载交付管理->发布时触发该逻辑
            loadBizModelPublishConfig();
        }
    }


    private void loadBizModelPublishList() {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("hrbm_bizmodelpublish");
        listShowParameter.getOpenStyle().setTargetKey(KEY_CONTENT);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // Flags the embedded list so that closing it also closes this host page.
        listShowParameter.setCustomParam("closePublishHomePage", "1");
        getView().showForm(listShowParameter);
    }

    private void loadBizModelPublishConfig() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrbm_bizmodelpubprocess");
        showParameter.getOpenStyle().setTargetKey(KEY_CONTENT);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setCustomParam("closePublishHomePage", "1");
        getView().showForm(showParameter);
    }
}
