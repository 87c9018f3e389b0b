/*
 * A dialog that picks an extension bill from which to copy entries and returns its number and name
 * to the parent. The F7 on "extbill" is narrowed to bills of the current ISV and of the apps
 * passed as "appId". It is also limited to bills whose inherit path contains an entity of a
 * template mapped to persionBillTplType, and to bills whose number is not yet a logic entity of
 * the app given as "bizAppId". sceneCardconfigid is copied onto the data entity in beforeBindData
 * and echoed back in returnData. Nothing is returned until the user has chosen a bill and pressed
 * OK.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.ITempMappingDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.HDTCArrayUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * @Description 分录拷贝扩展表
 */
public class SelectExtBillEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * 扩展表(二开扩展表)
     */
    private static final String EXT_BILL = "extbill";

    /**
     * 员工经历单据会产生的模版类型
     */
    private static final String PERSION_BILL_TPL_TYPE = "persionBillTplType";

    /**
     * Supplies the templates whose entity ids restrict the bill list through inheritpath.
     */
    private final ITempMappingDomainService tempMappingDomainService =
        ServiceFactory.getService(ITempMappingDomainService.class);

    /**
     * Supplies the logic entities already present in an app, whose numbers are excluded from the
     * list.
     */
    private final ILogicEntityDomainService logicEntityDomainService =
        ServiceFactory.getService(ILogicEntityDomainService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 二开单据字段
        BasedataEdit extBillEdit = this.getView().getControl(EXT_BILL);
        // 增加F7选择监听事件
        extBillEdit.addBeforeF7SelectListener(this);
        // 确认按钮事件
        Button buttonOk = this.getView().getControl("btnok");
        buttonOk.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String sceneCardConfigId = (String)formShowParameter.getCustomParam("sceneCardconfigid");
        this.getModel().getDataEntity().set("sceneCardconfigid", sceneCardConfigId);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldName = event.getProperty().getName();
        if (EXT_BILL.equals(fieldName)) {
            ListShowParameter listShowParameter = (ListShowParameter)event.getFormShowParameter();
            listShowParameter.setCaption(ResManager.loadKDString("二开单据", "SelectExtBillEditPlugin_1",
                "hdtc-hrbm-formplugin", new Object[0]));
            List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
            // The ISV id comes from the current environment, so only bills of that developer are
            // offered.
            String isv = ISVServiceHelper.getISVInfo().getId();
            qFilters.add(new QFilter("isv", "=", isv));
            // The unchecked cast requires the parent to pass "appId" as a List; it is a different
            // parameter from the single "bizAppId" used in getExcludeExistsBillFilter.
            List<Object> appIdList = (List<Object>)this.getView().getFormShowParameter().getCustomParam("appId");
            qFilters.add(new QFilter("bizappid", "in", appIdList));
            // 设置单据选择范围是本对象和父对象
            qFilters.add(this.getInheritPathFilter());
            qFilters.add(this.getExcludeExistsBillFilter());
        }

    }

    /**
     * 获取父对象和本单据的继承关系路径
     *
     * @return {@link QFilter}
     */
    private QFilter getInheritPathFilter() {
        // 获取员工经历单据会产生的模版（模版中包含单据实体）

        List<DynamicObject> templateList = tempMappingDomainService.getTemplateByMappingRule(PERSION_BILL_TPL_TYPE);
        // 如果没获取到模版, 则返回不匹配任何值的过滤器
        if (CollectionUtils.isEmpty(templateList)) {
            // The condition 1 != 1 never holds, so with no templates the F7 list shows no bills.
            return new QFilter("1", "!=", 1);
        }
        QFilter filter = null;
        // Each later template is OR-ed onto the first filter. Example: templates with entity ids A
        // and B give inheritpath like %A% or inheritpath like %B%.
        for (DynamicObject template : templateList) {
            String dEntityId = template.getString("dentityid");
            if (filter == null) {
                // The pattern matches any bill whose inherit path contains the id anywhere, so
                // both the template's own entity and its descendants qualify.
                filter = new QFilter("inheritpath", "like", '%' + dEntityId + '%');
            } else {
                filter.or(new QFilter("inheritpath", "like", '%' + dEntityId + '%'));
            }
        }

        return filter;
    }

    /**
     * 获取排除已存在的单据过滤器。
     * 该方法通过查询逻辑实体，构建一个过滤器，用于排除已经存在的单据。
     *
     * @return QFilter 返回构建的查询过滤器，用于排除已存在的单据
     */
    private QFilter getExcludeExistsBillFilter() {
        // 初始化绑定变量，预设大小为2，用于存储应用ID
        List<Object> bizAppIdList = new ArrayList<>(2);

        // 从表单显示参数中获取bizAppId，并添加到bizAppIdList中
        bizAppIdList.add(this.getView().getFormShowParameter().getCustomParam("bizAppId"));

        // 通过逻辑实体服务获取应用下的所有逻辑实体
        DynamicObject[] logicEntityArray = logicEntityDomainService.getLogicEntityByAppId(bizAppIdList);

        // 如果逻辑实体数组为空，直接返回，不进行后续处理
        if (HDTCArrayUtils.isEmpty(logicEntityArray)) {
            // Returns null when the app has no logic entities, and beforeF7Select adds that result
            // to the filter list as it is.
            return null;
        }

        // 将逻辑实体数组转换为列表，提取实体编码用于后续的查询过滤
        List<String> entityNumberList =
            Arrays.stream(logicEntityArray).map(dy -> dy.getString("number")).collect(Collectors.toList());

        // 构建一个不在实体编码列表中的过滤器
        QFilter filter = new QFilter("number", "not in", entityNumberList);

        return filter;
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
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        IDataModel model = this.getModel();
        DynamicObject extBillDy = model.getDataEntity().getDynamicObject(EXT_BILL);
        // Without a selected bill the dialog shows a tip and stays open, and nothing is returned.
        if (extBillDy == null) {
            this.getView()
                .showTipNotification(ResManager.loadKDString("请先选择二开单据。", "SelectExtBillEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        // The bill's number and name are returned under the keys the parent reads,
        // selectedExtBillNumber and logicEntityName.
        result.put("selectedExtBillNumber", extBillDy.get("number"));
        result.put("logicEntityName", extBillDy.get("name"));
        result.put("sceneCardconfigid", this.getModel().getDataEntity().getString("sceneCardconfigid"));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }
}
