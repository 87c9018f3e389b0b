/*
 * A dialog for choosing an information type and a multi-line setting, and for returning the
 * matching template and main logic entity to the parent form. When the form opens,
 * afterCreateNewData presets "infotype" from the main logic entity passed in by the parent, and
 * beforeBindData fills three explanation labels. On OK, click turns infotype plus mulline into a
 * rule string, looks up the template mapping for that rule, and maps infotype back to a logic
 * entity. It then hands all of these to the parent through the form's own custom parameter map and
 * closes the dialog.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.ITempMappingDomainService;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

public class ScheduleQuestEditPlugin extends AbstractHDTCFormPlugin {

    ITempMappingDomainService tempMappingDomainService =
        ServiceFactory.getService(ITempMappingDomainService.class);

    ILogicEntityDomainService logicEntityDomainService =
        ServiceFactory.getService(ILogicEntityDomainService.class);

    /**
     * Maps infotype codes to logic entity numbers, the reverse of the branches in
     * afterCreateNewData; a code outside "1" to "3" yields null here.
     */
    private static final Map<String, String> PERSON_TYPE_MAP =
        ImmutableMap.of("1", "hrpi_person", "2", "hrpi_employee", "3", "hrpi_depemp");

    /**
     * These three texts are resolved once per plugin instance through ResManager and are applied
     * to the labels in beforeBindData.
     */
    private final String PERSON_LABEL_TEXT = ResManager.loadKDString(
        "个人信息，比如年龄、联系电话、家庭住址、教育经历等不因为企业产生变更的信息",
        "ScheduleQuestEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]);

    private final String COMPANY_LABEL_TEXT = ResManager.loadKDString(
        "企业服务过程中产生的信息，如协议工作地、企业培训记录、薪资发放账户、试用期表现、试用期情况评定等，且用工关系类型变更后，信息会跟随新的用工经历更新，不同阶段的数据是否要按照管理组织做权限控制或展示限制",
        "ScheduleQuestEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]);

    private final String ORG_LABEL_TEXT = ResManager.loadKDString(
        "企业服务过程中产生的任职情况变化，如调动、外派或兼职产生的任职信息变化，或跟岗位/行政组织严格关联的信息",
        "ScheduleQuestEditPlugin_2", "hdtc-hrbm-formplugin", new Object[0]);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners("btnok");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String operateKey = propertyChangedArgs.getProperty().getName();
        // Only changes to infotype matter here; every other property change is ignored.
        if ("infotype".equals(operateKey)) {
            // Both branches set mulline to "1"; only a value other than "3" also re-enables the
            // mulline field, so after type "3" its enabled state stays as it was.
            if ("3".equals(getModel().getValue("infotype"))) {
                this.getModel().setValue("mulline", "1");
            } else {
                this.getModel().setValue("mulline", "1");
                this.getView().setEnable(Boolean.TRUE, new String[] {"mulline"});
            }

        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The parent passes the main logic entity id as a string custom parameter named
        // "mainentity".
        String mainLogicEntity = (String)this.getView().getFormShowParameter().getCustomParam("mainentity");
        // 查询传入的主逻辑实体
        DynamicObject logicEntity = logicEntityDomainService.getLogicEntityInfoById(mainLogicEntity);

        // A missing entity, or a number other than the three person entities, leaves infotype at
        // its default.
        if (!HRObjectUtils.isEmpty(logicEntity)) {
            String logicEntityNumber = logicEntity.getString("number");
            // 单据员工基础信息
            if ("hrpi_person".equals(logicEntityNumber)) {
                this.getModel().setValue("infotype", "1");
            } else {
                // 单据工作经历
                if ("hrpi_employee".equals(logicEntityNumber)) {
                    this.getModel().setValue("infotype", "2");
                } else {
                    // 员工任职经历单据
                    if ("hrpi_depemp".equals(logicEntityNumber)) {
                        this.getModel().setValue("infotype", "3");
                    }
                }
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The casts require these three control keys to be Label controls on the form.
        Label personLabel = (Label)this.getView().getControl("personlabel");
        Label companyLabel = (Label)this.getView().getControl("companylabel");
        Label orgLabel = (Label)this.getView().getControl("orglabel");

        personLabel.setText(PERSON_LABEL_TEXT);
        companyLabel.setText(COMPANY_LABEL_TEXT);
        orgLabel.setText(ORG_LABEL_TEXT);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            String infoType = (String)this.getModel().getValue("infotype");
            String mulLine = (String)this.getModel().getValue("mulline");
            // The template lookup depends on both values, so changing how mulline is set changes
            // which template is found.
            String ruleStr = tempMappingDomainService.generateRuleStr(infoType, mulLine);
            DynamicObject tempMapping = tempMappingDomainService.getTempMappingByRule(ruleStr);

            // The map belongs to this dialog's show parameter, so the data returned also carries
            // every parameter the parent passed in; entries put here overwrite them.
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            customParams.put("template", tempMapping == null ? 0L : tempMapping.getLong("id"));
            customParams.put("mulline", mulLine);

            // 设置主逻辑实体
            String personTypeNumber = PERSON_TYPE_MAP.get(infoType);
            DynamicObject[] logicEntity = logicEntityDomainService.getLogicEntityInfoByNumber(personTypeNumber);
            if (!HRArrayUtils.isEmpty(logicEntity)) {
                customParams.put("mainentity", logicEntity[0].getString("id"));
            }

            // The data must be returned before close so the parent receives it while the dialog
            // still exists.
            this.getView().returnDataToParent(customParams);
            this.getView().close();
        }
    }

}
