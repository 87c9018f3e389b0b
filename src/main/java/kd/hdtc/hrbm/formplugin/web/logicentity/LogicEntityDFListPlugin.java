/*
 * Lists logic entities for managing data-fix scenes, keeping only rows whose metadatanum has no
 * dot. A custom data provider adds two in-memory text columns to each loaded page. One holds the
 * data-fix field text looked up for each row id, and the other holds a '1'/'0' flag saying whether
 * that text is non-empty. beforeCreateListColumns displays both columns, and packageData hides the
 * delete action on rows flagged '0'. adddf opens the scene maintenance form for the first selected
 * row, while deletedf only asks for confirmation and leaves the work to confirmCallBack, which
 * disables the scenes of that entity's metadatanum and refreshes the list.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDFBMSceneDomainService;
import kd.hdtc.hrbm.business.domain.datafix.entity.DFSceneInfoEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.LogicEntityRelService;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description: 实体对象列表
 *
 */
public class LogicEntityDFListPlugin extends HDTCDataBaseList {

    /**
     * The three services are looked up once in the constructor. They are shared by the list event
     * handlers and by the inner DFListDataProvider, which reads idFBMSceneDomainService from this
     * outer instance.
     */
    private final IDFBMSceneDomainService idFBMSceneDomainService;

    private final DFSceneInfoEntityService dFsceneInfoEntityService;

    private final LogicEntityRelService logicEntityRelService;

    public LogicEntityDFListPlugin(){
        idFBMSceneDomainService = ServiceFactory.getService(IDFBMSceneDomainService.class);
        dFsceneInfoEntityService = ServiceFactory.getService(DFSceneInfoEntityService.class);
        logicEntityRelService = ServiceFactory.getService(LogicEntityRelService.class);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);

        // 操作对象
        FormOperate formOperate = (FormOperate) beforeDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();
        // 获取选择行
        ListSelectedRowCollection listSelectedData = beforeDoOperationEventArgs.getListSelectedData();

        FormShowParameter formShowParameter = new FormShowParameter();
        // Only the first selected row is used, and it is read with get(0) without a check, so the
        // operation expects at least one selected row.
        if ("adddf".equals(operateKey)){
            DynamicObject logicEntityRel = this.logicEntityRelService.queryById(
                    Long.valueOf(listSelectedData.get(0).getPrimaryKeyValue().toString()));
            this.showForm(formShowParameter, "hrbm_dfsceneinfomg",
                    listSelectedData.get(0).getPrimaryKeyValue().toString(),
                    logicEntityRel.getString("metadatanum"), ShowType.MainNewTabPage);
        } else if ("deletedf".equals(operateKey)){
            // Deletion is deferred: the callback id "deletedf" sends the user's answer to
            // confirmCallBack, which does the actual work.
            final ConfirmCallBackListener confirmListener = new ConfirmCallBackListener("deletedf", this);
            getView().showConfirm(ResManager.loadKDString("确定删除修复场景吗？", "LogicEntityDFListPlugin_0", //
                            "hdtc-hrbm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, //
                    confirmListener);
        }
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent evt) {
        // Goes on only when the user chose Yes on the dialog raised with callback id "deletedf";
        // any other dialog or answer returns without change.
        if (evt.getResult() != MessageBoxResult.Yes || !HRStringUtils.equals(evt.getCallBackId(), "deletedf")) {
            return;
        } else {
            // 获取当前选中行
            ListSelectedRowCollection listSelectedRows = ((ListView) evt.getSource()).getSelectedRows().getBillListSelectedRowCollection();
            DynamicObject logicEntityRel = this.logicEntityRelService.queryById(
                    Long.valueOf(listSelectedRows.get(0).getPrimaryKeyValue().toString()));
            // Scenes are matched by the entity's metadatanum, not by the row id. The refresh that
            // follows reloads the page, so the data provider recomputes the flag and field
            // columns.
            dFsceneInfoEntityService.updateEnableByEntityNumber(logicEntityRel.getString("metadatanum"));
            ((ListView) this.getView()).refresh();
        }
    }

