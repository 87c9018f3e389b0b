/*
 * Edit form for one batch data-fix task. Before binding, it loads every root task of the batch by
 * its batch number through the data-fix domain service. It then fills a two-level entry: one
 * entryentity row per root task, with subentryentity rows for every task under that root. It also
 * shows the name of the batch's attached file when one exists. Clicking the download container
 * fetches the file URL by the same batch number, and clicking a dfnum cell opens the data rows of
 * that sub-task. The batch number on the data entity is the key every lookup shares.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ClickListener;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDFFileTmpDomainService;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixDomainService;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixSingleRootTaskBo;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixTaskBatchBo;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixTaskBo;
import kd.hdtc.hrbm.common.pojo.datafix.DataFixDataParam;
import kd.hdtc.hrbm.common.pojo.datafix.DataFixParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public class DFBatchTaskEditPlugin extends AbstractHDTCFormPlugin implements ClickListener, CellClickListener {

    private static final Log LOG = LogFactory.getLog(DFBatchTaskEditPlugin.class);

    /**
     * Both services are fetched once per plugin instance. The domain service builds the task tree,
     * and the file service resolves the batch's attachment name and URL.
     */
    private final IDataFixDomainService dataFixDomainService =
        ServiceFactory.getService(IDataFixDomainService.class);

    private final IDFFileTmpDomainService dFFileTmpDomainService =
        ServiceFactory.getService(IDFFileTmpDomainService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only sub-entry cells get a listener, and cellClick narrows this further to the dfnum
        // column.
        EntryGrid entryGrid = this.getView().getControl("subentryentity");
        entryGrid.addCellClickListener(this);
    }

    @Override
    public void initialize() {
        // The log list filter is added during initialize so the list's first query already returns
        // only log rows whose batchtask equals this form's primary key.
        Container downloadContainer = this.getView().getControl("downloadcontainer");
        downloadContainer.addClickListener(this);
        BillList list = this.getControl("logbilllist");
        BaseShowParameter baseShowParameter = (BaseShowParameter)this.getView().getFormShowParameter();
        list.getFilterParameter().getQFilters()
            .add(new QFilter("batchtask", "=", baseShowParameter.getPkId()));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // Only the download container is handled; clicks from any other control do nothing beyond
        // the super call.
        if ("downloadcontainer".equals(key)) {
            String batchNumber = this.getModel().getDataEntity().getString("batchnumber");
            this.downloadFileInfo(batchNumber);
        }
    }

    public void cellClick(CellClickEvent evt) {
        String fieldKey = evt.getFieldKey();
        int row = evt.getRow();
        // The row index is a sub-entry row within the selected root row. That row's subtaskid
        // filters the hrbm_dftask_data list, which opens as a separate form.
        if (HRStringUtils.equals(fieldKey, "dfnum")) {
            ListShowParameter listShowParameter =
                ShowFormHelper.createShowListForm("hrbm_dftask_data", false, 0, true);
            IEntryOperate entryOperate = getModel();
            // Sub-entry rows are read relative to the current entryentity row, the same way
            // genEntryEntityData writes them, so the row taken belongs to the selected root task.
            DynamicObject current = entryOperate.getEntryRowEntity("subentryentity", row);
            listShowParameter.getListFilterParameter()
                .setFilter(new QFilter("task", "=", current.get("subtaskid")));
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        String batchNumber = this.getModel().getDataEntity().getString("batchnumber");
        // With no batch number, nothing is loaded and the entries stay as bound.
        if (StringUtils.isNotEmpty(batchNumber)) {
            DataFixTaskBatchBo dataFixTaskBatchBo = dataFixDomainService.getAllTaskInfoByRBatchNumber(batchNumber);
            // A missing batch, or one without root tasks, is logged and reported. The method then
            // returns before any entry row is written, so the grid shows no rows.
            if (dataFixTaskBatchBo == null || CollectionUtils.isEmpty(dataFixTaskBatchBo.getTaskList())) {
                LOG.error("can not find this batch task ,batchNumber:{}", batchNumber);
                this.getView().showErrorNotification("can not find this batch task");
                return;
            }
            List<DataFixSingleRootTaskBo> dataFixSingleRootTaskBoList = dataFixTaskBatchBo.getTaskList();
            this.genEntryEntityData(dataFixSingleRootTaskBoList);
            this.showFileInfo(batchNumber);
            // The rows written above are not user edits, so the data-changed flag is cleared to
            // keep them from counting as unsaved changes.
            this.getModel().setDataChanged(false);
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Selecting the first root row makes the sub-entry show that root's tasks when the form
        // opens.
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.selectRows(0);
    }

    private void genEntryEntityData(List<DataFixSingleRootTaskBo> dataFixSingleRootTaskBoList) {
        // The writes are bracketed by beginInit and endInit so they happen in init mode. Old root
        // rows are deleted first, so list index i always maps to entry row i.
        this.getModel().beginInit();
        this.getModel().deleteEntryData("entryentity");
        this.getModel().batchCreateNewEntryRow("entryentity", dataFixSingleRootTaskBoList.size());
        for (int index = 0; index < dataFixSingleRootTaskBoList.size(); index++) {
            DataFixSingleRootTaskBo dataFixSingleRootTaskBo = dataFixSingleRootTaskBoList.get(index);
            // 字段信息
            DataFixTaskBo rootTask = dataFixSingleRootTaskBo.getRootTask();
            DataFixParam dataFixParam = rootTask.getDataFixParam();
            // The label joins the root task's entity and field names; for example, entity
            // "Employee" and field "Status" give "Employee.Status".
            StringBuilder name = new StringBuilder(dataFixParam.getEntityName().getLocaleValue()).append(".")
                .append(dataFixParam.getFieldName().getLocaleValue());
            this.getModel().setValue("entryfieldname", name.toString(), index);
            IEntryOperate entryOperate = getModel();
            // 设置子单据体
            entryOperate.setEntryCurrentRowIndex("entryentity", index);
            List<DataFixTaskBo> allTaskList = dataFixSingleRootTaskBo.getAllTaskList();
            entryOperate.batchCreateNewEntryRow("subentryentity", allTaskList.size());
            for (int subIndex = 0; subIndex < allTaskList.size(); subIndex++) {
                DataFixTaskBo dataFixTaskBo = allTaskList.get(subIndex);
                DynamicObject subRowObj =
                    entryOperate.getEntryRowEntity("subentryentity", subIndex);
                DataFixParam currentDataFixParam = dataFixTaskBo.getDataFixParam();

                subRowObj.set("subtaskid", dataFixTaskBo.getTaskId());
                subRowObj.set("entitynumber", currentDataFixParam.getEntityNumber());
                subRowObj.set("entityname", currentDataFixParam.getEntityName().getLocaleValue());
                subRowObj.set("fieldcoin", currentDataFixParam.getField());
                subRowObj.set("fieldname", currentDataFixParam.getFieldName().getLocaleValue());
                subRowObj.set("singletaskstatus",
                    dataFixTaskBo.getTaskDynamicObject().get("taskstatus"));
                List<DataFixDataParam> dataFixDataParamList = currentDataFixParam.getDataFixDataParamList();
                // dfnum holds the number of data params as text: a null or empty list gives "0",
                // and three params give "3". This is the cell that cellClick turns into a link to
                // those rows.
                subRowObj.set("dfnum", CollectionUtils.isEmpty(dataFixDataParamList) ? "0"
                    : String.valueOf(dataFixDataParamList.size()));
                subRowObj.set("singleerrormsg",
                    DynamicObjectUtils.getBigText(dataFixTaskBo.getTaskDynamicObject(), "errormsg"));
                DynamicObject dataFixConfigDy = dataFixTaskBo.getDataFixConfigDy();
                // group and bizsubarea are filled only when the task has a config object;
                // otherwise both stay empty.
                if (dataFixConfigDy != null) {
                    // 所属片区、业务分组
                    subRowObj.set("group",
                        dataFixConfigDy.getString("group.name"));
                    subRowObj.set("bizsubarea",
                        dataFixConfigDy.getString("bizsubarea.name"));
                }
            }
        }
        this.getModel().endInit();
    }

    private void showFileInfo(String batchNumber) {
        // The field shows only the attachment name. The actual URL is looked up again when the
        // download container is clicked.
        DynamicObject fileInfoDy = dFFileTmpDomainService.getFileInfoByByBatchNumber(batchNumber);
        if (fileInfoDy != null) {
            this.getView().setVisible(Boolean.TRUE, "downloadurl");
            this.getModel().setValue("downloadurl",
                fileInfoDy.getString("fattachmentname"));
        }
    }

    private void downloadFileInfo(String batchNumber) {
        String downloadUrl = dFFileTmpDomainService.getFileUrlByByBatchNumber(batchNumber);
        // A null or empty URL only shows a notification, and no download starts.
        if (StringUtils.isEmpty(downloadUrl)) {
            this.getView().showErrorNotification(ResManager.loadKDString("找不到相关文件", "DFBatchTaskEditPlugin_0",
                "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        this.getView().download(downloadUrl);
    }

}
