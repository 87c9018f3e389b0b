/*
 * Drives a work-time formula configuration form whose entry grid "entryentity" is rebuilt from the
 * domain service when a new form is created, after a successful cache refresh and after a
 * successful save-and-effect. A flag in a shared application cache records whether retrieval
 * groups and rules were last refreshed successfully, and a new form refreshes them only when the
 * flag is missing or false. Row deletion and the save-and-effect checks happen in
 * beforeDoOperation. Saving and syncing the grid happen in afterDoOperation, whose message
 * replaces the operation result. The "prop" picker is narrowed to the person business object, and
 * choosing a prop copies its name into the row's alias.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.wtc;

import com.google.common.collect.ImmutableList;

import java.util.EventObject;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.wtc.IWtcFormulaConfigDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 工时计算公式配置页面插件
 */
public class WtcFormulaConfigFormPlugin extends AbstractHDTCFormPlugin implements BeforeF7SelectListener {

    /**
     * One service instance per plugin handles every query, delete, save, sync and refresh call
     * made by this form.
     */
    private final IWtcFormulaConfigDomainService wtcFormulaConfigDomainService =
        ServiceFactory.getService(IWtcFormulaConfigDomainService.class);

    /**
     * Name of the application cache region shared by all forms; the key below holds the refresh
     * flag inside it.
     */
    private static final String RETRIEVAL_DATA_CACHE_KEY = "hrbm:RetrievalData";

    private static final String RETRIEVAL_DATA_CACHE_COIN = "hrbm:RetrievalData_COIN";

    private static final String DELETE_ENTRY = "deleteentry";

    private static final String SAVE_AND_EFFECT = "saveandeffect";

    private static final String REFRESH_CACHE = "refreshcache";

