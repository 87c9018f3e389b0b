/*
 * Fills the content field of the error message form from the content_value parameter passed by the
 * opening page, after the base class has run its own binding step.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.EventObject;

import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * 报错信息插件
 */
public class DFErrorMsgEditPlugin extends HDTCDataBaseEdit {

    @Override
    public void beforeBindData( EventObject event) {
        super.beforeBindData(event);
        String content =  (String) getView().getFormShowParameter().getCustomParam("content_value");
        getView().getModel().setValue("content", content);
    }


}
