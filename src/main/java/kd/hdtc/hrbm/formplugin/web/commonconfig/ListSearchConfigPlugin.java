/*
 * Edits one list search configuration per business model, whose id arrives as the "bizmodel"
 * custom parameter, as a grid with one row per metadata number and field pair holding four flags:
 * list field, list field set, normal filter and scheme filter. Rows are built from the model's
 * fields either when the form binds (existing config) or when the metadata picker closes, and rows
 * to be dropped are kept as serialized data under "delData" in the page cache. Saving runs
 * validation and an optional confirm round trip, then regenerates list metadata per metadata
 * number from the saved rows plus the dropped ones.
 */
package kd.hdtc.hrbm.formplugin.web.commonconfig;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.isv.ISVService;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.formplugin.web.commonconfig.config.ListExtFieldLimit;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldListParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @desc:列表搜索配置
 */
public class ListSearchConfigPlugin extends HDTCDataBaseEdit implements HyperLinkClickListener {

    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);
    private final IDynamicMetadataApplicationService metadataService = kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private final IBizUnitEntityService bizUnitEntityService = kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IBizUnitEntityService.class);
    /**
     * Reads the stored configuration, looked up by logic entity, so an existing record can be
     * opened instead of a new one.
     */
    private final HRBaseServiceHelper LISTSEARCHCONF_HELPER = new HRBaseServiceHelper("hrbm_listsearchconf");
    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);

    /**
     * Field types listed here are always excluded by getPropInfoList, so they never appear as grid
     * rows.
     */
    private static final List<String> IGNORE_FIELD_TYPE = ImmutableList.of("BasedataPropField", "AmountField", "CurrencyField", "AttachmentField","AttachmentPanelAp","PictureField");

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        BaseShowParameter baseShowParameter = (BaseShowParameter) args.getFormShowParameter();
        Long bizModelId = baseShowParameter.getCustomParam("bizmodel");
        if (bizModelId != null) {
            DynamicObject dy = LISTSEARCHCONF_HELPER.queryOne(new QFilter[]{new QFilter("logicentity", "=", bizModelId)});
            if (!HRObjectUtils.isEmpty(dy)) {
                baseShowParameter.setPkId(dy.getLong("id"));
            }
        }

    }

    @Override
    public void registerListener(EventObject args) {
        super.registerListener(args);
        // Registers the toolbar whose item keys are handled in itemClick, and hyperlinks on the
        // metanumber column of the grid.
        super.addItemClickListeners(new String[]{"advcontoolbarap"});
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        Long bizModelId = getView().getFormShowParameter().getCustomParam("bizmodel");
        // Deleted fields are included here so that previously saved rows for them can be found and
        // collected for removal below.
        List<DynamicObject> propInfoList = getPropInfoList(bizModelId, true);
        //新增
        if (this.getModel().getDataEntity().getLong("id") == 0) {
            DynamicObject bizObject = this.logicEntityDomainService.getLogicEntityInfoById(bizModelId);
            this.getModel().setValue("logicentity", bizObject);
            String extmetaNum = bizObject.getString("extmetanum");
            if (HRStringUtils.isEmpty(extmetaNum)) {
                this.getModel().setValue("number", bizObject.getString("number"));
            } else {
                this.getModel().setValue("number", extmetaNum);
            }
            this.getModel().setValue("name", bizObject.get("name"));
        }
        //修改
        else {
            DynamicObjectCollection dys = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
            // Collects the distinct metadata numbers in first-seen order, keeping the first
            // display name of each, and indexes saved rows by metanumber plus "_" plus prop id so
            // they can be matched against the current field list.
            Map<String, ILocaleString> numberToNameMap = new LinkedHashMap<>(dys.size());
            Map<String, DynamicObject> dyMap = new HashMap<>(dys.size());
            for (DynamicObject dy : dys) {
                String number = dy.getString("metanumber");
                numberToNameMap.putIfAbsent(number, dy.getLocaleString("metaname"));
                dyMap.put(number + "_" + dy.getLong("prop.id"), dy);
            }
            // The grid is rebuilt from scratch as every metadata number crossed with every current
            // field, so new fields get blank rows and rows of fields no longer returned disappear.
            // Example: numbers X and Y with fields 11 and 12, where 12 is deleted and X_12 was
            // saved, give rows X_11 and Y_11, and X_12 goes to delData.
            dys.clear();
            List<DynamicObject> delData = new ArrayList<>();
            Set<String> delEntryNames = new LinkedHashSet<>(propInfoList.size());
            // The outer loop runs over metadata numbers, so all rows of one number stay
            // contiguous, which handleEntryStyle relies on for banding.
            for (Map.Entry<String, ILocaleString> entry : numberToNameMap.entrySet()) {
                String metaNumber = entry.getKey();
                for (DynamicObject field : propInfoList) {
                    String key = metaNumber + "_" + field.getLong("id");
                    DynamicObject dy = dyMap.get(key);
                    //如果被删除了，则删除之前配置数据
                    if (field.getBoolean("deleted")) {
                        if (dy != null) {
                            delData.add(dy);
                            if (entry.getValue() != null && HRStringUtils.isNotEmpty(entry.getValue().getLocaleValue())) {
                                delEntryNames.add(entry.getValue().getLocaleValue());
                            }
                        }
                        continue;
                    }
                    DynamicObject newDy = dys.addNew();
                    //之前未配置过的字段
                    if (dy == null) {
                        newDy.set("metanumber", metaNumber);
                        newDy.set("metaname", entry.getValue());
                        newDy.set("prop", field);
                    }
                    //之前配置过
                    else {
                        // Copies the saved values and then restores the original id so the row is
                        // written back as the same record.
                        HRDynamicObjectUtils.copy(dy, newDy);
                        newDy.set("id", dy.get("id"));
                    }
                    //不支持普通筛选的字段直接锁定
                    if (!ListExtFieldLimit.supportNormalfilter(field.getString("fieldtype"))) {
                        newDy.set("normalfilterlock", Boolean.TRUE);
                    }

                }
            }
            this.handleEntryStyle();
            // The message lists the affected metadata names, and the rows are cached so a later
            // save can clear them in metadata even though they are no longer in the grid.
            if (delData.size() > 0) {
                this.getView().showMessage(MessageFormat.format(ResManager.loadKDString("您在{0}操作时，发现列表中部分字段已被删除。为确保数据的准确性与完整性，请您在当前页面点击 “保存并生效”，完成数据更新操作。", "ListSearchConfigPlugin_0", "hdtc-hrbm-formplugin"), String.join(",", delEntryNames)));
                this.getPageCache().put("delData", SerializationUtils.serializeToBase64(delData));
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // 1.弹窗选择框
        if ("selectconfig".equals(key)) {
            // The picker only offers something when the model still has usable, non-deleted
            // fields; otherwise a message is shown and no form opens.
            Long bizModelId = getView().getFormShowParameter().getCustomParam("bizmodel");
            //此处需要过滤掉已删除没有关联的字段
            List<DynamicObject> propInfoList = getPropInfoList(bizModelId, false);
            if (CollectionUtils.isEmpty(propInfoList)) {
                this.getView().showMessage(ResManager.loadKDString("当前操作实体下无可用字段添加至列表，请在业务模型功能中扩展后重试。", "ListSearchConfigPlugin_1", "hdtc-hrbm-formplugin"));
                return;
            }
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            formShowParameter.setFormId("hrbm_selectlistconfig");
            // Passes this form's custom parameters, including "bizmodel", to the floating picker;
            // its result arrives in closedCallBack under action id "selectconfig".
            formShowParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "selectconfig"));
            getView().showForm(formShowParameter);
        }
        // 2.全选列表字段
        else if ("allislistfield".equals(key)) {
            this.setColAllChecked("islistfield");
        }
        // 3.全选列表字段集
        else if ("allislistfieldset".equals(key)) {
            this.setColAllChecked("islistfieldset");
        }
        // 4.全选普通搜索
        else if ("allisnormalfilter".equals(key)) {
            this.setColAllChecked("isnormalfilter");
        }
        // 5.全选高级搜索
        else if ("allisschemefilter".equals(key)) {
            this.setColAllChecked("isschemefilter");
        }
    }

    /**
     * Sets a flag column to true on every grid row by row index; for the normal filter column,
     * rows whose field type does not support normal filtering are left untouched.
     */
    private void setColAllChecked(String fieldKey) {
        EntryGrid entryGrid = this.getControl("entryentity");
        DynamicObject[] dys = entryGrid.getEntryData().getDataEntitys();
        for (int rowNum = 0; rowNum < dys.length; rowNum++) {
            if ("isnormalfilter".equals(fieldKey)) {
                if (ListExtFieldLimit.supportNormalfilter(dys[rowNum].getString("prop.fieldtype"))) {
                    this.getModel().setValue(fieldKey, Boolean.TRUE, rowNum);
                }
            } else {
                this.getModel().setValue(fieldKey, Boolean.TRUE, rowNum);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        //1.弹窗选择框
        if ("selectconfig".equals(actionId)) {
            // The picker returns a list of maps with "number" and "name"; null means closed
            // without a choice and nothing changes.
            List<Map<String, Object>> list = (List<Map<String, Object>>) closedCallBackEvent.getReturnData();
            if (list == null) {
                return;
            }
            // An empty selection clears the whole grid, and only rows with a saved id (greater
            // than 0) are cached as delData so their metadata can be cleared on save.
            if (list.isEmpty()) {
                DynamicObjectCollection dys = this.getModel().getEntryEntity("entryentity");
                //把之前已经存在的摘出来删除
                if (dys != null && dys.size() > 0) {
                    this.getPageCache().put("delData", SerializationUtils.serializeToBase64(dys.stream().filter(val -> val.getLong("id") > 0).collect(Collectors.toCollection(() -> this.getDelData() == null ? new ArrayList<>() : this.getDelData()))));
                }
                this.getModel().deleteEntryData("entryentity");
                return;
            }
            EntryGrid entryGrid = this.getControl("entryentity");
            DynamicObject[] dys = entryGrid.getEntryData().getDataEntitys();
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entryentity");
            // With existing rows, rows whose metanumber is no longer selected are deleted, saved
            // ones among them are cached as delData, and the grid data is re-read so the row count
            // used below reflects the deletions.
            if (dynamicObjects != null && dynamicObjects.size() > 0) {
                //1.处理删除
                List<DynamicObject> delData = this.getDelData() == null ? new ArrayList<>(dynamicObjects.size()) : this.getDelData();
                Set<Object> newSelectSet = list.stream().map(val -> val.get("number")).collect(Collectors.toSet());
                List<Integer> rowList = new ArrayList<>(dys.length);
                for (int rowNum = 0; rowNum < dys.length; rowNum++) {
                    if (!newSelectSet.contains(dys[rowNum].get("metanumber"))) {
                        rowList.add(rowNum);
                        if (dys[rowNum].getLong("id") != 0) {
                            delData.add(dys[rowNum]);
                        }
                    }
                }
                if (!rowList.isEmpty()) {
                    this.getModel().deleteEntryRows("entryentity", rowList.stream().mapToInt(Integer::intValue).toArray());
                    dys = entryGrid.getEntryData().getDataEntitys();
                    this.getPageCache().put("delData", SerializationUtils.serializeToBase64(delData));
                }
                //2.去除之前已经添加了的
                Set<String> selectSet = dynamicObjects.stream().map(val -> val.getString("metanumber")).collect(Collectors.toSet());
                // Metadata numbers already present keep their rows and settings; only newly
                // selected numbers get rows added, and if none are new nothing more happens.
                list = list.stream().filter(val -> !selectSet.contains(val.get("number"))).collect(Collectors.toList());
                if (list.isEmpty()) {
                    return;
                }
            }
            Long bizModelId = getView().getFormShowParameter().getCustomParam("bizmodel");
            DynamicObject bizObject = this.logicEntityDomainService.getLogicEntityInfoById(bizModelId);
            if (bizObject != null) {
                // Deleted fields are excluded so new rows are only created for usable fields.
                List<DynamicObject> propInfoList = getPropInfoList(bizModelId, false);
                if (propInfoList == null || propInfoList.isEmpty()) {
                    return;
                }
                // New rows are appended after the current ones, one per selected number times
                // field. Example: 4 existing rows, 2 new numbers and 3 fields create 6 rows at
                // indexes 4 to 9, filled number by number.
                int start = dys.length;
                this.getModel().batchCreateNewEntryRow("entryentity", list.size() * propInfoList.size());
                for (Map<String, Object> map : list) {
                    for (DynamicObject field : propInfoList) {
                        this.getModel().setValue("metanumber", map.get("number"), start);
                        this.getModel().setValue("metaname", map.get("name"), start);
                        this.getModel().setValue("prop", field, start);
                        //不支持普通搜索字段直接锁定该字段
                        if (!ListExtFieldLimit.supportNormalfilter(field.getString("fieldtype"))) {
                            this.getModel().setValue("normalfilterlock", Boolean.TRUE, start);
                        }
                        start++;
                    }
                }
                // Banding is recomputed because the row order and grouping changed.
                this.handleEntryStyle();
            }
        }
    }

    /**
     * 获取业务模型下并排除不包括字段类型外的字段信息
     *
     * @param bizModelId    业务模型ID
     * @param includeDelete 是否包括已删除的字段（使用逻辑删除）
     * @return 扩展性业务模型下的字段信息
     */
    private List<DynamicObject> getPropInfoList(Long bizModelId, boolean includeDelete) {
        // Returns an empty list when the model id is null; otherwise keeps the model's fields,
        // including extended ones, whose type is not ignored and whose cusstatus is "1", and
        // optionally drops those flagged deleted.
        List<DynamicObject> propInfoList = Lists.newArrayList();
        if (bizModelId != null) {
            propInfoList = this.propDomainService.getPropByEntityIdAndExtends(bizModelId);
            if (CollectionUtils.isNotEmpty(propInfoList)) {
                propInfoList = propInfoList.stream().filter(val -> !IGNORE_FIELD_TYPE.contains(val.getString("fieldtype")) && "1".equals(val.getString("cusstatus"))).collect(Collectors.toList());
                if (!includeDelete) {
                    propInfoList = propInfoList.stream().filter(val -> !val.getBoolean("deleted")).collect(Collectors.toList());
                }
            }
        }
        return propInfoList;
    }

    /**
     * Shades alternate groups of consecutive rows that share a metanumber. Example: numbers A, A,
     * B, B, C give group indexes 0, 0, 1, 1, 2, so rows 2 and 3 get the background colour.
     */
    private void handleEntryStyle() {
        EntryGrid entryGrid = this.getControl("entryentity");
        DynamicObject[] dys = entryGrid.getEntryData().getDataEntitys();
        if (dys.length == 0) {
            return;
        }
        List<Integer> list = new ArrayList<>();
        String number = dys[0].getString("metanumber");
        int groupIndex = 0;
        // Starts at index 1 because row 0 always belongs to group 0, which is never shaded.
        for (int index = 1; index < dys.length; index++) {
            //不同元数据
            if (!HRStringUtils.equals(number, dys[index].getString("metanumber"))) {
                number = dys[index].getString("metanumber");
                groupIndex++;
            }
            if (groupIndex % 2 == 1) {
                list.add(index);
            }
        }
        if (!list.isEmpty()) {
            int[] rowIndexes = new int[list.size()];
            for (int index = 0; index < list.size(); index++) {
                rowIndexes[index] = list.get(index);
            }
            entryGrid.setRowBackcolor("#f3f6f8", rowIndexes);
        }
    }

    // 保存验证
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The checks below do not look at the operation key, so they run before every operation of
        // this form.
        super.beforeDoOperation(args);
        Long bizModelId = getView().getFormShowParameter().getCustomParam("bizmodel");
        DynamicObject bizObject = this.logicEntityDomainService.getLogicEntityInfoById(bizModelId);
        // A business model with a parent whose number contains "." is refused, with a tip that
        // entry fields cannot be added to the list.
        if (bizObject != null && bizObject.get("pid") != null && bizObject.getString("number").contains(".")) {
            this.getView().showTipNotification(ResManager.loadKDString("分录字段不支持添加到列表。", "ListSearchConfigPlugin_6", "hdtc-hrbm-formplugin"));
            args.setCancel(true);
            return;
        }
        DynamicObjectCollection dys = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // When rows are pending removal, saving is allowed even with an empty grid or no ticked
        // flags, since the removal itself is a change to apply.
        List<DynamicObject> delData = this.getDelData();
        if (CollectionUtils.isEmpty(delData)) {
            //列表分录不能无数据
            if (dys == null || dys.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("列表分录无数据，请操作后重试。", "ListSearchConfigPlugin_2", "hdtc-hrbm-formplugin"));
                args.setCancel(true);
                return;
            }
            //如果分录数据没有变化，不允许保存
            Optional<DynamicObject> opts = dys.stream().filter(dy -> dy.getLong("id") > 0 || dy.getBoolean("islistfield") || dy.getBoolean("islistfieldset") || dy.getBoolean("isnormalfilter") || dy.getBoolean("isschemefilter")).findAny();
            if (!opts.isPresent()) {
                this.getView().showTipNotification(ResManager.loadKDString("列表数据未发生变化，请添加字段后重试。", "ListSearchConfigPlugin_3", "hdtc-hrbm-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        // When some metadata number has only unsaved, unticked rows, the first save is cancelled
        // and a confirm is shown; after OK, confirmCallBack sets "saveconfirm" and saves again,
        // and that second pass removes the flag so a later save asks again.
        if (this.isExistNoSelected(dys)) {
            //存在未添加字段的列表时，需确认后再保存
            if (this.getPageCache().get("saveconfirm") == null) {
                ConfirmCallBackListener listener = new ConfirmCallBackListener("saveconfirm", this);
                this.getView().showConfirm(ResManager.loadKDString("部分列表未添加字段，仅已添加字段的列表生效。是否继续？", "ListSearchConfigPlugin_4", "hdtc-hrbm-formplugin"), MessageBoxOptions.OKCancel, listener);
                args.setCancel(true);
                return;
            }
            this.getPageCache().remove("saveconfirm");
        }
        //过滤掉没有配置的字段
        Iterator<DynamicObject> its = dys.iterator();
        while (its.hasNext()) {
            DynamicObject dy = its.next();
            if (dy.getLong("id") == 0 && !dy.getBoolean("islistfield") && !dy.getBoolean("islistfieldset") && !dy.getBoolean("isnormalfilter") && !dy.getBoolean("isschemefilter")) {
                its.remove();
            }
        }
    }

    /**
     * Deserializes a fresh copy of the cached rows on every call and clears all four flags on
     * them, so the metadata generated for these rows carries every list option off; returns null
     * when nothing is cached.
     */
    private List<DynamicObject> getDelData() {
        String delDataStr = this.getPageCache().get("delData");
        if (delDataStr != null) {
            @SuppressWarnings("unchecked")
            List<DynamicObject> dys = (List<DynamicObject>) SerializationUtils.deSerializeFromBase64(delDataStr);
            for (DynamicObject dy : dys) {
                dy.set("islistfield", Boolean.FALSE);
                dy.set("islistfieldset", Boolean.FALSE);
                dy.set("isnormalfilter", Boolean.FALSE);
                dy.set("isschemefilter", Boolean.FALSE);
            }
            return dys;
        }
        return null;
    }

    /**
     * Returns true when any metadata number has no row that is either saved or ticked, grouping
     * rows by metanumber.
     */
    private boolean isExistNoSelected(DynamicObjectCollection dys) {
        Map<String, List<DynamicObject>> groupFieldMap = dys.stream().collect(Collectors.groupingBy(val -> val.getString("metanumber")));
        for (Map.Entry<String, List<DynamicObject>> entry : groupFieldMap.entrySet()) {
            boolean allNotSelect = true;
            for (DynamicObject dy : entry.getValue()) {
                if (dy.getLong("id") != 0 || dy.getBoolean("islistfield") || dy.getBoolean("islistfieldset") || dy.getBoolean("isnormalfilter") || dy.getBoolean("isschemefilter")) {
                    allNotSelect = false;
                }
            }
            if (allNotSelect) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        String key = evt.getCallBackId();
        // Only an OK answer to the save confirm continues; the cache flag lets beforeDoOperation
        // skip the confirm on the re-invoked save.
        if ("saveconfirm".equals(key) && evt.getResult() == MessageBoxResult.Yes) {
            this.getPageCache().put("saveconfirm", "1");
            this.getView().invokeOperation("save");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // After a successful save, metadata is regenerated; if that fails the operation is marked
        // unsuccessful with its default message suppressed and a failure tip is shown instead.
        if ("save".equals(afterDoOperationEventArgs.getOperateKey()) && afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            //修改元数据
            if (this.updateMetaData()) {
                this.getView().updateView();
            } else {
                afterDoOperationEventArgs.getOperationResult().setSuccess(false);
                afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
                this.getView().showTipNotification(ResManager.loadKDString("修改元数据失败。", "ListSearchConfigPlugin_5", "hdtc-hrbm-formplugin"));
            }
        }
    }

    /**
     * Generates metadata once per metadata number, grouping the current grid rows and the cached
     * removed rows in insertion order; returns false after showing all collected error messages
     * when any group fails.
     */
    private boolean updateMetaData() {
        DynamicObjectCollection dys = this.getModel().getEntryEntity("entryentity");
        List<String> msgList = new ArrayList<>(8);
        Map<String, List<DynamicObject>> groupFieldMap = new LinkedHashMap<>(8);
        if (dys != null && !dys.isEmpty()) {
            groupFieldMap.putAll(dys.stream().collect(Collectors.groupingBy((DynamicObject val) -> val.getString("metanumber"), LinkedHashMap::new, Collectors.toList())));
        }
        List<DynamicObject> delData = this.getDelData();
        if (delData != null && !delData.isEmpty()) {
            delData.stream().collect(Collectors.groupingBy((DynamicObject val) -> val.getString("metanumber"), LinkedHashMap::new, Collectors.toList())).forEach((k, v) -> groupFieldMap.merge(k, v, (a, b) -> { List<DynamicObject> all = new ArrayList<>(a); all.addAll(b); return all; }));
        }
        if (!groupFieldMap.isEmpty()) {
            for (Map.Entry<String, List<DynamicObject>> entry : groupFieldMap.entrySet()) {
                MetadataGenResult result = this.generate(entry.getValue());
                if (result.isSuccess()) {
                    if (delData != null && !delData.isEmpty()) {
                        // Removed rows of a group that generated successfully are dropped from
                        // delData, so only failed groups stay cached and are retried on the next
                        // save.
                        delData.removeIf(val -> entry.getValue().contains(val));
                    }
                } else {
                    msgList.addAll(result.getMsgList());
                }
            }
            // The cache is rewritten with what is left, or cleared when everything was applied.
            if (delData != null && !delData.isEmpty()) {
                this.getPageCache().put("delData", SerializationUtils.serializeToBase64(delData));
            } else {
                this.getPageCache().remove("delData");
            }
            if (!msgList.isEmpty()) {
                this.getView().showMessage(String.join(",", msgList));
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one generation request for rows that share a metanumber: the base parameters and the
     * entity's field map come from the first row, and the field list is attached by reference, so
     * fields added later in the loop are part of the request.
     */
    private MetadataGenResult generate(List<DynamicObject> groupFields) {
        MetadataGenParam metadataGenParam = null;
        List<FieldParam> fieldParamList = new ArrayList<>(groupFields.size());
        Map<String, IDataEntityProperty> fields = null;
        for (DynamicObject dy : groupFields) {
            if (metadataGenParam == null) {
                String metaNumber = dy.getString("metanumber");
                metadataGenParam = getMetadataGenParam(metaNumber);
                metadataGenParam.setFieldParamList(fieldParamList);
                fields = MetadataServiceHelper.getDataEntityType(metaNumber).getAllFields();
            }
            DynamicObject propDy = dy.getDynamicObject("prop");
            // Rows without a field reference are skipped and add no field parameter.
            if (propDy == null) {
                continue;
            }
            String fieldKey = propDy.getString("propkey");
            FieldParam fieldParam = new FieldParam();
            fieldParam.setNumber(fieldKey);
            fieldParam.setName(propDy.getString("name"));
            fieldParam.setType(propDy.getString("fieldtype"));
            FieldListParam fieldListParam = new FieldListParam();
            // The list field set flag controls visibility; the islistfield flag itself is not
            // passed, and propertyChanged keeps the two in step.
            fieldListParam.setVisible(dy.getBoolean("islistfieldset"));
            fieldListParam.setNormalQueryFilter(dy.getBoolean("isnormalfilter"));
            fieldListParam.setSchemeFilter(dy.getBoolean("isschemefilter"));
            // Basedata fields are listed through their name sub-field, for example a field key
            // "dept" becomes the list column "dept.name".
            if (fields.get(fieldKey) instanceof BasedataProp) {
                fieldListParam.setFieldListNumber(fieldKey + "." + "name");
                fieldListParam.setFieldListName(propDy.getString("name"));
            }
            fieldParam.setFieldListParam(fieldListParam);
            fieldParamList.add(fieldParam);
        }
        return this.metadataService.generate(metadataGenParam);
    }

    /**
     * Fills the base parameters from the cached entity type and form metadata: number, display
     * name, parent entity id, model type, business unit (null when none is found) and app id.
     */
    private MetadataGenParam getMetadataGenParam(String metaDataNumber) {
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);

        MainEntityType mainType = EntityMetadataCache.getDataEntityType(metaDataNumber);
        baseParam.setMetadataNumber(metaDataNumber);
        baseParam.setMetadataName(mainType.getDisplayName().getLocaleValue());
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(metaDataNumber);
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setModelType(formMetadata.getModelType());
        baseParam.setBizUnitId(this.bizUnitEntityService.getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        baseParam.setAppId(mainType.getAppId());
        // Metadata belonging to the current ISV is generated as normal metadata; any other ISV's
        // metadata is generated as an extension.
        if (HRStringUtils.equals(ISVService.getISVInfo().getId(), formMetadata.getIsv())) {
            baseParam.setType(MetadataGenTypeEnum.NORMAL_METADATA);
        } else {
            baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);
        }
        return metadataGenParam;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Clicking a metadata number opens that entity's list in a new browser page, or shows a
        // tip when the entity type is not found.
        if ("metanumber".equals(hyperLinkClickEvent.getFieldName())) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            DynamicObject dynamicObject = entryEntity.get(hyperLinkClickEvent.getRowIndex());
            if (dynamicObject != null && HRStringUtils.isNotEmpty(dynamicObject.getString("metanumber"))) {
                String number = dynamicObject.getString("metanumber");
                MainEntityType mainType = EntityMetadataCache.getDataEntityType(number);
                if (mainType == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("该元数据不存在。", "SelectListConfigPlugin_1", "hdtc-hrbm-formplugin"));
                    return;
                }
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId(number);
                showParameter.setFormId("bos_list");
                showParameter.getOpenStyle().setShowType(ShowType.NewBrowserPage);
                showParameter.setAppId(mainType.getAppId());
                this.getView().showForm(showParameter);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Only the first change of the set is read, so flag syncing applies to a single row per
        // event.
        String key = args.getProperty().getName();
        ChangeData changeData = args.getChangeSet()[0];
        // Ticking the list field also ticks list field set; the set change then writes its value
        // back to list field, which keeps the two flags equal.
        if ("islistfield".equals(key) && Boolean.TRUE.equals(changeData.getNewValue())) {
            this.getModel().setValue("islistfieldset", Boolean.TRUE, changeData.getRowIndex());
        }
        //同步列表字段展示
        if ("islistfieldset".equals(key)) {
            this.getModel().setValue("islistfield", args.getChangeSet()[0].getNewValue(), args.getChangeSet()[0].getRowIndex());
        }
        //勾选筛选时同步勾选列表字段
        else if ("isnormalfilter".equals(key)) {
            if (Boolean.TRUE.equals(args.getChangeSet()[0].getNewValue())) {
                this.getModel().setValue("islistfield", Boolean.TRUE, args.getChangeSet()[0].getRowIndex());
            }
        }
        else if ("isschemefilter".equals(key)) {
            if (Boolean.TRUE.equals(args.getChangeSet()[0].getNewValue())) {
                this.getModel().setValue("islistfield", Boolean.TRUE, args.getChangeSet()[0].getRowIndex());
            }
        }
    }

}
