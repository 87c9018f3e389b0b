/*
 * Drives the edit form for a data-repair scene bound to one entity. The entity's runtime metadata
 * is turned into a display entry (datadffientryentity) of candidate fields, each with an add tick
 * and a repair value. On save, the ticked rows are copied into the persisted entry
 * dffientryentity. The entity id and number arrive as launch parameters and are held in the two
 * shared fields. They are refreshed when another entity is picked and handed back to the parent
 * view after a save. The entity and business sub-area pickers are narrowed through beforeF7Select.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.ParentBasedataField;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.datafix.bo.DFFieldEntryBo;
import kd.hdtc.hrbm.business.domain.datafix.entity.DFSceneInfoEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description 数据修复场景表单插件
 */
public class DFSceneInfoEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Supplies the comma-separated blacklist, read under the key DFSCENE_BLACK, when field rows
     * are built.
     */
    private final IBaseConfigDomainService iBaseConfigDomainService = ServiceFactory.createInstance(IBaseConfigDomainService.class);
    /**
     * Fetches the scenes already saved for the current entity number, so their field choices can
     * be pre-ticked.
     */
    private final DFSceneInfoEntityService dFSceneInfoEntityService = ServiceFactory.getService(DFSceneInfoEntityService.class);
    // 逻辑实体id
    protected Long logicEntityId;
    // 逻辑实体number
    protected String logicEntityNumber;

    /**
     * Runs before data binding, so both launch parameters are set by the time afterBindData uses
     * them; logicentityid must be a numeric string, because Long.valueOf throws on anything else,
     * including a missing value.
     */
    @Override
    public void initialize() {
        // 设置关联的父容器pageId
        getView().getParentView().getPageCache().put("childpageid", getView().getPageId());
        // 逻辑实体
        logicEntityId = Long.valueOf((String) getView().getFormShowParameter().getCustomParam("logicentityid"));
        // 逻辑实体
        logicEntityNumber = (String) getView().getFormShowParameter().getCustomParam("logicentitynumber");

    }

    /**
     * After a save, publishes the current entity id and number and the scene id to the parent
     * view's show parameters and page cache.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if("save".equals(operateKey)){
            // When no number was passed in or picked, it is taken from the entity chosen on the
            // form.
            if(StringUtils.isEmpty(logicEntityNumber)){
                DynamicObject dynamicObject = (DynamicObject) getModel().getValue("entity");
                logicEntityNumber = dynamicObject.getString("number");
            }
            getView().getParentView().getFormShowParameter().setCustomParam("logicentityid", String.valueOf(logicEntityId));
            getView().getParentView().getFormShowParameter().setCustomParam("logicentitynumber", logicEntityNumber);
            getView().getParentView().getPageCache().put("logicentitynumber", logicEntityNumber);
            getView().getParentView().getPageCache().put("logicentityid", String.valueOf(logicEntityId));
            //设置页面缓存的场景id
            getView().getParentView().getPageCache().put("dfsceneinfoid", String.valueOf(getModel().getValue("id")));
        }
    }

    /**
     * Before saving, replaces the persisted entry with one row per ticked display row; with
     * nothing ticked, the save is cancelled and the error is shown on the parent view.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 获取操作对象
        FormOperate formOperate = (FormOperate)args.getSource();
        // 获取操作标识
        String operateKey = formOperate.getOperateKey();
        if("save".equals(operateKey)){
            // 收集勾选的字段
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("datadffientryentity");
            // Only rows whose dataaddentity box is ticked are kept, carrying key, remark and
            // repair value in display order; for example, three rows with the first and third
            // ticked give a list of two.
            List<DFFieldEntryBo> dFFiEntryBosList = entryEntity.stream()
                    .filter(dy->dy.getBoolean("dataaddentity"))
                    .map(dy -> new DFFieldEntryBo(dy.getString("datafieldkey"),
                            dy.getString("datafieldremark"), dy.getString("dataisdatafix")))
                    .collect(Collectors.toList());
            if(dFFiEntryBosList.size()==0){
                getView().getParentView().showErrorNotification(ResManager.loadKDString("请先选择需要修复的字段。", "DFSceneInfoEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // 不触发值改变事件
            getView().getModel().beginInit();
            // 先清除全部行
            getModel().deleteEntryData("dffientryentity");
            // 先批量创建行
            getModel().batchCreateNewEntryRow("dffientryentity",dFFiEntryBosList.size());
            // Row i of the new entry receives the i-th ticked field, so earlier rows of
            // dffientryentity are fully replaced rather than merged.
            for (int i = 0; i < dFFiEntryBosList.size(); i++) {
                DFFieldEntryBo data = dFFiEntryBosList.get(i);
                getModel().setValue("fieldkey", data.getFieldKey(), i);
                getModel().setValue("fieldremark", data.getFieldRemark(), i);
                getModel().setValue("isdatafix", data.getIsDataFix(), i);
            }
            // Closes the init block opened above; every setValue between the two calls runs
            // without property-change events, so the tick synchronisation in propertyChanged does
            // not fire.
            getView().getModel().endInit();
        }
    }

    /**
     * Fills the entity-related fields from the launch parameters and, when a number is known,
     * rebuilds the field list.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        getModel().setValue("entity", logicEntityNumber);
        getModel().setValue("bizmodel", logicEntityId);
        getModel().setValue("linkentity", logicEntityNumber);
        // 设置页面缓存的逻辑实体number
        getView().getParentView().getPageCache().put("logicentitynumber",logicEntityNumber);
        // With an empty number there is no metadata to read, so no history check is made and no
        // rows are generated.
        if(StringUtils.isNotEmpty(logicEntityNumber)){
            setHistory();
            loadPropEntry();
        }
        getModel().setValue("createorg",RequestContext.get().getOrgId());
        // Resets the changed flag after the generated rows and the creating org are set, so they do
        // not count as user edits.
        getModel().setDataChanged(false);
        getView().updateView("datadffientryentity");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Only the first entry of the change set is read; its row index is the one the tick
        // synchronisation writes to.
        ChangeData changeData = e.getChangeSet()[0];
        // 逻辑实体作为表间关联
        if(StringUtils.equals(propertyName, "entity")){
            DynamicObject value =  (DynamicObject)changeData.getNewValue();
            changeEntity(value);
        }else if(StringUtils.equals("dataisdatafix",propertyName)){
            // Ticking the repair flag also ticks dataaddentity on the same row; clearing the flag
            // leaves that box alone.
            Boolean value =  (Boolean)changeData.getNewValue();
            setDataFixAndEntity(e,"dataaddentity",value,true);
        }else if(StringUtils.equals("dataaddentity",propertyName)){
            // Unticking dataaddentity clears the repair flag on the same row, since !false passes
            // true as the guard; ticking it changes nothing else.
            Boolean value =  (Boolean)changeData.getNewValue();
            setDataFixAndEntity(e,"dataisdatafix",!value,false);
        }else if(StringUtils.equals("groupid",propertyName)){
            DynamicObject value =  (DynamicObject)changeData.getNewValue();
            // Clearing the group also clears the sub-area, whose picker is filtered by group.
            if(value == null){
                getModel().setValue("bizsubarea", "");
            }
        }
    }

    /**
     * Keeps the shared id and number in step with the chosen entity, then rebuilds or empties the
     * display entry to match.
     */
    private void changeEntity( DynamicObject entity){
        if(entity!=null){
            logicEntityNumber = entity.getString("number");
            // The id is looked up again by metadata number only while it is non-zero; with 0 it
            // stays 0 and bizmodel is left unchanged.
            if(logicEntityId!=0L){
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrbm_logicentityrel");
                DynamicObject logicEntity =  hrBaseServiceHelper.queryOriginalOne("id",new QFilter("metadatanum", "=",  logicEntityNumber).toArray());
                if(logicEntity!=null){
                    logicEntityId = logicEntity.getLong("id");
                    getModel().setValue("bizmodel", logicEntityId);
                }
            }
            // 设置页面缓存的逻辑实体number
            getView().getParentView().getPageCache().put("logicentitynumber",logicEntityNumber);
            getModel().setValue("linkentity", logicEntityNumber);
            setHistory();
            DynamicObjectCollection entryEntity = loadPropEntry();
            // The rebuilt collection is pushed into the entry cache and the entry is redrawn,
            // because loadPropEntry only changes the collection in memory.
            getModel().updateEntryCache(entryEntity);
            getView().updateView(entryEntity.getDynamicObjectType().getName());
        }else{
            // Clearing the entity resets both shared values and hides the history fields before
            // the rows are emptied.
            logicEntityId = 0L;
            logicEntityNumber = "";
            getModel().setValue("bizmodel", "");
            getModel().setValue("linkentity", "");
            getView().setVisible(false,"fisdfhistory");
            getView().setVisible(false,"ishistory");
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("datadffientryentity");
            entryEntity.clear();
            getModel().updateEntryCache(entryEntity);
            getView().updateView(entryEntity.getDynamicObjectType().getName());
        }
    }

    /**
     * Writes value to field on the changed row only when shouldSet is true; each caller sets the
     * direction through that guard.
     */
    private void setDataFixAndEntity(PropertyChangedArgs e, String field, Boolean shouldSet, Boolean value){
        // 同步同一行的另一勾选字段
        if(shouldSet){
            getModel().setValue( field, value, e.getChangeSet()[0].getRowIndex());
        }
    }

    /**
     * Stores whether MetadataUtils.hisEntity reports the current entity as a history entity, and
     * shows fisdfhistory only in that case.
     */
    private void setHistory() {
        Boolean isHistory = MetadataUtils.hisEntity(logicEntityNumber);
        getModel().setValue("ishistory", isHistory);
        if (isHistory){
            getView().setVisible(Boolean.TRUE, "fisdfhistory");
        } else {
            getView().setVisible(Boolean.FALSE, "fisdfhistory");
        }
    }

    /**
     * Routes the list filters of both the entity picker and the sub-area picker through
     * beforeF7Select.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit bizEntity = getView().getControl("entity");
        bizEntity.addBeforeF7SelectListener(this);
        BasedataEdit bizSubArea = getView().getControl("bizsubarea");
        bizSubArea.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String sourceName = Optional.ofNullable(beforeF7SelectEvent)
                .map(BeforeF7SelectEvent::getProperty)
                .map(IMetadata::getName)
                .orElse(null);
        ListShowParameter listShowParameter = ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter());
        List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
        if(StringUtils.equals(sourceName,"entity")){
            // 逻辑实体
            ILogicEntityEntityService logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);
            // Fetches logic entities whose number contains no dot.
            List<DynamicObject> logicEntityDynList = logicEntityEntityService.queryOriginalList("id,number,name",
                    new QFilter[]{new QFilter("number", "not ilike", "%.%")});
            List<String> logicEntityNumberList = new ArrayList<>(logicEntityDynList.size());
            logicEntityDynList.forEach( dynamicObject -> logicEntityNumberList.add(dynamicObject.getString("number")));
            // With a non-zero id, the picker is limited to those numbers; with id 0, those numbers
            // are excluded instead.
            if(logicEntityId!=0L){
                qFilters.add(new QFilter("number", "in", logicEntityNumberList));
            }else{
                qFilters.add(new QFilter("number", "not in", logicEntityNumberList));
            }
        }else if(StringUtils.equals(sourceName, "bizsubarea")){
            //  业务子领域
            DynamicObject group = (DynamicObject) getModel().getValue("groupid");
            // Without a group, the sub-area list is left unfiltered.
            if (group != null){
                qFilters.add(new QFilter("group", "=", group.get("id")));
            }
        }
    }

    /**
     * 加载数据修复字段
     */
    private DynamicObjectCollection loadPropEntry() {
        // 先获取字段数据
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("datadffientryentity");

        // 清空数据避免数据重复
        entryEntity.clear();

        // 获取实体
        List<EntityItem<?>> metadataItems = getMetadataItems();
        // 非数据修复字段
        String propBlack = iBaseConfigDomainService.getValueByKey("DFSCENE_BLACK");

        // Holds the blacklisted field keys; keys are compared exactly as split, so a space next to
        // a comma stays part of the key.
        Set<String> valueSet = Sets.newLinkedHashSetWithExpectedSize(16);

        // Only the first scene returned for this entity is used when pre-ticking rows.
        DynamicObject[] dFSceneInfoArray = dFSceneInfoEntityService.queryAllByEntityNumber(Collections.singletonList(logicEntityNumber));


        if (StringUtils.isNotEmpty(propBlack)) {
            // 解析配置数据
            String[] values = propBlack.split(",");
            valueSet.addAll(Arrays.asList(values));
        }

        metadataItems.forEach((item) -> {
            // Entry entities, base entities, parent and property base-data fields, attachments,
            // pictures and blacklisted keys are never listed.
            if (!(item instanceof EntryEntity) &&  !(item instanceof BaseEntity) && !(item instanceof ParentBasedataField)
                    && !(item instanceof AttachmentField)  && !(item instanceof PictureField)
                    && !(item instanceof BasedataPropField) && !valueSet.contains(item.getKey())) {
                DynamicObject fieldRow = new DynamicObject(entryEntity.getDynamicObjectType());
                fieldRow.set("datafieldkey", item.getKey());
                fieldRow.set("datafieldremark", item.getName());
                // Keeps the text after the last dot of the item's class name, so a class named
                // x.y.Foo gives Foo.
                fieldRow.set("datafieldtype", item.getClass().getName().substring(item.getClass().getName().lastIndexOf(".") + 1));

                if (dFSceneInfoArray.length > 0) {
                    DynamicObjectCollection savedFields = dFSceneInfoArray[0].getDynamicObjectCollection("dffientryentity");
                    for (DynamicObject entry : savedFields) {
                        // A matching saved row ticks the add box and restores its repair value; if
                        // keys repeat, the last match wins.
                        if (StringUtils.equals(item.getKey(), entry.getString("fieldkey"))) {
                            fieldRow.set("dataaddentity", true);
                            fieldRow.set("dataisdatafix", entry.getString("isdatafix"));
                        }
                    }
                }

                entryEntity.add(fieldRow);
            }
        });
        // Returns the same collection the model holds, now refilled.
        return entryEntity;
    }

    /**
     * 获取元数据属性
     */
    private List<EntityItem<?>> getMetadataItems() {
        // 读取运行时实体元数据
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber(logicEntityNumber, MetaCategory.Entity), MetaCategory.Entity);
        // 获取元数据属性
        return entityMetadata.getItems();
    }
}
