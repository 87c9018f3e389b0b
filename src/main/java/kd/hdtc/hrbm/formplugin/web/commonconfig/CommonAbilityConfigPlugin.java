/*
 * Hosts a tab control in which each tab embeds a separate configuration form. registerListener
 * subscribes this plugin to tab selection, beforeBindData makes "listsearch" the active tab, and
 * tabSelected opens the form that matches the selected tab inside that tab's container. Every
 * embedded form receives this view's own custom parameters, so any context passed to this page
 * also reaches the child pages.
 */
package kd.hdtc.hrbm.formplugin.web.commonconfig;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * 通用能力页签配置
 *
 */
public class CommonAbilityConfigPlugin extends HDTCDataBaseEdit implements TabSelectListener {

    private static final String TAB_AP = "tabap";

    /**
     * 注册页签--配置监听器
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getView().getControl(TAB_AP);
        // Without this registration tabSelected is never called and no tab content is opened.
        tab.addTabSelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        Tab tab = this.getView().getControl(TAB_AP);
        // This makes the list search tab the active one when the page first binds its data.
        tab.activeTab("listsearch");
    }

    /**
     * 底下页签切换事件
     */
    @Override
    public void tabSelected(TabSelectEvent evt) {

        String tabKey = evt.getTabKey();
        switch (tabKey) {
            case "listsearch":
                // The list search tab uses a BaseShowParameter instead of going through showPage,
                // but otherwise applies the same open style, target and custom parameters.
                BaseShowParameter baseShowParameter = new BaseShowParameter();
                baseShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                baseShowParameter.getOpenStyle().setTargetKey(tabKey);
                baseShowParameter.setFormId("hrbm_listsearchconf");
                baseShowParameter.setCustomParams(getView().getFormShowParameter().getCustomParams());
                getView().showForm(baseShowParameter);
                break;
            case "importexport":
                this.showPage("hrbm_importexportconfig", tabKey);
                break;
            case "publish":
                this.showPage("hrbm_publishconfig", tabKey);
                break;
            // Tab keys other than the three handled ones open nothing.
            default:
                break;
        }
    }

    private void showPage(String pageNumber, String targetKey) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The target key is the tab key itself, so the form renders inside the tab that was
        // selected.
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setFormId(pageNumber);
        formShowParameter.setCustomParams(getView().getFormShowParameter().getCustomParams());
        getView().showForm(formShowParameter);
    }
}
