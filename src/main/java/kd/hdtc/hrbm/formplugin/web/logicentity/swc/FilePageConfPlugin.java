/*
 * Loads, reorders and saves the display order of the salary-file detail pages for one logic
 * entity. When the form is created, afterCreateNewData turns the "number" open parameter into a
 * business object number and maps that to a page-info value. It then fills "entryentity" with the
 * enabled config rows, ordered by index, and warns if the add-person-file panel holds keys that no
 * config row covers. The "moveto" item opens the hrbm_seqadjustment modal, and its return data
 * reaches reorderEntry through closedCallBack. "saveandeffect" sends each row's id, hide flag and
 * 1-based position to a remote service under the key from configEntityKey(), which subclasses
 * override.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity.swc;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hdtc.hrbm.common.constant.swc.SWCBaseConstants;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

import org.apache.commons.collections.MapUtils;

/**
 * <p>
 * 档案页面配置
 * </p>
 */
public class FilePageConfPlugin extends AbstractHDTCFormPlugin implements SWCBaseConstants {

    ///////////////////////////// 服务端实体属性

    /**
     * 配置实体中关联页面信息的属性
     */
    protected static final String PROP_ENTITY_TYPE_RELATE_PAGE_INFO = "entitytype.relatepageinfo";

    ///////////////////////////// 客户端控件key

    private static final String CTRL_KEY_ADV_CON_TOOLBAR_AP = "advcontoolbarap";

    /**
     * 配置实体
     */
    private static final String CONFIG_ENTITY_KEY = "hsbs_filedetaildisplayset";

    /**
     * Links the modal opened by itemClick to its branch in closedCallBack, so both places must use
     * this same value.
     */
    private static final String CALLBACK_ACT_ID_MOVE_TO = "FilePageConfPlugin_moveTo";

