/*
 * Shows scene info lists read-only inside a tabbed form. When data is bound it opens the business
 * model tree in bm_flex, and when the custom scenario tab is selected it opens a bos_list of scene
 * info filtered to bizmodel 0 in custom_flex. Both go through showList, which always opens a new
 * list with the hrbm_dfsceneinfolist bill form in view status.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 数据闭环场景定义
 */
public class DFSceneInfoPreEditPlugin extends AbstractHDTCFormPlugin implements TabSelectListener {

    private static final String CUSTOM_SCENARIO_TAB = "customscenariotab";
    private static final String BM_FLEX = "bm_flex";
    private static final String CUSTOM_FLEX = "custom_flex";
    private static final String BOS_LIST = "bos_list";
    private static final String HRBM_DF_BIZ_MODEL_TREE = "hrbm_dfbizmodeltree";
    private static final String HRBM_DFSCENEINFO_LIST = "hrbm_dfsceneinfolist";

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
            showList(listShowParameter, BOS_LIST, CUSTOM_FLEX);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // 业务模型
        ListShowParameter listShowParameter = new ListShowParameter();
        // The tree form hosts the same scene info list as the custom tab, and no filter is added
        // here.
        showList(listShowParameter, HRBM_DF_BIZ_MODEL_TREE, BM_FLEX);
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
     * Only formId and the target container vary between callers. Each call shows the form again
     * without checking for a page already open in that container.
     */
    public void showList(ListShowParameter listShowParameter, String formId, String targetKey) {
        // 初始化参数
        listShowParameter.setBillFormId(HRBM_DFSCENEINFO_LIST);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 设置打开的form为查看状态
        listShowParameter.setStatus(OperationStatus.VIEW);
        listShowParameter.setFormId(formId);
        this.getView().showForm(listShowParameter);
    }

}
