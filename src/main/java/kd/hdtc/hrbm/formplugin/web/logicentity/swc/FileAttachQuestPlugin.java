/*
 * Dialog that picks an information model type for a salary-related logic entity and returns query
 * settings to the parent. Four panel controls act as shortcuts: clicking one writes its template
 * id into the `infomodeltype` field. On OK the chosen type is checked against `hrbm_tempmapping`,
 * and the `mainentity` parameter is checked against `hrbm_logicentity`. The settings come from the
 * type's `mappingrule` JSON when it has one, or are built from defaults otherwise. They are merged
 * into a copy of the show parameters and returned before the dialog closes.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity.swc;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.util.StringUtils;
import kd.hdtc.hrbm.common.constant.swc.SWCBaseConstants;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class FileAttachQuestPlugin extends AbstractHDTCFormPlugin implements SWCBaseConstants {

	/**
	 * 多条数据区面板（组件）对应的模板id
	 */
	private static final String MULTI_ROW_TEMPLATE_ID = "1992732333119151104";
	/**
	 * 模型类型下拉框的ctrl id
	 */
	private static final String CTRL_KEY_INFO_MODEL_TYPE = "infomodeltype";
	/**
	 * 数据查询方式
	 */
	private static final String VALUE_DATA_QUERY_TYPE_FILE = "1";
	/**
	 * 数据显示方式， 列表
	 */
	private static final String VALUE_SHOW_TYPE_LIST = "2";
	/**
	 * 数据显示方式，表单
	 */
	private static final String VALUE_SHOW_TYPE_FORM = "1";
	/**
	 * CTRL_KEY -> 模板id
	 */
	private final Map<String, String> templateIdOfPanelCtrl = Maps.newHashMapWithExpectedSize(8);

    /**
     * Fills the panel-to-template map that both `registerListener` and the panel branch of `click`
     * rely on; all four panel keys become click targets.
     */
    public FileAttachQuestPlugin() {
        templateIdOfPanelCtrl.put("singlerowpanel", "1992732014444321792");
        templateIdOfPanelCtrl.put("nontimeseqpanel", "1992728996441267200");
        templateIdOfPanelCtrl.put("timeseqpanel", "1992728417258215424");
        templateIdOfPanelCtrl.put("multirowpanel", MULTI_ROW_TEMPLATE_ID);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(new String[]{"btnok"});
        this.addClickListeners(templateIdOfPanelCtrl.keySet().toArray(new String[0]));
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            // Copies the show parameters so the additions do not change the caller's original map.
            Map<String, Object> customParams = new HashMap<>(this.getView().getFormShowParameter().getCustomParams());

            final DynamicObject dataEntity = this.getModel().getDataEntity();
            String infoModelType = dataEntity.getString(CTRL_KEY_INFO_MODEL_TYPE);
            // Each failed check below shows a notification and returns with the dialog still open,
            // so the user can correct the choice.
            if (StringUtils.isEmpty(infoModelType)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择模型类型。", "FileAttachQuestPlugin_0", "hdtc-hrbm-formplugin"));
                return;
            }

            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrbm_tempmapping");
            // The selected model type value is used as the id of a `hrbm_tempmapping` row.
            DynamicObject template = serviceHelper.queryOne("id,mappingrule", ObjectConverter.convert(infoModelType, Long.class, false));
            if (template == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("选择的模型类型已失效，请联系管理员。", "FileAttachQuestPlugin_1", "hdtc-hrbm-formplugin"));
                return;
            }
            serviceHelper = new HRBaseServiceHelper("hrbm_logicentity");
            // The main entity id comes from the `mainentity` custom parameter and must match an
            // existing `hrbm_logicentity` row.
            Long mainEntity = ObjectConverter.convert(this.getView().getFormShowParameter().getCustomParam("mainentity"), Long.class, false);
            DynamicObject mainEntityObj = serviceHelper.queryOne("id,number", mainEntity);
            if (mainEntityObj == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("主实体已失效，请联系管理员。", "FileAttachQuestPlugin_2", "hdtc-hrbm-formplugin"));
                return;
            }
            // The same type id is returned under both `infoModelType` and `template`, and the main
            // entity's number goes under `entityType`.
            customParams.put("infoModelType", infoModelType);
            customParams.put("template", infoModelType);
            customParams.put("entityType", mainEntityObj.getString("number"));
            // 模型类型的映射规则，为mappingrule的json串。
            String mappingRule = template.getString("mappingrule");
            //为空时自己拼
            if (StringUtils.isEmpty(mappingRule)) {
                // Without a mapping rule, defaults are used: data query type "1" always. The
                // multi-row template gets list display "2" with `mulline` "1`; any other type gets
                // form display "1".
                customParams.put("dataQueryType", VALUE_DATA_QUERY_TYPE_FILE);
                if (MULTI_ROW_TEMPLATE_ID.equals(infoModelType)) {
                    customParams.put("showType", VALUE_SHOW_TYPE_LIST);
                    customParams.put("mulline", "1");
                } else {
                    customParams.put("showType", VALUE_SHOW_TYPE_FORM);
                }
            } else {
                // 直接放到map中
                Map<String, Object> mapping = SerializationUtils.fromJsonString(mappingRule, Map.class);
                // The JSON keys are merged after the keys set above, so a mapping rule that
                // contains `template` or `entityType` overrides those values.
                customParams.putAll(mapping);
            }

            this.getView().returnDataToParent(customParams);
            this.getView().close();
        } else {
            String tempIdPanel;
            // A click on a panel sets the model-type field to that panel's template id and
            // refreshes the control; other keys are ignored.
            if ((tempIdPanel = templateIdOfPanelCtrl.get(key)) != null) {
                this.getModel().setValue(CTRL_KEY_INFO_MODEL_TYPE, tempIdPanel);
                this.getView().updateView(CTRL_KEY_INFO_MODEL_TYPE);
            }
        }
    }

}
