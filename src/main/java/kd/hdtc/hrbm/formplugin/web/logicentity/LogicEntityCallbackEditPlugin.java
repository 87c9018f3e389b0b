/*
 * Base of the logic-entity edit page: the domain services and the page state (extension case,
 * tree node, open type) from the show parameters, the page source helper, the new or copied
 * entity's first values, the listeners of the property grid, and the callbacks of its dialogs:
 * a field-attribute dialog's result goes into the current row, properties picked from another
 * entity are appended, and confirmed row deletions are applied.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.isv.ISVService;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.ITempMappingDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IPropEntityService;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

public abstract class LogicEntityCallbackEditPlugin extends HDTCDataBaseEdit {
    /** A base data row that a base-data-property row refers to: name, 1-based row, referring key. */
    protected static final String MESSAGE = ResManager.loadKDString("基础资料“%1$s”被第%2$d行的基础资料属性“%3$s”引用，不能删除。",
        "LogicEntityCallbackEditPlugin_0", "hdtc-hrbm-formplugin");
    /** A currency row that an amount row refers to: name, 1-based row, referring key. */
    protected static final String CURRENCYERROR_MESSAGE = ResManager.loadKDString("币别“%1$s”被第%2$d行的金额字段“%3$s”引用，不能删除。",
        "LogicEntityCallbackEditPlugin_1", "hdtc-hrbm-formplugin");

    protected final ITempMappingDomainService tempMappingDomainService = ServiceFactory.getService(ITempMappingDomainService.class);
    protected final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);
    protected final IBaseConfigDomainService iBaseConfigDomainService = ServiceFactory.getService(IBaseConfigDomainService.class);
    protected final IBizModelDataDomainService bizModelDataDomainService = ServiceFactory.getService(IBizModelDataDomainService.class);
    protected final IExtCaseDomainService extCaseDomainService = ServiceFactory.getService(IExtCaseDomainService.class);

    protected LogicEntityPageSourceBo logicEntityPageSourceBo;
    /** The id of the extension case the page works under (show parameter logicentity_extCaseKey). */
    protected String extCaseStrValue;
    /** The business-model tree node the page was opened from (show parameter curnodeid). */
    protected Object nodeId;
    /** How the page was opened (show parameter opentype): "bizmode" or "bd" (base data). */
    protected Object openTypeObj;

    @Override
    public void initialize() {
        super.initialize();
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        logicEntityPageSourceBo = new LogicEntityPageSourceBo(getView());
        Object extCaseKey = params.get("logicentity_extCaseKey");
        extCaseStrValue = extCaseKey == null ? null : String.valueOf(extCaseKey);
        nodeId = params.getOrDefault("curnodeid", "");
        openTypeObj = params.getOrDefault("opentype", "");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("fieldextattrname");
        addItemClickListeners("tbmain");
    }

    /** A new entity belongs to the current developer; a copy takes the source's values and rows. */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getPageCache().put("currpagestatus", "addnew");
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        DynamicObject entity = getModel().getDataEntity();
        if (Boolean.TRUE.equals(params.get("iscopy")) && params.get("pkid") != null) {
            copyFrom(ServiceFactory.getService(ILogicEntityEntityService.class).queryOne("id,name,bizobj,template,pid,mulline,controlentity,entryentity", params.get("pkid")));
        }
        entity.set("isv", ISVService.getISVInfo().getId());
        entity.set("number", logicEntityPageSourceBo.getLogicEntityNumberGenerateBo().generate());
        if (params.get("template") != null && !Long.valueOf(0L).equals(params.get("template"))) {
            getModel().setValue("template", params.get("template"));
        }
        if (params.get("mainentity") != null) {
            getModel().setValue("pid", params.get("mainentity"));
        }
        // opened on a business object node: the new entity belongs to that business object
        if (String.valueOf(BizModelTypeEnum.BIZ_OBJ.getLevel()).equals(String.valueOf(params.get("bizmodeltype")))) {
            getModel().setValue("bizobj", params.get("bizmodel"));
        }
    }

    private void copyFrom(DynamicObject source) {
        if (source == null) {
            return;
        }
        DynamicObject entity = getModel().getDataEntity();
        for (String field : new String[]{"name", "bizobj", "template", "pid", "mulline", "controlentity"}) {
            entity.set(field, source.get(field));
        }
        DynamicObjectCollection rows = entity.getDynamicObjectCollection("entryentity");
        for (DynamicObject sourceRow : source.getDynamicObjectCollection("entryentity")) {
            DynamicObject row = rows.addNew();
            for (String field : sourceRow.values().keySet()) {
                if (!"id".equals(field) && !"sync".equals(field)) {
                    row.set(field, sourceRow.get(field));
                }
            }
            if (!row.getBoolean("extend")) {
                row.set("eisv", ISVService.getISVInfo().getId());
            }
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        getPageCache().put("currpagestatus", "edit");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        LogicEntityUtils.controlEntry(getView(), getModel());
    }

    /** Enables or locks the extension-attribute cell of a row. */
    protected void setExtFieldEnable(int rowIndex, boolean enable) {
        getView().setEnable(enable, rowIndex, "fieldextattrname");
    }

    /** True when the page was opened to extend base data ("bd"). */
    protected boolean isBDOpenType() {
        return "bd".equals(String.valueOf(openTypeObj));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        Object returnData = evt.getReturnData();
        if (returnData == null) {
            return;
        }
        if ("selectitmes".equals(evt.getActionId()) && returnData instanceof Map) {
            Map<?, ?> result = (Map<?, ?>) returnData;
            int row = getModel().getEntryCurrentRowIndex("entryentity");
            Object alias = result.get("alias");
            getModel().setValue("fieldextattrname", alias instanceof ILocaleString ? ((ILocaleString) alias).getLocaleValue()
                : alias == null ? null : String.valueOf(alias), row);
            getModel().setValue("fieldconfig", result.get("value"), row);
        } else if ("fromotherentity".equals(evt.getActionId()) && returnData instanceof ListSelectedRowCollection) {
            addPropsFromOtherEntity((ListSelectedRowCollection) returnData);
        }
    }

    /** Appends the picked properties of another entity as the current developer's new rows. */
    private void addPropsFromOtherEntity(ListSelectedRowCollection selected) {
        List<Object> ids = new ArrayList<>();
        for (ListSelectedRow row : selected) {
            ids.add(row.getPrimaryKeyValue());
        }
        DynamicObject[] props = ServiceFactory.getService(IPropEntityService.class)
            .query("id,propkey,name,fieldtype,fieldconfig,must,description", ids.toArray());
        DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
        int index = LogicEntityUtils.getEntryMaxIndex(rows);
        List<String> usedKeys = new ArrayList<>();
        rows.forEach(row -> usedKeys.add(row.getString("epropkey")));
        TableValueSetter vs = LogicEntityUtils.buildCommonTableValueSetter();
        String isv = ISVService.getISVInfo().getId();
        for (DynamicObject prop : props) {
            String key = prop.getString("propkey");
            if (usedKeys.contains(key)) {
                key = logicEntityPageSourceBo.getPropKeyGenerateBo().generate(1, usedKeys, false).poll();
            }
            usedKeys.add(key);
            index = LogicEntityUtils.getEntryNextIndex(index);
            String fieldType = prop.getString("fieldtype");
            String fieldConfig = prop.getString("fieldconfig");
            vs.addRow(prop.getString("name"), fieldType, key, prop.getBoolean("must"), null,
                LogicEntityUtils.getAlias(fieldType, fieldConfig), fieldConfig, "10", null, index,
                prop.getString("description"), isv, false, 0L, 0L);
        }
        getModel().batchCreateNewEntryRow("entryentity", vs);
        getView().updateView("entryentity");
        LogicEntityUtils.controlEntry(getView(), getModel());
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        if (!"deleteEntryEntityCallBackId".equals(evt.getCallBackId()) || evt.getResult() != MessageBoxResult.Yes) {
            return;
        }
        List<Integer> indexes = JsonUtils.castType(getPageCache().get("needDeleteEntryEntityIndexList"), List.class);
        getPageCache().remove("needDeleteEntryEntityIndexList");
        if (indexes == null) {
            return;
        }
        int[] rows = new int[indexes.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = indexes.get(i) - 1;
        }
        getModel().deleteEntryRows("entryentity", rows);
        getView().updateView("entryentity");
        LogicEntityUtils.controlEntry(getView(), getModel());
    }
}