    /**
     * 人员薪资档案的业务对象号码与档案页面实体 {@code pageinfo} 属性之间的映射
     */
    private static final Map<String, String> PAGE_INFO_OF_BIZ_OBJ = ImmutableMap.<String, String>builder()
            // 人员薪资档案
            .put("hsas_salaryfile", "hsas_salaryfile")
            .put("hcdm_adjfileinfo", "hcdm_adjfileinfo").build();

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Only this toolbar is listened to, so itemClick receives the "moveto" and "saveandeffect"
        // items from it.
        this.addItemClickListeners(CTRL_KEY_ADV_CON_TOOLBAR_AP);
    }

    /**
     * 根据打开参数中的逻辑实体号码构造分录数据
     * <p>
     * 注意区分业务对象本身的号码与配置实体的号码
     */
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();

        // This is the logic entity number, which can differ from the business object number that
        // keys the map.
        String logicEntityNumber = (String) parameter.getCustomParam("number");

        // 获取业务对象号码
        DynamicObject logicEntity = new HRBaseServiceHelper("hrbm_logicentity").queryOriginalOne(
                "id,bizobj.number",
                new QFilter("number", "=", logicEntityNumber).toArray());
        // If no logic entity matches, the grid stays empty and no message is shown.
        if (logicEntity == null) {
            return;
        }
        String bizObjNumber = logicEntity.getString("bizobj.number");
        // With no business object number, the logic entity number itself is used as the map key;
        // for example, number "hsas_salaryfile" with no bizobj still resolves to
        // "hsas_salaryfile".
        if (StringUtils.isEmpty(bizObjNumber)) {
            bizObjNumber = logicEntityNumber;
        }

        String pageInfo = PAGE_INFO_OF_BIZ_OBJ.get(bizObjNumber);
        // Business objects missing from the map leave the grid empty.
        if (pageInfo == null) {
            return;
        }

        // The keys of the panels inside flexpanelap3 on this form are collected; any key that no
        // config row removes later means that panel has no config row.
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber("hsas_addpersonfile");
        // 档案页面控件
        List<ControlAp<?>> items = formMetadata.getItems();
        Optional<ControlAp<?>> first =
                items.stream().filter(ele -> "flexpanelap3".equals(ele.getKey())).findFirst();
        if (!first.isPresent()) {
            return;
        }
        FlexPanelAp flexPanelAp = (FlexPanelAp) first.get();
        List<ControlAp<?>> children = flexPanelAp.getItems();
        Set<String> pageApKeys = children.stream().map(AbstractElement::getKey).collect(Collectors.toSet());

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(CONFIG_ENTITY_KEY);

        // 查询该业务对象对应的页面配置信息
        QFilter qFilter = new QFilter(PROP_ENTITY_TYPE_RELATE_PAGE_INFO, "=", pageInfo);
        // Sorting by "index" puts the grid rows in stored display order, and saveAndEffect numbers
        // them from that order.
        DynamicObject[] query = serviceHelper.query("id,pagenumber,pageembedflexname,pageembedflexkey,showtype,ishide,index,enable,issyspreset", new QFilter[]{qFilter}, "index");
        if (!ArrayUtils.isEmpty(query)) {
            DynamicObjectCollection propEntry = this.getModel()
                    .getDataEntity(true)
                    .getDynamicObjectCollection("entryentity");

            for (DynamicObject object : query) {
                String flexKey = object.getString("pageembedflexkey");
                // The key is removed before the enable check, so disabled pages still count as
                // configured and don't trigger the warning.
                pageApKeys.remove(flexKey);

                // 跳过未启用的页面
                if (!"1".equals(object.getString("enable"))) {
                    continue;
                }

                DynamicObject propDyc = propEntry.addNew();
                // pagesetid keeps the config row id, which saveAndEffect uses as the key for each
                // row's data.
                propDyc.set("pagesetid", object.getLong("id"));
                propDyc.set("pagenumber", object.getString("pagenumber"));
                propDyc.set("pageembedflexname", object.getString("pageembedflexname"));
                propDyc.set("pageembedflexkey", flexKey);
                propDyc.set("showtype", object.getString("showtype"));
                propDyc.set("ishide", object.getBoolean("ishide"));
                propDyc.set("index", object.getInt("index"));
                propDyc.set("issyspreset", object.getString("issyspreset"));
            }
        }

        // Example: if the panel holds keys A, B and C and the config rows cover A and B, then C
        // remains and the warning is shown; the grid is filled either way.
        if (!CollectionUtils.isEmpty(pageApKeys)) {
            String title = ResManager.loadKDString("检测到有通过元数据二次开发的人员薪资档案附表，请先处理预置数据后再调整",
                    "FilePageConfPlugin_1",
                    "hdtc-hrbm-formplugin", new Object[0]);
            String message = ResManager.loadKDString("检测到有通过元数据二次开发的人员薪资档案附表，"
                            + "如需将通过业务模型扩展的档案附表与标品及元数据二次开发的附表进行面板位置调整，请先将所有的标品及元数据二次开发"
                            + "扩展的实体调整为根据配置表动态显示面板的方式后，再进行面板调整；否则业务模型扩展的档案附表将会展示在最后。\n\n"
                            + "处理路径：开发平台搜索“hsbs_filedetaildisplayset”元数据，按对应二次开发指导文档处理预置数据。",
                    "FilePageConfPlugin_2",
                    "hdtc-hrbm-formplugin", new Object[0]);
            // The box offers only OK, so the form stays usable after the warning.
            this.getView().showConfirm(title, message, MessageBoxOptions.OK,
                    ConfirmTypes.Default, new ConfirmCallBackListener(""));
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("moveto".equals(itemKey)) {
            // 获取选中行
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            // Moving needs exactly one row: no selection and a multi-row selection each show their
            // own tip and stop.
            if (selectRows == null || selectRows.length == 0) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请选择要执行的数据。", "FilePageConfPlugin_3",
                                "hdtc-hrbm-formplugin", new Object[0]));
                return;
            }
            if (selectRows.length != 1) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("只能选择一条记录。", "FilePageConfPlugin_4",
                                "hdtc-hrbm-formplugin", new Object[0]));
                return;
            }

            // 当前分录数据
            DynamicObject entity = this.getModel().getDataEntity(true);
            DynamicObjectCollection propEntry = entity.getDynamicObjectCollection("entryentity");

            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("hrbm_seqadjustment");
            parameter.setCustomParam("entityName", CONFIG_ENTITY_KEY);

            // 序号从 1 开始
            parameter.setCustomParam("currentIndex", selectRows[0] + 1);
            // The dialog uses maxIndex to limit its row number field to [1, row count].
            parameter.setCustomParam("maxIndex", propEntry.size());
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // The close callback sends the dialog's return map back to this plugin's
            // closedCallBack.
            parameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_ACT_ID_MOVE_TO));

            this.getView().showForm(parameter);
        } else if ("saveandeffect".equals(itemKey)) {
            this.saveAndEffect();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (CALLBACK_ACT_ID_MOVE_TO.equals(actionId)) {
            // If the dialog returns no data, MapUtils yields null values and reorderEntry returns
            // without changing anything.
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            this.reorderEntry(returnData);
        }
    }

    /**
     * 将选中行移动到指定位置
     * <p>
     * 序号从 1 开始
     */
    protected void reorderEntry(Map<String, Object> returnData) {
        Integer currentIndex = MapUtils.getInteger(returnData, "currentIndex");
        Integer moveTo = MapUtils.getInteger(returnData, "moveTo");
        // Both positions are needed; if either key is missing or null, nothing moves.
        if (currentIndex == null || moveTo == null) {
            return;
        }

        // 当前分录数据
        DynamicObject entity = this.getModel().getDataEntity(true);
        DynamicObjectCollection propEntry = entity.getDynamicObjectCollection("entryentity");
        // A current position outside 1..size is ignored, as is a move to the same position.
        if (currentIndex < 1 || currentIndex > propEntry.size()) {
            return;
        }
        if (currentIndex.equals(moveTo)) {
            return;
        }
        // The target is clamped; with 5 rows, moveTo 9 becomes 5 and 0 becomes 1.
        if (moveTo < 1) {
            moveTo = 1;
        } else if (moveTo > propEntry.size()) {
            moveTo = propEntry.size();
        }

        // The row is removed and then inserted into the shortened list. Moving row 2 to 4 of 5
        // removes index 1 and inserts at index 3, so the row ends at position 4 and the old rows 3
        // and 4 shift up.
        DynamicObject remove = propEntry.remove(currentIndex - 1);
        // 重新插入正确位置
        propEntry.add(moveTo - 1, remove);

        // The collection was changed directly, so the grid must be refreshed to show the new
        // order.
        this.getView().updateView("entryentity");
    }

    protected void saveAndEffect() {
        // 当前分录数据
        DynamicObject entity = this.getModel().getDataEntity(true);
        DynamicObjectCollection propEntry = entity.getDynamicObjectCollection("entryentity");
        // An empty grid sends nothing and shows no message.
        if (CollectionUtils.isEmpty(propEntry)) {
            return;
        }
        // Keyed by pagesetid, so if two rows share an id, only the later row's item is kept.
        Map<Long, Map<String, Object>> indexOfSetId = Maps.newHashMapWithExpectedSize(propEntry.size());
        for (int index = 0; index < propEntry.size(); index++) {
            Map<String, Object> item = Maps.newHashMapWithExpectedSize(4);
            long id = propEntry.get(index).getLong("pagesetid");

            indexOfSetId.put(id, item);

            item.put("id", id);
            item.put("ishide", propEntry.get(index).getBoolean("ishide"));
            // The saved index is the row's 1-based position in the current grid order, so the
            // first row saves as 1.
            item.put("index", index + 1);
        }

        Map<String, Object> param = new HashMap<>(4);
        // Calling configEntityKey() instead of using the constant lets FileSideConfPlugin's
        // override send its own entity key.
        param.put("configEntityKey", this.configEntityKey());
        param.put("data", indexOfSetId);

        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeBizService("swc",
                "hsbs", "IHSBSService", "reOrderSalaryFileRelateSet", new Object[]{param});
        // A missing "success" flag defaults to true, so a null result or one without the flag
        // shows the success notice.
        if (!MapUtils.getBooleanValue(result, "success", true)) {
            this.getView().showErrorNotification(MapUtils.getString(result, "message"));
        } else {
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
                    "FilePageConfPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
        }
    }

    /**
     * 配置实体号码
     *
     * @return 当前操作的配置实体号码
     */
    protected String configEntityKey() {
        // Subclasses override this so that saveAndEffect targets their own config entity.
        return CONFIG_ENTITY_KEY;
    }
}
