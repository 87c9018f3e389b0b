/*
 * A dialog for defining a new entry type: the user picks a main logic entity, an entry code and an
 * entry title, and the values are returned to the parent. The parent supplies custom parameters:
 * an optional preselected "mainentity", the "bizobj" id that limits the F7 list, and a
 * "sceneCardconfigid" that is stored on the data entity and echoed back unchanged.
 * registerListener ties the F7 filter and the OK button to this plugin. beforeF7Select narrows the
 * lookup through buildAndAddQFilter. On OK, returnData checks the inputs in order and returns the
 * result only when every check passes.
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
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 新增分录类型
 */
public class SelectCommonEntryEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * 分录编码字段
     */
    private static final String ENTRY_NUMBER = "entrynumber";

    /**
     * 分录标题字段
     */
    private static final String ENTRY_NAME = "entryname";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 主逻辑实体表字段
        BasedataEdit mainEntityEdit = this.getView().getControl("mainentity");
        // 增加F7选择监听事件
        mainEntityEdit.addBeforeF7SelectListener(this);
        // 确认按钮事件
        Button buttonOk = this.getView().getControl("btnok");
        buttonOk.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 传入的主逻辑实体
        String mainLogicEntity = (String)formShowParameter.getCustomParam("mainentity");
        // The preset runs only for a non-empty id, so a missing parameter leaves the field for the
        // user to choose.
        if (HRStringUtils.isNotEmpty(mainLogicEntity)) {
            this.getModel().setValue("mainentity", mainLogicEntity);
        }
        // Kept on the data entity so returnData can send the same value back to the parent.
        String sceneCardConfigId = (String)formShowParameter.getCustomParam("sceneCardconfigid");
        this.getModel().getDataEntity().set("sceneCardconfigid", sceneCardConfigId);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        if ("mainentity".equals(fieldName)) {
            ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // bizobj must be a numeric string, because Long.parseLong in buildAndAddQFilter throws
            // NumberFormatException for null or non-numeric text and the F7 list then fails to
            // open.
            String bizObjId = (String)this.getView().getFormShowParameter().getCustomParam("bizobj");
            buildAndAddQFilter(listShowParameter.getListFilterParameter().getQFilters(), bizObjId);
        }

    }

    /**
     * 构建并添加逻辑实体查询过滤器
     *
     * @param qFilters 已存在的过滤器列表
     * @param bizObjId 业务对象ID
     */
    public void buildAndAddQFilter(List<QFilter> qFilters, String bizObjId) {
        // Appends four conditions to the caller's list in place: bizobj equal to the given id,
        // cusstatus "1", and both isfieldext and mainentity true.
        qFilters.add(new QFilter("bizobj", "=", Long.parseLong(bizObjId)));
        qFilters.add(new QFilter("cusstatus", "=", "1"));
        qFilters.add(new QFilter("isfieldext", "=", Boolean.TRUE));
        qFilters.add(new QFilter("mainentity", "=", Boolean.TRUE));
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            returnData();
        }
    }

    /**
     * 数据回传
     */
    private void returnData() {
        // 准备结果容器，预估大小为2
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        IDataModel model = this.getModel();
        // 从实体数据中获取主逻辑实体、编码和名称
        DynamicObject logicEntity = model.getDataEntity().getDynamicObject("mainentity");
        String entityNumber = model.getDataEntity().getString(ENTRY_NUMBER);
        String entityName = model.getDataEntity().getString(ENTRY_NAME);

        // 校验逻辑实体对象是否为空
        if (logicEntity == null) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先选择主逻辑实体。", "SelectCommonEntryEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        // 校验实体编号是否为空
        if (HRStringUtils.isEmpty(entityNumber)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先输入编码。", "SelectCommonEntryEditPlugin_2", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        // 校验实体名称是否为空
        if (HRStringUtils.isEmpty(entityName)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先输入标题。", "SelectCommonEntryEditPlugin_3", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        // 校验实体编号长度
        int minNumberLength = 4;
        if (entityNumber.length() < minNumberLength) {
            this.getView().showTipNotification(
                ResManager.loadKDString("编码最少需要输入四位数。", "SelectCommonEntryEditPlugin_4", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        // The entity is returned as its long id, and the title is sent twice, under entryname and
        // maintitle.
        result.put("mainentity", logicEntity.getLong("id"));
        result.put(ENTRY_NUMBER, entityNumber);
        result.put(ENTRY_NAME, entityName);
        result.put("maintitle", entityName);
        result.put("sceneCardconfigid", this.getModel().getDataEntity().getString("sceneCardconfigid"));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

}