    /**
     * 新建数据后执行
     * 
     * @param eventObject 事件参数
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // The cache check runs before the grid load, so missing retrieval groups and rules are
        // refreshed before rows are read.
        getRetrievalDataFromCache();
        handleEntityField();
    }

    /**
     * 注册监听
     *
     * @param eventObject 事件参数
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registers this plugin as the F7 listener on "prop" so that beforeF7Select receives its
        // events. The cast expects the "prop" control to be a BasedataEdit.
        final BasedataEdit edit = getControl("prop");
        edit.addBeforeF7SelectListener(this);
    }

    /**
     * 数据绑定之前执行
     *
     * @param eventObject 事件参数
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
    }

    /**
     * 数据绑定完成后执行
     *
     * @param eventObject 事件参数
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
    }

    /**
     * 值改变事件
     * 
     * @param propertyChangedArgs 值改变事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyKey = propertyChangedArgs.getProperty().getName();
        if ("prop".equals(propertyKey)) {
            // Every changed row has its alias synced, as a batch fill changes several rows at once.
            for (ChangeData changeData : propertyChangedArgs.getChangeSet()) {
                int index = changeData.getRowIndex();
                DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", index);
                // 将实体值回填别名字段
                DynamicObject prop = entryRowEntity.getDynamicObject("prop");
                if (prop != null) {
                    // The localized name is copied, and clearing prop clears alias, so alias never
                    // keeps the name of a previously chosen prop.
                    this.getModel().setValue("alias", prop.getLocaleString("name"), index);
                } else {
                    this.getModel().setValue("alias", null, index);
                }
            }
        }
    }

    /**
     * 操作前事件
     *
     * @param args 参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (StringUtils.equals(operateKey, DELETE_ENTRY)) {
            // 删除选中行. Every selected row is checked before any of them is deleted.
            int[] indexes = ((EntryGrid)getControl("entryentity")).getSelectRows();
            for (int index : indexes) {
                DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", index);
                String cusStatus = entryRowEntity.getString("cusstatus");
                // 如果是自定义取数
                if (StringUtils.equals(cusStatus, "1")) {
                    // 校验是否有存在与取数项目
                    if (wtcFormulaConfigDomainService.validateItemExist(entryRowEntity.getString("number"))) {
                        getView().showErrorNotification(ResManager.loadKDString("此数据在取数项目中仍存在，不允许删除。",
                            "WtcFormulaConfigFormPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                }
            }
            // Deletion runs here, in the before-operation stage. The success notice appears only
            // when a deleted row carries a non-zero id.
            boolean deleted = false;
            for (int index : indexes) {
                long id = this.getModel().getEntryRowEntity("entryentity", index).getLong("id");
                wtcFormulaConfigDomainService.deleteEntryRowEntity(id);
                deleted |= id != 0L;
            }
            if (deleted) {
                getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "WtcFormulaConfigFormPlugin_3",
                    "hdtc-hrbm-formplugin", new Object[0]));
            }
        } else if (StringUtils.equals(operateKey, SAVE_AND_EFFECT)) {
            // 判断单据体是否为空
            DynamicObjectCollection configCollection =
                this.getModel().getEntryEntity("entryentity");
            // An empty grid cancels save-and-effect before any row is inspected.
            if (CollectionUtils.isEmpty(configCollection)) {
                getView().showErrorNotification(ResManager.loadKDString("可生效配置不能为空。",
                    "WtcFormulaConfigFormPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // 判断是否有配置行
            long validCount = configCollection.stream()
                .filter(data -> !StringUtils.equals(data.getString("cusstatus"), "1")).count();
            if (validCount <= 0) {
                getView().showErrorNotification(ResManager.loadKDString("可生效配置不能为空。",
                    "WtcFormulaConfigFormPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
        args.getSource();
    }

    /**
     * 操作后事件
     *
     * @param args 参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        // Both branches act only when the operation itself succeeded.
        if (HRStringUtils.equals(operateKey, REFRESH_CACHE) && args.getOperationResult().isSuccess()) {
            // Here the refresh is forced whatever the cache flag holds, and then the grid is
            // reloaded from the service.
            refreshRetrievalDataCache();
            handleEntityField();
        } else if (HRStringUtils.equals(operateKey, SAVE_AND_EFFECT) && args.getOperationResult().isSuccess()) {
            // 单据体数据集合
            DynamicObjectCollection entityList =
                this.getModel().getEntryEntity("entryentity");
            // 保存自定义配置数据
            List<DynamicObject> configList = wtcFormulaConfigDomainService.saveWtcFormulaConfigData(entityList);
            // 同步配置数据
            String msg = wtcFormulaConfigDomainService.syncToWtcFormulaConfig(configList, entityList);
            // A non-empty sync message turns the operation into a failure that carries that
            // message. On failure the grid is not reloaded, so the rows stay as entered. An empty
            // message gives success, the save message and a fresh reload.
            if (StringUtils.isNotEmpty(msg)) {
                args.getOperationResult().setSuccess(false);
                args.getOperationResult().setMessage(msg);
            } else {
                args.getOperationResult().setSuccess(true);
                args.getOperationResult().setMessage(ResManager.loadKDString("保存成功。",
                    "WtcFormulaConfigFormPlugin_2", "hdtc-hrbm-formplugin", new Object[0]));
                handleEntityField();
            }
        }
    }

    /**
     * F7选择前事件
     *
     * @param beforeF7SelectEvent F7事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        beforeF7SelectEvent.getSource();
        // The Optional chain tolerates a null event or property; a null name matches no field, so
        // nothing is changed.
        String sourceName =
            Optional.ofNullable(beforeF7SelectEvent).map(BeforeF7SelectEvent::getProperty).map(IMetadata::getName)
                .orElse(null);
        // For "prop", the picker switches to the tree form "hrbm_bizmodeltreef7" and receives
        // serialized filters as custom params: cloud "HR", app "hspm" and business object
        // "hrpi_person".
        if (HRStringUtils.equals(sourceName, "prop")) {
            // 更改基础数据F7界面显示方式
            beforeF7SelectEvent.getFormShowParameter().setFormId("hrbm_bizmodeltreef7");
            // Added to the picker's own list query, so only records with cusstatus "1" and deleted
            // "0" are offered.
            QFilter validFilter = new QFilter("cusstatus", "=", "1");
            validFilter.and(new QFilter("deleted", "=", "0"));
            // 只展示人员业务对象
            QFilter cloudFilter = new QFilter("number", "in", ImmutableList.of("HR"));
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("cloud_filter", cloudFilter.toSerializedString());
            QFilter appFilter = new QFilter("number", "in", ImmutableList.of("hspm"));
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("app_filter", appFilter.toSerializedString());
            QFilter bizObjFilter = new QFilter("number", "in", ImmutableList.of("hrpi_person"));
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("biz_obj_filter", bizObjFilter.toSerializedString());
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("isOpenAll", true);
            beforeF7SelectEvent.addCustomQFilter(validFilter);
        }
    }

    /**
     * 数据加载
     */
    private void handleEntityField() {
        // Clearing first keeps repeated loads from stacking duplicate rows.
        this.getModel().deleteEntryData("entryentity");
        DynamicObject[] configs = wtcFormulaConfigDomainService.getWtcFormulaConfigDataArr(Boolean.TRUE);
        if (HRArrayUtils.isNotEmpty(configs)) {
            IDataModel model = this.getModel();
            // The returned row indices line up with configs by position, so configs[i] fills row
            // rowIndexArr[i].
            int[] rowIndexArr = model.batchCreateNewEntryRow("entryentity", configs.length);
            for (int index = 0; index < rowIndexArr.length; index++) {
                DynamicObject config = configs[index];
                int changeIndex = rowIndexArr[index];
                model.setValue("id", config.get("id"), changeIndex);
                model.setValue("number", config.get("number"), changeIndex);
                model.setValue("prop", config.get("prop"), changeIndex);
                model.setValue("alias", config.get("alias"), changeIndex);
                model.setValue("wtcfmlgroup", config.get("wtcfmlgroup"), changeIndex);
                model.setValue("wtcfmlrule", config.get("wtcfmlrule"), changeIndex);
                model.setValue("cusstatus", config.get("cusstatus"), changeIndex);
                String cusStatus = config.getString("cusstatus");
                // 是自定义配置的不允许修改
                if (StringUtils.equals("1", cusStatus)) {
                    // Custom rows get prop, alias, wtcfmlgroup, wtcfmlrule and cusstatus locked;
                    // number is not in the list and stays editable.
                    getView().setEnable(Boolean.FALSE, changeIndex,
                        new String[] {"prop", "alias", "wtcfmlgroup", "wtcfmlrule", "cusstatus"});
                }
            }
        }
    }

