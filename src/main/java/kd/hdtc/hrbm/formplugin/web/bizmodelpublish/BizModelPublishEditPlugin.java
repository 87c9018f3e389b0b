/*
 * Replaces the picker of the multi-select logicentity field with a tree-style selection form that
 * has a localized caption. The plugin registers itself as that field's F7 listener when listeners
 * are set up. It then rewrites the show parameters each time the field's selection dialog is about
 * to open.
 */
package kd.hdtc.hrbm.formplugin.web.bizmodelpublish;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * description:业务模型发布FormPlugin
 */
public class BizModelPublishEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        MulBasedataEdit logicEntityEdit = getControl("logicentity");
        // Without this registration, beforeF7Select is never called for the field.
        logicEntityEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        if ("logicentity".equals(fieldName)) {
            // Only the form id and caption are changed here, so every other show setting stays as
            // the event supplied it.
            beforeF7SelectEvent.getFormShowParameter().setFormId("hrbm_logicentitytreef7");
            beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("发布逻辑实体", "BizModelPublishEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
        }
    }
}
