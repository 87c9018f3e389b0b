/*
 * Hosts two list areas. On binding it opens the business model tree with the
 * hrbm_logicentityselreldf list in bm_flex. Selecting the custom scenario tab opens the
 * hrbm_dfsceneinfo list in custom_flex, filtered to bizmodel 0. showList keeps one opened list
 * page per parent page and form id in the session, so selecting the tab again reuses that page
 * instead of opening another.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public class DFSceneInfoOpEditPlugin extends AbstractHDTCFormPlugin implements TabSelectListener {

    private static final String CUSTOM_SCENARIO_TAB = "customscenariotab";
    private static final String BM_FLEX = "bm_flex";
    private static final String CUSTOM_FLEX = "custom_flex";
    private static final String BOS_LIST = "bos_list";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();
        ListShowParameter listShowParameter = new ListShowParameter();
        // 自定义方案
        if (HRStringUtils.equals(tabKey, CUSTOM_SCENARIO_TAB)) {
            addQFilterCustom(listShowParameter);
            showList(listShowParameter, BOS_LIST, "hrbm_dfsceneinfo", CUSTOM_FLEX);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // 业务模型
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("hrbm_dfbizmodeltree");
        listShowParameter.setBillFormId("hrbm_logicentityselreldf");
        listShowParameter.getOpenStyle().setTargetKey(BM_FLEX);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        this.getView().showForm(listShowParameter);
    }

    public void addQFilterCustom(ListShowParameter listShowParameter) {
        List<QFilter> qFilterList = new ArrayList<>(10);
        // Keeps only rows whose bizmodel value is 0; setQFilters replaces any filters already on
        // the parameter.
        QFilter validFilter = new QFilter("bizmodel", "=", 0L);
        qFilterList.add(validFilter);
        // 增加过滤条件
        listShowParameter.getListFilterParameter().setQFilters(qFilterList);
    }

    /**
     * The session key is the parent page id followed by formId. When a page id is stored under
     * that key and the session still holds its show parameter, the stored parameter is reused and
     * nothing is shown again, so the parameter passed in, including its filter, is ignored.
     * Otherwise the passed parameter is configured and shown. In both cases the resulting page id
     * is written back under the key.
     */
    public void showList(ListShowParameter listShowParameter, String formId, String billFormId, String targetKey) {
        String unique = this.getView().getPageId() + formId;
        String pageId = SessionManager.getCurrent().get(unique);
        if (HRStringUtils.isNotEmpty(pageId) && SessionManager.getCurrent().getFormShowParameter(pageId) != null) {
            listShowParameter = (ListShowParameter)SessionManager.getCurrent().getFormShowParameter(pageId);
        } else {
            // 初始化参数
            listShowParameter.setBillFormId(billFormId);
            listShowParameter.getOpenStyle().setTargetKey(targetKey);
            listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            listShowParameter.setFormId(formId);
            listShowParameter.setParentPageId(this.getView().getPageId()); // 父页面id,需设置
            this.getView().showForm(listShowParameter);
        }
        SessionManager.getCurrent().put(unique, listShowParameter.getPageId());
    }
}
