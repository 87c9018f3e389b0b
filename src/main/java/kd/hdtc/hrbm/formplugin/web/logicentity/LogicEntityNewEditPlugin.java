/*
 * Runs the edit form for a logic entity whose property rows live in the entryentity grid.
 * Property-change handlers normalise numbers and keys, and they keep the JSON fieldconfig of
 * base-data-property and amount rows pointing at the base data and currency rows those rows
 * reference. Grid and toolbar operations are handled before and after they run. Row deletion is
 * applied, blocked, or deferred to a confirm dialog. Save receives page type, node id and
 * extension case as operation variables, and new rows get ISV, index, property type and a
 * generated key. The services, the page source helper, extCaseStrValue, nodeId and openTypeObj are
 * inherited from the base plugin and shared by every handler.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrbm.business.common.util.ExtTemplateUtils;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;
import kd.hdtc.hrbm.common.constant.TempMappingConstants;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.PatternUtil;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Adds the property-grid behaviour for new and edited logic entities on top of
 * LogicEntityCallbackEditPlugin, reusing its injected domain services and cached page state.
 */
public class LogicEntityNewEditPlugin extends LogicEntityCallbackEditPlugin {
    private static final Log LOG = LogFactory.getLog(LogicEntityNewEditPlugin.class);
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        // Dispatches on the changed property name and reads only the first entry of the change
        // set, so each handler acts on a single changed row or field.
        String propertyKey = propertyChangedArgs.getProperty().getName();
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        if ("fieldtype".equals(propertyKey)) {
            //字段类型
            changeFieldType(propertyChangedArgs, changeData);
        } else if ("ename".equals(propertyKey)) {
            //指标名称
            changeEName();
        } else if ("epropkey".equals(propertyKey)) {
            //指标标识
            changeEPropKey(changeData);
        } else if ("fieldconfig".equals(propertyKey)) {
            changeFieldConfig();
        } else if (HRStringUtils.equals(propertyKey, "controlentity")) {
            handleControlEntity((Boolean) propertyChangedArgs.getChangeSet()[0].getNewValue());
        } else if ("number".equals(propertyKey)) {
            changeNumber();
        }
    }


    private void changeNumber() {
        // The prefix comes from the page source helper's number generator and is compared against
        // the stored number before any rewrite.
        String preFix = logicEntityPageSourceBo.getLogicEntityNumberGenerateBo().generate();
        String number = this.getModel().getDataEntity().getString("number");
        // When the number lacks the generated prefix, the whole value is replaced by the bare
        // prefix rather than having the prefix prepended to it.
        if (!number.startsWith(preFix)) {
            this.getModel().setValue("number", preFix);
        }
        // The uppercase test uses the number as read before the prefix rewrite, and the lowercased
        // form uses Locale.ROOT so the result does not depend on the server locale.
        if (PatternUtil.containsUppercase(number)) {
            this.getModel().setValue("number", number.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Rebuilds the extension-field rows from the base data template that matches the new
     * controlentity flag, then records which template the entity uses.
     */
    private void handleControlEntity(Boolean control) {
        // 只能在实体新增页面修改
        String currPageStatus = getView().getPageCache().get("currpagestatus");
        // Leaves the rows untouched unless the page cache marks the page as addnew, so existing
        // entities never have their extension fields regenerated.
        if (!HRStringUtils.equals(currPageStatus, "addnew")) {
            return;
        }
        // 控制实体变化时，需要按对应模板刷新所有扩展字段
        String platTemplateId = tempMappingDomainService.getBaseDataPlatTemplateIdById(control);
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // 删除扩展字段
        entryEntity.removeIf(row -> row.getBoolean("extend"));
        // Requests one property index for each property of the template's main entity, with no
        // entity id passed; the resulting list is handed to ExtTemplateUtils to number the
        // regenerated rows.
        LinkedList<Integer> propIndexList = this.propDomainService.getPropIndexList(null, MetadataUtils.getMainEntityType(platTemplateId).getProperties().size());
        // 重新加入扩展字段
        Set<String> excludeColumns = this.iBaseConfigDomainService.getPropBlackList();
        ExtTemplateUtils.handleExtTemplateField(true, excludeColumns, platTemplateId, entryEntity, propIndexList);
        // 按是否扩展字段排序
        List<DynamicObject> sortEntryEntity = entryEntity.stream().sorted(Comparator.comparing((DynamicObject row) -> !row.getBoolean("extend"))).collect(Collectors.toList());
        // The sorted list was built from this same collection, so the collection is cleared and
        // refilled in place instead of being replaced.
        entryEntity.clear();
        entryEntity.addAll(sortEntryEntity);
        // The template reference must match the flag used to fetch platTemplateId: the
        // organisation base data template when controlled, the plain base data template otherwise.
        this.getModel().setValue("template", control ? TempMappingConstants.ORG_BASEDATA_TEMPLATE_ID : TempMappingConstants.BASEDATA_TEMPLATE_ID);
        this.getView().updateView("entryentity");
        LogicEntityUtils.controlEntry(getView(), getModel());
    }

    private void changeFieldConfig() {
        // When a base data row gets a new configuration, base-data-property rows that pointed at
        // it by its epropkey lose their configuration and caption, because the referenced entity
        // may have changed.
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        String fieldType = entryRowEntity.getString("fieldtype");
        if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType)) {
            // 基础资料
            this.handleBaseDataPropValue(entryRowEntity.getString("epropkey"), true, null, null);
        }
    }

    /**
     * 指标标识变化时，转为小写并同步引用该基础资料的基础资料属性
     */
    private void changeEPropKey(ChangeData changeData) {
        // Works on the grid's current row, which is the row whose epropkey just changed.
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        String fieldType = entryRowEntity.getString("fieldtype");
        // propKey is read before lowercasing, so the later prefix checks use the value exactly as
        // entered; dependent rows move to the stored (lower-case) key.
        String propKey = entryRowEntity.getString("epropkey");
        if (StringUtils.isNotEmpty(propKey)) {
            getModel().setValue("epropkey", propKey.toLowerCase(Locale.ROOT), entryCurrentRowIndex);
        }
        // For a base data row, base-data-property rows still referencing the old key are moved to
        // the new key; String.valueOf turns a missing old value into a non-null string so the
        // comparison in handleBaseDataPropValue cannot fail on null.
        if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType)) {
            // 基础资料
            this.handleBaseDataPropValue(String.valueOf(changeData.getOldValue()), false, entryRowEntity.getString("epropkey"), entryRowEntity.getString("ename"));
        }
        // 二开属性标识变动后必须保留原有的 _a / _b 前缀
        if(entryRowEntity.getInt("otherImportProp") != 0&&hasBillExt(extCaseStrValue )){
            // Only rows with a non-zero otherimportprop on a bill extension case reach this point;
            // an old key with the ISV's _a_ or _b_ prefix must keep that prefix.
            String oldValue = (String) changeData.getOldValue();
            String isv = ISVServiceHelper.getISVInfo().getId();
            String aPrefix = String.format("%s_a_",isv);
            String bPrefix = String.format("%s_b_",isv);
            // The _a_ check runs first, so an old key containing both prefixes is judged against
            // _a_. Example with ISV x: old x_a_f1 and new x_b_f1 only shows the message, while new
            // f1 shows the message and restores x_a_f1.
            if(oldValue.contains(aPrefix) && !propKey.contains(aPrefix)){
                String amessage = String.format(ResManager.loadKDString("变动后的二开属性标识%1$s必须以“%2$s_a”开头，请修改。",
                    "LogicEntityNewEditPlugin_3", "hdtc-hrbm-formplugin"), propKey, isv);
                if (oldValue.contains(aPrefix) && propKey.contains(bPrefix)) {
                    getView().showMessage(amessage);
                }else{
                    getView().showMessage(amessage);
                    entryRowEntity.set("epropkey",oldValue);
                }
            }else if(oldValue.contains(bPrefix) && !propKey.contains(bPrefix)){
                // Mirrors the _a_ branch for _b_ keys: switching to the _a_ prefix only warns, and
                // any other new key is reverted to the old value.
                String bmessage = String.format(ResManager.loadKDString("变动后的二开属性标识%1$s必须以“%2$s_b”开头，请修改。",
                    "LogicEntityNewEditPlugin_4", "hdtc-hrbm-formplugin"), propKey, isv);
                if (oldValue.contains(bPrefix) && propKey.contains(aPrefix)) {
                    getView().showMessage(bmessage);
                }else{
                    getView().showMessage(bmessage);
                    entryRowEntity.set("epropkey",oldValue);
                }
            }
        }
    }

    /**
     * 变化指标名称，则是修改指标名称，基础资料名称是否在实体中存在
     */
    private void changeEName() {
        // Resets ecusstatus to "0" on the current row whenever the display name changes.
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        String fieldType = entryRowEntity.getString("fieldtype");
        String propKey = entryRowEntity.getString("epropkey");
        this.getModel().setValue("ecusstatus","0",entryCurrentRowIndex);
        // For base data rows the key stays the same, so the current key is passed as both the key
        // to match and the new key; only the captions and baseDataName of dependent rows take the
        // new name.
        if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType)) {
            // 基础资料
            this.handleBaseDataPropValue(propKey, false, propKey, entryRowEntity.getString("ename"));
        }

    }

    /**
     * 变化字段类型，字段类型是基础资料的，移除字段配置，若是扩展字段，则设置可编辑，否则设置为不可编辑
     * @param propertyChangedArgs 变化事件
     * @param changeData 数据
     */
    private void changeFieldType(PropertyChangedArgs propertyChangedArgs, ChangeData changeData) {
        // Reacts to a field type change on the current row by cleaning up rows that depended on
        // the old type and then refreshing editability.
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        String fieldType = entryRowEntity.getString("fieldtype");
        // An emptied field type ends handling early, so no dependent rows are cleared.
        if (StringUtils.isEmpty(fieldType)) {
            return;
        }
        // The old value decides the cleanup: a former base data row releases its
        // base-data-property rows, and a former currency row releases amount rows bound to it,
        // both matched by the row's epropkey.
        if (FieldTypeEnum.BASEDATAFIELD.getType().equals(changeData.getOldValue())) {
            // 基础资料
            this.handleBaseDataPropValue(entryRowEntity.getString("epropkey"), true, null, null);
        } else if(FieldTypeEnum.CURRENCYFIELD.getType().equals(changeData.getOldValue())) {
            // 币别字段
            this.handleCurrencyValue(entryRowEntity.getString("epropkey"));
        }
        // Editability is refreshed after cleanup, and fieldextattrname is enabled only when
        // FieldTypeEnum reports that the new type has extended attributes.
        this.setExtFieldEnable(entryCurrentRowIndex, true);
        this.updatePersonInfoAttachPropInfo(propertyChangedArgs);
        this.getView().setEnable(FieldTypeEnum.getExtField(fieldType), entryCurrentRowIndex, "fieldextattrname");
    }

    /**
     * Clears configuration and caption on every amount row whose JSON fieldconfig has a "value"
     * equal to currencyKey, that is, every amount row bound to the currency row with that key.
     */
    private void handleCurrencyValue(String currencyKey) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        for (DynamicObject dynamicObject : entryEntity) {
            if(!FieldTypeEnum.AMOUNTFIELD.getType().equals(dynamicObject.getString("fieldtype"))) {
                continue;
            }
            String baseDataPropFieldConfig = dynamicObject.getString("fieldconfig");
            if(StringUtils.isEmpty(baseDataPropFieldConfig)) {
                continue;
            }
            Map<String,String> result = JsonUtils.castType(baseDataPropFieldConfig, Map.class);
            // 删除基础资料包含币别的金额类型数据
            if(currencyKey.equals(result.get("value"))) {
                dynamicObject.set("fieldconfig", null);
                dynamicObject.set("fieldextattrname", null);
            }
        }
        // The grid is redrawn and row-level control reapplied because rows were changed directly
        // on the data entity.
        this.getView().updateView("entryentity");
        LogicEntityUtils.controlEntry(getView(), getModel());
    }

    /**
     * For entities built on the hrpi_person business object only, a row that stops being an
     * attachment panel gets a freshly generated epropkey in place of its old one.
     */
    private void updatePersonInfoAttachPropInfo(PropertyChangedArgs propertyChangedArgs) {
        // 加载bizObj
        DynamicObject bizObj = this.getModel().getDataEntity().getDynamicObject("bizobj");
        // A missing business object, or any other business object number, leaves the row's key
        // unchanged.
        if (bizObj == null || !"hrpi_person".equals(bizObj.getString("number"))) {
            return;
        }
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        String oldFieldType = (String) changeData.getOldValue();
        if ("AttachmentPanelAp".equals(oldFieldType)) {
            String newPropKey;
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            newPropKey = this.getPropEntryNumber();
            this.getModel().setValue("epropkey", newPropKey, entryCurrentRowIndex);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        final Control control = (Control) evt.getSource();
        // 设置字段类型
        if (StringUtils.equals("fieldextattrname", control.getKey())) {
            this.clickFieldAttrName();
        }
    }

    private void clickFieldAttrName() {
        // Opens a modal dialog whose form comes from the parser registered for the row's field
        // type; types without a parser open nothing.
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 字段类型
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", this.getModel().getEntryCurrentRowIndex("entryentity"));
        String item = entryRowEntity.getString("fieldconfig");
        String fieldType = entryRowEntity.getString("fieldtype");
        IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
        if (metaDataFieldParser != null) {
            parameter.setFormId(metaDataFieldParser.getMetaDataNumber());
            // An existing fieldconfig is parsed by the same parser and passed in as "value" so the
            // dialog opens with the current settings.
            if (StringUtils.isNotEmpty(item)) {
                parameter.setCustomParam("value", metaDataFieldParser.parseItems(item));
            }
            // Base-data-property rows must pick a base data row of this entity, so the dialog also
            // receives the map built from all base data and historical base data rows.
            if (FieldTypeEnum.BASEDATAPROPFIELD.getType().equals(fieldType)) {
                // 基础资料属性
                Map<String, Map<String, String>> baseDataMap = this.parseBaseDataMap(this.getModel().getEntryEntity("entryentity"));
                parameter.setCustomParam("baseDataMap", baseDataMap);
            }
            // The result comes back through the close callback id "selectitmes", which the close
            // handling must match exactly.
            parameter.setCloseCallBack(new CloseCallBack(this, "selectitmes"));
            this.getView().showForm(parameter);
        }
    }

    /**
     * Builds a map from epropkey to {epropkey, ename, baseEntityId} for base data and historical
     * base data rows; returns null when there is no grid or no such rows. Rows sharing an epropkey
     * collapse, and the last one wins.
     */
    private Map<String, Map<String, String>> parseBaseDataMap(DynamicObjectCollection entryEntity) {
        if (entryEntity == null) {
            return null;
        }
        List<DynamicObject> baseDataEntry = entryEntity.stream().filter(dy -> FieldTypeEnum.BASEDATAFIELD.getType().equals(dy.getString("fieldtype")) ||
            FieldTypeEnum.HISBASEDATAFIELD.getType().equals(dy.getString("fieldtype"))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(baseDataEntry)) {
            return null;
        }
        Map<String, Map<String, String>> baseDataMap = Maps.newHashMapWithExpectedSize(baseDataEntry.size());
        // 基础资料与历史基础资料都按基础资料的配置解析
        IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(FieldTypeEnum.BASEDATAFIELD.getType());
        for (DynamicObject baseData : baseDataEntry) {
            Map<String, String> propMap = Maps.newHashMapWithExpectedSize(4);
            propMap.put("epropkey", baseData.getString("epropkey"));
            propMap.put("ename", baseData.getString("ename"));
            if (metaDataFieldParser != null) {
                // Historical base data rows are parsed with the base data parser too, and
                // baseEntityId is the parsed "value" item; it is left out when parsing yields
                // nothing.
                Map<String, Object> itemMap = (Map<String, Object>) metaDataFieldParser.parseItems(baseData.getString("fieldconfig"));
                if (CollectionUtils.isNotEmpty(itemMap)) {
                    propMap.put("baseEntityId", (String) itemMap.get("value"));
                }
            }
            baseDataMap.put(baseData.getString("epropkey"), propMap);
        }
        return baseDataMap;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final AbstractOperate op = (AbstractOperate) args.getSource();
        final String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "saveandeffect")) {
            //保存
            this.doBeforeSave(args,nodeId,openTypeObj);
        } else if (HRStringUtils.equals(operateKey, "deleteentry")) {
            //删除分录
            this.doBeforeDeleteEntry(args);
        } else if (HRStringUtils.equals(operateKey, "fromotherentity")) {
            //从其他实体中选择
            this.showFromOtherEntityPage();
        }
    }



    /**
     * 从现有实体中选择
     */
    private void showFromOtherEntityPage() {
        // The page source helper builds the picker's show parameters from this plugin, so the
        // picker's callbacks can come back here.
        FormShowParameter formShowParameter = this.logicEntityPageSourceBo.getFromOtherPageOpenBo().getFormShowParameter(this);
        this.getView().showForm(formShowParameter);
    }

    private void doBeforeDeleteEntry(BeforeDoOperationEventArgs args) {
        // Sorts the selected rows into three groups: rows that may not be deleted, 1-based
        // positions of rows that may be deleted, and base data or currency rows whose dependants
        // must be checked.
        EntryGrid entryGrid = getView().getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        //存储云星空指标信息
        List<String> nameList = Lists.newArrayListWithCapacity(10);
        //存储业务建模指标信息
        List<Integer> indexList = Lists.newArrayListWithCapacity(10);
        // 存储基础资料指标分录信息
        List<DynamicObject> baseDataEntityRowList = Lists.newArrayListWithCapacity(10);
        for (int selectRow : selectRows) {
            // 获取当前实体指标行数据
            DynamicObject row = getModel().getEntryRowEntity("entryentity", selectRow);
            // 字段类型
            String fieldType = row.getString("fieldtype");
            if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType) || FieldTypeEnum.CURRENCYFIELD.getType().equals(fieldType)) {
                baseDataEntityRowList.add(row);
            }
            // 获取指标名称
            String name = row.getString("ename");
            String eisv = row.getString("eisv");
            // Rows from another ISV and extension-field rows are recorded by name only, and any
            // name recorded here later blocks the whole deletion.
            if (!HRStringUtils.equalsIgnoreCase(eisv, ISVService.getISVInfo().getId())) {
                //不处理非二开指标
                nameList.add(name);
            } else if (row.getBoolean("extend")) {
                //不处理扩展字段指标
                nameList.add(name);
            } else {
                //收集业务实体指标列表中指标的顺序
                indexList.add(selectRow + 1);
            }
        }
        handleDeleteEntryEntity(args, nameList, indexList, baseDataEntityRowList);
    }

    /**
     * Cancels the save when the grid fails LogicEntityUtils validation; otherwise hands page
     * type, current node id and extension case to the save operation as option variables.
     */
    private void doBeforeSave(BeforeDoOperationEventArgs args,Object nodeIdObj,Object openTypeObj) {
        //数据校验逻辑
        if (!LogicEntityUtils.checkEntryEntity(this)) {
            args.setCancel(true);
            return;
        }
        // The option belongs to the running DefaultEntityOperate, so the values are visible to the
        // operation's server-side handling of this save.
        OperateOption option = ((DefaultEntityOperate) args.getSource()).getOption();
        option.setVariableValue("pagetype", openTypeObj.toString());
        option.setVariableValue("curnodeid", nodeIdObj.toString());
        this.addExtCase(option);
    }

    private void addExtCase(OperateOption option) {
        // An entity without an ISV aborts the save with HRBMBizException before the extension case
        // key is attached.
        String isv = this.getModel().getDataEntity().getString("isv");
        if (HRStringUtils.isEmpty(isv)) {
            throw new HRBMBizException("isv should not be empty");
        }
        LOG.info("bizModelAllLineLog about " +
                "LogicEntityNewEditPlugin.addExtCase():isv:{},extCaseStrValue:{}", isv, extCaseStrValue);
        // 新增的实体需要保存多个扩展实体业务模型因此存在处理逻辑
        option.setVariableValue("logicentity_extCaseKey", extCaseStrValue);
    }

    /**
     * Returns null when no base data rows are being deleted, an empty string when nothing depends
     * on them, and otherwise one MESSAGE line per dependent base-data-property row, giving the
     * base data name, the 1-based row number and the dependent key.
     */
    private String checkBaseDataTypeErrorMessage(List<DynamicObject> baseDataEntityRowList) {
        StringBuilder errorMessage = new StringBuilder();
        if (CollectionUtils.isEmpty(baseDataEntityRowList)) {
            return null;
        }
        Map<String, String> baseDataTypeAndNameMap = Maps.newHashMapWithExpectedSize(baseDataEntityRowList.size());
        // Rows without an epropkey cannot be referenced and are skipped; duplicate keys keep the
        // last row's name.
        for (DynamicObject baseDataEntityRow : baseDataEntityRowList) {
            String propKey = baseDataEntityRow.getString("epropkey");
            if (StringUtils.isEmpty(propKey)) {
                continue;
            }
            baseDataTypeAndNameMap.put(propKey, baseDataEntityRow.getString("ename"));
        }

        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject dynamicObject = entryEntity.get(i);
            if (!FieldTypeEnum.BASEDATAPROPFIELD.getType().equals(dynamicObject.getString("fieldtype"))) {
                continue;
            }
            String baseDataPropFieldConfig = dynamicObject.getString("fieldconfig");
            if(StringUtils.isEmpty(baseDataPropFieldConfig)) {
                continue;
            }
            // A base-data-property row depends on a deleted row when the baseDataNumber in its
            // JSON config equals that row's epropkey.
            Map<String,String> result = SerializationUtils.fromJsonString(baseDataPropFieldConfig, Map.class);
            String baseDataNumber = result.get("baseDataNumber");
            // 删除基础资料相关基础资料属性
            if (baseDataTypeAndNameMap.get(baseDataNumber) != null) {
                // i + 1 converts the zero-based loop index to the row number shown to the user;
                // for example a dependant at index 4 is reported as row 5.
                errorMessage.append(String.format(MESSAGE, baseDataTypeAndNameMap.get(baseDataNumber), i + 1, dynamicObject.getString("epropkey"))).append("\n");
            }
        }
        return errorMessage.toString();
    }

    /**
     * Same contract as the base data check, but amount rows are matched through their config's
     * "value" against the epropkey of currency rows being deleted, and CURRENCYERROR_MESSAGE
     * supplies the text.
     */
    private String checkCurrencyTypeErrorMessage(List<DynamicObject> currencyRowList) {
        StringBuilder errorMessage = new StringBuilder();
        if (CollectionUtils.isEmpty(currencyRowList)) {
            return null;
        }
        // Collectors.toMap throws IllegalStateException if two currency rows being deleted share
        // an epropkey.
        Map<String, DynamicObject> currencyKeyMap = currencyRowList.stream().collect(Collectors.toMap(val -> val.getString("epropkey"), val -> val));
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject dynamicObject = entryEntity.get(i);
            if (!FieldTypeEnum.AMOUNTFIELD.getType().equals(dynamicObject.getString("fieldtype"))) {
                continue;
            }
            String baseDataPropFieldConfig = dynamicObject.getString("fieldconfig");
            if (StringUtils.isEmpty(baseDataPropFieldConfig)) {
                continue;
            }
            Map<String, String> result = SerializationUtils.fromJsonString(baseDataPropFieldConfig, Map.class);
            String fieldName = result.get("value");
            DynamicObject currencyDy = currencyKeyMap.get(fieldName);
            if (currencyDy != null) {
                errorMessage.append(String.format(CURRENCYERROR_MESSAGE, currencyDy.getString("ename"), i + 1, dynamicObject.getString("epropkey"))).append("\n");
            }
        }
        return errorMessage.toString();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        BillShowParameter formShowParameter = (BillShowParameter) getView().getFormShowParameter();

        if ("copy".equals(itemKey)) {
            // Rights checking is turned off for the new tab, and pkid plus iscopy tell the opened
            // page which record to copy from.
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId(formShowParameter.getFormId());
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setHasRight(false);
            showParameter.getCustomParams().putAll(formShowParameter.getCustomParams());
            showParameter.getCustomParams().put("pkid", this.getModel().getDataEntity().getLong("id"));
            showParameter.getCustomParams().put("iscopy", true);
            // The extension case key is recomputed rather than copied, because a copy made under
            // another ISV needs a case that matches that ISV.
            showParameter.setCustomParam("logicentity_extCaseKey",
                computeExtCaseKeyForCopy((String) formShowParameter.getCustomParams().get("logicentity_extCaseKey")));

            final DynamicObject pid = this.getModel().getDataEntity().getDynamicObject("pid");
            if (pid != null) {
                showParameter.getCustomParams().put("mainentity", pid.getLong("id"));
            }
            // The template falls back to the mapping found from the parent entity's number and the
            // mulline flag, and then to 0L when no mapping exists.
            DynamicObject oldTemplate = this.getModel().getDataEntity().getDynamicObject("template");
            if (oldTemplate == null) {
                boolean mulLine = this.getModel().getDataEntity().getBoolean("mulline");
                oldTemplate = this.tempMappingDomainService.getTempMapping(pid != null ? pid.getString("number") : "", mulLine);
            }
            showParameter.getCustomParams().put("template", oldTemplate == null ? 0L : oldTemplate.getLong("id"));
            showParameter.setStatus(OperationStatus.ADDNEW);
            getView().showForm(showParameter);
        }
    }

    /**
     * Keeps the old key when the entity belongs to the current ISV, uses the base data extension
     * case for base data pages, and otherwise takes the id of the extension case matched to the
     * entity's business object.
     */
    private String computeExtCaseKeyForCopy(String oldExtKey) {
        // A missing data entity yields an empty ISV, which sends the lookup past the current-ISV
        // branch.
        String isv = Optional.ofNullable(getModel().getDataEntity())
            .map(it -> it.getString("isv"))
            .orElse("");
        // first test current isv
        if (IsvUtils.isCurrentIsv(isv)) {
            return oldExtKey;
        }

        // bd_xxx ext bd_xxx
        if (isBDOpenType()) {
            return ExtCaseEnum.BASEDATA_EXT_ENTITY.getStrId();
        }
        // bm_xxx
        Long bizModelId = Optional.ofNullable(getModel().getDataEntity())
            .map(it -> it.getDynamicObject("bizobj"))
            .map(it -> it.getLong("id"))
            .orElse(null);
        BizModelDataBean bizModelDataBean = bizModelDataDomainService
            .getBizModelInfoById(BizModelTypeEnum.BIZ_OBJ, bizModelId);
        final DynamicObject extCaseDy = extCaseDomainService.getMatchedExtCase(bizModelDataBean, true);
        // No matching extension case throws HRBMBizException, so the copy page is not opened.
        return Optional.ofNullable(extCaseDy)
            .map(it -> it.getLong("id"))
            .map(it -> it.toString())
            .orElseThrow(() -> new HRBMBizException("ext case key is empty"));
    }

    /**
     * Shared by the clear and rename paths: for each base-data-property row whose config
     * baseDataNumber equals baseDataKey, it either clears the config and caption or rewrites the
     * key, name and caption. baseDataKey must be non-null.
     */
    private void handleBaseDataPropValue(String baseDataKey, boolean isClear, String newBaseDataPropKey, String newBaseDataPropName) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        for (DynamicObject dynamicObject : entryEntity) {
            if(!FieldTypeEnum.BASEDATAPROPFIELD.getType().equals(dynamicObject.getString("fieldtype"))) {
                continue;
            }
            String baseDataPropFieldConfig = dynamicObject.getString("fieldconfig");
            if(StringUtils.isEmpty(baseDataPropFieldConfig)) {
                continue;
            }
            Map<String,String> result = JsonUtils.castType(baseDataPropFieldConfig, Map.class);
            String baseDataNumber = result.get("baseDataNumber");
            if(baseDataKey.equals(baseDataNumber)) {
                // 删除基础资料相关基础资料属性
                if(isClear) {
                    dynamicObject.set("fieldconfig", null);
                    dynamicObject.set("fieldextattrname", null);
                    continue;
                }
                // The caption joins the base data name and the property name with a dot, for
                // example new name Dept and property Number give Dept.Number; it is written both
                // into the JSON and into the displayed fieldextattrname.
                String baseDataPropName = result.get("baseDataPropName");
                String caption = newBaseDataPropName + "." + baseDataPropName;
                result.put("caption", caption);
                result.put("baseDataNumber", newBaseDataPropKey);
                result.put("baseDataName", newBaseDataPropName);
                dynamicObject.set("fieldconfig", JsonUtils.toStr(result));
                dynamicObject.set("fieldextattrname", caption);
            }
        }
        // The grid is redrawn once after all rows are updated, and row-level control is reapplied.
        this.getView().updateView("entryentity");
        LogicEntityUtils.controlEntry(getView(), getModel());
    }

    /**
     * The checks run in a fixed order, and each failure cancels the delete: rows that may not be
     * deleted, dependent base-data-property rows, then dependent amount rows, then rows already
     * synchronised.
     */
    private void handleDeleteEntryEntity(BeforeDoOperationEventArgs args, List<String> nameList,
                                         List<Integer> indexList, List<DynamicObject> baseDataEntityRowList) {
        // 有云星空指标则需要提示，注意：这里不要删除
        if (nameList.size() > 0) {
            // Lists every blocked row name in one notification, and nothing is deleted, not even
            // the allowed rows.
            getView().showErrorNotification(
                String.format(Locale.ROOT, BizModelMsgEnum.CURR_SELECT_PROP_NOT_DELETE.get(), String.join(",", nameList)));
            args.setCancel(true);
            return;
        }
        // 基础资料情况和弹窗提醒
        List<DynamicObject> baseDatas = baseDataEntityRowList.stream().filter(row -> FieldTypeEnum.BASEDATAFIELD.getType().equals(row.getString("fieldtype"))).collect(Collectors.toList());
        String baseDataTypeErrorMessage = this.checkBaseDataTypeErrorMessage(baseDatas);
        if (StringUtils.isNotEmpty(baseDataTypeErrorMessage)) {
            getView().showErrorNotification(baseDataTypeErrorMessage);
            args.setCancel(true);
            return;
        }
        List<DynamicObject> currencys = baseDataEntityRowList.stream().filter(row -> FieldTypeEnum.CURRENCYFIELD.getType().equals(row.getString("fieldtype"))).collect(Collectors.toList());
        String currencyTypeErrorMessage = this.checkCurrencyTypeErrorMessage(currencys);
        if (StringUtils.isNotEmpty(currencyTypeErrorMessage)) {
            getView().showErrorNotification(currencyTypeErrorMessage);
            args.setCancel(true);
            return;
        }
        //判断是否有生效的
        boolean hasEffective = false;
        // Rows are read from the full data entity, because the direct removal below edits this
        // collection.
        DynamicObjectCollection propEntry = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        List<String> hasEffectiveFieldNameList = Lists.newArrayListWithExpectedSize(16);
        // indexList is 1-based, so index - 1 gives the model row; a row with sync set counts as
        // already effective.
        for (int index : indexList) {
            DynamicObject row = this.getModel().getEntryRowEntity("entryentity", index - 1);
            boolean sync = row.getBoolean("sync");
            if (sync) {
                hasEffective = true;
                hasEffectiveFieldNameList.add(row.getString("ename"));
            }
        }
        if (hasEffective) {
            String titleTip = String.format(Locale.ROOT, BizModelMsgEnum.DELETE_ENTRYENTITY_ENSURE_TIP.get(),
                String.join(",", hasEffectiveFieldNameList));
            // Effective rows need the user to confirm: the indices are kept in the page cache
            // under needDeleteEntryEntityIndexList for the handler of deleteEntryEntityCallBackId,
            // and the operation is cancelled for now.
            getView().showConfirm(titleTip,
                MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                new ConfirmCallBackListener("deleteEntryEntityCallBackId", this));
            getPageCache().put("needDeleteEntryEntityIndexList", JsonUtils.toStr(indexList));
            args.setCancel(true);
            return;
        } else {
            // Without effective rows, the rows at the 1-based indices are removed directly (seq
            // is not renumbered by that, so positions are used); [1, 3] removes the first and third rows.
            propEntry.removeAll(indexList.stream().map(index -> propEntry.get(index - 1)).collect(Collectors.toList()));
            getView().updateView("entryentity");
            LogicEntityUtils.controlEntry(getView(), getModel());
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final AbstractOperate op = (AbstractOperate) args.getSource();
        final String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "newentry")) {
            this.doAfterNewEntry();
        } else if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "saveandeffect")) {
            this.doAfterSave(args);
        } else if (HRStringUtils.equals(operateKey, "modify")) {
            // 切换到编辑态
            getView().setStatus(OperationStatus.EDIT);
            getView().updateView();
        }
    }

    private void doAfterSave(AfterDoOperationEventArgs args) {
       // A page opened from bizList returns to view mode only after a successful save, whatever
       // happens with the parent view.
       String fromType = (String) getView().getFormShowParameter().getCustomParam("fomtype");
        if ("bizList".equals(fromType) && args.getOperationResult().isSuccess()) {
            getView().setStatus(OperationStatus.VIEW);
            getView().updateView();
        }
        final IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }
        // Only the two management forms are refreshed, and sendFormAction pushes the refreshed
        // parent to the client; this happens even if the save failed.
        if (parentView.getFormShowParameter().getFormId().equals("hrbm_bmmanagement") || parentView.getFormShowParameter().getFormId().equals("hrbm_bdmanagement")) {
            parentView.invokeOperation("refresh");
            getView().sendFormAction(parentView);
        }
    }

    private void doAfterNewEntry() {
        // Fills the row just added by newentry: the current ISV, the next property index, property
        // type "10" and a generated key.
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        getModel().setValue("eisv", ISVService.getISVInfo().getId(), entryCurrentRowIndex);
        getModel().setValue("eindex", getPropEntryIndex(), entryCurrentRowIndex);
        getModel().setValue("proptype", "10", entryCurrentRowIndex);
        getModel().setValue("epropkey", this.getPropEntryNumber(), entryCurrentRowIndex);
    }

    private String getPropEntryNumber() {
        // Asks the key generator for a single key and takes the first element of the returned
        // queue.
        return logicEntityPageSourceBo.getPropKeyGenerateBo().generate(1, null, false).poll();
    }

    /**
     * With only the new row present, the index comes from the property domain service for this
     * entity id; otherwise it is the largest existing eindex plus 10, capped at PROP_MAX_INDEX.
     */
    private Integer getPropEntryIndex() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        long pkId = this.getModel().getDataEntity().getLong("id");
        if (entryEntity.size() == 1) {
            return this.propDomainService.getPropIndexList(pkId, 1).poll();
        } else {
            Optional<Integer> maxIndex = entryEntity.stream().map(dyc -> dyc.getInt("eindex")).max(Comparator.comparingInt((a) -> {
                return a;
            }));
            if (!maxIndex.isPresent()) {
                return this.propDomainService.getPropIndexList(pkId, 1).poll();
            } else {
                Integer index = maxIndex.get();
                // A largest index of 1 is replaced by THREE_HUNDRED before the step is added, so
                // the result is THREE_HUNDRED plus 10; for example a largest index of 40 gives 50.
                if (index == 1) {
                    index = HRBMAppConstants.THREE_HUNDRED;
                }

                if (index >= HRBMAppConstants.PROP_MAX_INDEX) {
                    return HRBMAppConstants.PROP_MAX_INDEX;
                } else {
                    // Results at or above PROP_MAX_INDEX are clamped to it, so once the cap is
                    // reached every new row gets the same index.
                    int incrIndex = index + 10;
                    return incrIndex >= HRBMAppConstants.PROP_MAX_INDEX ? HRBMAppConstants.PROP_MAX_INDEX : incrIndex;
                }
            }
        }
    }

    /**
     * True only when the extension case string is a numeric id in the fixed list of bill extension
     * cases; a blank value returns false, and a non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    private boolean hasBillExt(String extCaseStr) {
        if (HRStringUtils.isBlank(extCaseStr)) {
            return false;
        } else {
            List<Long> billExtCaseList = Arrays.asList(ExtCaseEnum.PERSON_BILL_ADD_ENTRY.getId()
                , ExtCaseEnum.PERSON_BILL_EXT_FIELD.getId()
                , ExtCaseEnum.PERSON_BILL_ADD_ENTRY_EXT.getId()
                , ExtCaseEnum.PERSON_BILL_ADD_EXT.getId()
                , ExtCaseEnum.CONTRACT_APPLY_FILED.getId()
                , ExtCaseEnum.BIZ_BILL_IMPORT_EXT.getId()
                , ExtCaseEnum.TRANSFERBLL_EXT_FIELD.getId()
                , ExtCaseEnum.PARTTIMEAPPLYBILL_EXT_FIELD.getId()
                ,ExtCaseEnum.REGBASEBILL_EXT_FIELD.getId());
            if (billExtCaseList.contains(Long.parseLong(extCaseStr))) {
                return true;
            }
        }
        return false;
    }

}
