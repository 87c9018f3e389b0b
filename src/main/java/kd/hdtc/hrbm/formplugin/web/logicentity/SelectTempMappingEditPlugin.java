/*
 * A dialog that picks a bill template from which to copy entries and returns the template's id to
 * the parent. registerListener ties the "billtemp" F7 and the OK button to this plugin.
 * beforeF7Select limits the F7 list to templates whose mapping rule mentions persionBillTplType.
 * sceneCardconfigid arrives as a custom parameter, is stored on the data entity in beforeBindData,
 * and is sent back with the choice. When no template is chosen, OK shows a tip and the dialog
 * stays open.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * @Description 分录拷贝单据模版
 */
public class SelectTempMappingEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {
    /**
     * 模版
     */
    private static final String BILL_TEMP = "billtemp";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 单据模版字段
        BasedataEdit billTempEdit = this.getView().getControl(BILL_TEMP);
        // 增加F7选择监听事件
        billTempEdit.addBeforeF7SelectListener(this);
        // 确认按钮事件
        Button buttonOk = this.getView().getControl("btnok");
        buttonOk.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String sceneCardConfigId = (String)formShowParameter.getCustomParam("sceneCardconfigid");
        // Stored on the data entity so returnData can send the same value back.
        this.getModel().getDataEntity().set("sceneCardconfigid", sceneCardConfigId);
    }

    /**
     * 过滤模版，映射规则为 persionBillTplType  的模版
     *
     * @param beforeF7SelectEvent F7选择前事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        if (BILL_TEMP.equals(fieldName)) {
            ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.setCaption(ResManager.loadKDString("单据模板", "SelectTempMappingEditPlugin_2", "hdtc-hrbm-formplugin", new Object[0]));
            List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
            // A substring match, so a rule that contains persionBillTplType among other text still
            // qualifies; this is the same rule key that SelectExtBillEditPlugin uses to find its
            // templates.
            qFilters.add(new QFilter("mappingrule", "like", "%persionBillTplType%"));
        }
    }

    /**
     * 处理事件，根据触发事件的源控件的键值判断是否为特定按钮并执行相应操作。
     *
     * @param evt 触发的事件对象。
     */
    @Override
    public void click(EventObject evt) {
        // 获取触发事件的源控件的键值。
        String key = ((Control)evt.getSource()).getKey();
        // 判断键值是否为"btnok"，即判断是否为确定按钮。
        if ("btnok".equals(key)) {
            // 如果是确定按钮，则执行返回数据操作。
            returnData();
        }
    }

    /**
     * 数据回传
     */
    private void returnData() {
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        IDataModel model = this.getModel();
        DynamicObject tempMappingDy = model.getDataEntity().getDynamicObject(BILL_TEMP);
        // The check comes before building the result, so a missing template never produces a
        // return to the parent.
        if (tempMappingDy == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择单据模版。", "SelectTempMappingEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        // The template goes back as its long id; the parent receives the data before the dialog
        // closes.
        result.put("template", tempMappingDy.getLong("id"));
        result.put("sceneCardconfigid", this.getModel().getDataEntity().getString("sceneCardconfigid"));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

}