    /**
     * Passes the logic entity id, the entity number and the scene id resolved from the entity id
     * to the opened form, all as strings. logicEntityId must parse as a Long, or Long.valueOf
     * throws before the form opens.
     */
    public void showForm(FormShowParameter formShowParameter, String formId, String logicEntityId, //
                         String logicEntityNumber, ShowType showType) {
        formShowParameter.getOpenStyle().setShowType(showType);
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParam("logicentityid", logicEntityId);
        formShowParameter.setCustomParam("logicentitynumber", logicEntityNumber);
        Long dFSceneInfoId = idFBMSceneDomainService.getIdLogicEntityId(Long.valueOf(logicEntityId));
        formShowParameter.setCustomParam("dfsceneinfoid", String.valueOf(dFSceneInfoId));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // The pattern drops every row whose metadatanum contains a dot anywhere: for example a.b
        // is hidden while ab stays.
        e.addCustomQFilter(new QFilter("metadatanum", "not ilike", "%.%"));
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Swapping in DFListDataProvider fills the datacolumnap and fieldcolumnap values that the
        // columns added in beforeCreateListColumns display.
        args.setListDataProvider(new DFListDataProvider());
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args){
        List<IListColumn> columns = args.getListColumns();

        ListColumn dataColumn = createListColumn("datacolumnap",
                ResManager.loadKDString("支持数据修复", "LogicEntityDFListPlugin_3",
                        "hdtc-hrbm-formplugin", new Object[0]), 1);
        // Inserting at index 6 needs at least six existing columns, otherwise add throws. The
        // field column is inserted right after at index 7, so the two columns stay next to each
        // other.
        columns.add(6, dataColumn);

        ListColumn fieldColumn = this.createListColumn("fieldcolumnap",
                ResManager.loadKDString("支持数据字段", "LogicEntityDFListPlugin_4",
                        "hdtc-hrbm-formplugin", new Object[0]), 1);
        columns.add(7, fieldColumn);
    }

    /**
     * The same key serves as column key, list field key and field name. It must therefore equal
     * the property name that the data provider registers on the page rows, or the column shows
     * nothing.
     */
    private ListColumn createListColumn(String key, String caption, int colIndex) {
        ListColumn col = new ListColumn();
        col.setCaption(new LocaleString(caption));
        col.setKey(key);
        col.setListFieldKey(key);
        col.setFieldName(key);
        col.setSeq(colIndex);
        col.setVisible(11);
        return col;
    }

    @SuppressWarnings("unused")
    class DFListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // 获取当前页面数据
            DynamicObjectCollection pageData = super.getData(start, limit);
            // Only the ids of the current page are sent to the domain service, so each lookup
            // covers one page and not the whole list.
            List<Long> bMIdList = pageData.stream().map(data -> data.getLong("id"))
                    .collect(Collectors.toList());
            // 查询数据修复信息
            Map<Long, String> fieldHashMap = idFBMSceneDomainService.getDFDataByBMIdList(bMIdList);
            setDataColumn("datacolumnap",
                    "fieldcolumnap", fieldHashMap, pageData);
            return pageData;
        }

        private void setDataColumn(final String dataEvalKey, final String fieldEvalKey,
                                   Map<Long, String> fieldHashMap, DynamicObjectCollection pageData) {
            DynamicObjectType dynamicObjectType = pageData.getDynamicObjectType();
            // The properties are registered on the page's row type only when missing, so a type
            // that already carries them is not registered again.
            if (!dynamicObjectType.getProperties().containsKey(dataEvalKey)) {
                registerProp(dynamicObjectType, dataEvalKey);
            }
            if (!dynamicObjectType.getProperties().containsKey(fieldEvalKey)) {
                registerProp(dynamicObjectType, fieldEvalKey);
            }
            // Example: with the map {5: "name,age"}, row 5 gets field text name,age and flag '1',
            // while row 6 gets null field text and flag '0'. With an empty map every row gets only
            // flag '0', and its field column is left unset.
            pageData.forEach(dy -> {
                if (fieldHashMap.size() > 0){
                    dy.set(fieldEvalKey, fieldHashMap.get(dy.getLong("id")));

                    if (StringUtils.isNotEmpty(fieldHashMap.get(dy.getLong("id")))){
                        dy.set(dataEvalKey, '1');
                    }else {
                        dy.set(dataEvalKey, '0');
                    }
                }else {
                    dy.set(dataEvalKey, '0');
                }

            });
        }

        private void registerProp(DynamicObjectType dynamicObjectType, String propName) {
            TextProp textProp = new TextProp();
            textProp.setName(propName);
            textProp.setDisplayName(new LocaleString(propName));
            // Marked db-ignored, so the property exists only on the loaded rows and takes no part
            // in the database query.
            textProp.setDbIgnore(true);
            textProp.setAlias("");
            dynamicObjectType.registerSimpleProperty(textProp);
        }
    }

    /**
     * For the operation column, the deletedf item is hidden on rows whose datacolumnap flag is
     * "0", so deletion is offered only for entities that have data-fix field text.
     */
    public void packageData(final PackageDataEvent event) {
        Object source = event.getSource();
        DynamicObject rowData = event.getRowData();
        if (source instanceof ListOperationColumnDesc) {
            String dataColumnAp = rowData.getString("datacolumnap");
            final List<OperationColItem> itemList = (List<OperationColItem>) event.getFormatValue();
            for (final OperationColItem item : itemList) {
                if ("deletedf".equals(item.getOperationKey()) && dataColumnAp.equals("0")) {
                    item.setVisible(false);
                }
            }
        }
    }
}