    /**
     * 获取缓存中的取数配置数据
     */
    private void getRetrievalDataFromCache() {
        IHRAppCache ihrAppCache = HRAppCache.get(RETRIEVAL_DATA_CACHE_KEY);
        // Reads null when the flag has never been written in this region.
        Boolean cache = ihrAppCache.get(RETRIEVAL_DATA_CACHE_COIN, Boolean.class);
        // 如果数据不存在缓存，则重新刷新
        if (cache == null || !cache) {
            refreshRetrievalDataCache();
        }
    }

    /**
     * 刷新取数配置数据
     */
    private void refreshRetrievalDataCache() {
        IHRAppCache ihrAppCache = HRAppCache.get(RETRIEVAL_DATA_CACHE_KEY);
        boolean groupResult = wtcFormulaConfigDomainService.getAndRefreshRetrievalGroup();
        boolean ruleResult = wtcFormulaConfigDomainService.getAndRefreshRetrievalRule();
        // The flag is true only when both refreshes report true. A failed refresh writes false, so
        // the next new form tries again.
        if (groupResult && ruleResult) {
            ihrAppCache.put(RETRIEVAL_DATA_CACHE_COIN, Boolean.TRUE);
        } else {
            ihrAppCache.put(RETRIEVAL_DATA_CACHE_COIN, Boolean.FALSE);
        }
    }
}
