/*
 * Drives a form where a user picks which data-fix tasks of one batch to run, grouped by the field
 * being fixed and by business subarea. While the form is built, one boolean property and one
 * checkbox are generated per subarea and field pair found in the batch; when data is bound, the
 * field entry is filled from the batch's root tasks. Clicking a field row fills the task entry for
 * that field and shows only that field's checkboxes. Ticking or clearing a checkbox walks the
 * parent or child task links, changes the grid selection and stores the chosen task ids in the
 * page cache under "selecttask", which the "save_exe" operation then hands to the execution
 * service.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixActionDomainService;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixDomainService;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixSingleRootTaskBo;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixTaskBatchBo;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixTaskBo;
import kd.hdtc.hrbm.business.domain.datafix.entity.DFSceneInfoEntityService;
import kd.hdtc.hrbm.common.pojo.datafix.DataFixParam;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * <p>
 * 修复范围确认的表单插件
 * </p>
 */
public class DFConfirmScopeEditPlugin extends HDTCDataBaseEdit implements RowClickEventListener, ClickListener, CellClickListener {

    /**
     * Domain services are fetched once per plugin instance from ServiceFactory and used to read
     * the scene, load the batch's task tree and run the chosen tasks.
     */
    private final DFSceneInfoEntityService dFsceneInfoEntityService =
            ServiceFactory.getService(DFSceneInfoEntityService.class);
    private final IDataFixDomainService dataFixDomainService =
            ServiceFactory.getService(IDataFixDomainService.class);
    private final IDataFixActionDomainService dataFixActionDomainService =
            ServiceFactory.getService(IDataFixActionDomainService.class);
    /**
     * Maps "lowercased subarea number|field" to the subarea name; getSubareaSet rebuilds it on
     * every call, with every pair when its filter is empty and only the current field's pairs
     * otherwise.
     */
    private Map<String, String> bizSubareaMap;
    /**
     * Always holds every subarea and field pair of the batch, so setBooleanProp can hide the
     * checkboxes that are not in the filtered map.
     */
    private Map<String, String> visibleBizSubareaMap;
    /**
     * Batch number from the "batch_number" custom parameter; beforeBindData and entryRowClick read
     * this field instead of the parameter, so one of the methods that assign it must run first in
     * the same instance.
     */
    private String batchNumber;

    /**
     * Before "save_exe" runs, starts every task id held in the page cache; with nothing cached it
     * shows an error and cancels the operation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("save_exe".equals(operateKey)) {
            batchNumber = (String) getView().getFormShowParameter().getCustomParam("batch_number");
            // 获取存储的所有子任务，并依次执行
            String selectTask = getView().getPageCache().get("selecttask");
            // The cache holds a JSON array of task ids, written by changeBizSubArea as either a
            // set or a list; both parse back as a list of Long. An empty array chooses nothing.
            if (StringUtils.isNotEmpty(selectTask) && !SerializationUtils.fromJsonStringToList(selectTask, Long.class).isEmpty()) {
                List<Long> selectTaskList = SerializationUtils.fromJsonStringToList(selectTask, Long.class);
                dataFixActionDomainService.executeByTaskIdList(batchNumber, selectTaskList);
            } else {
                getView().showErrorNotification(ResManager.loadKDString("请选择需要修复的数据。",
                        "DFConfirmScopeEditPlugin_0", "hdtc-hrbm-formplugin"));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The dynamic checkbox properties are named "df_key…", so this filter catches them, while
        // the static fields dfscene, dffield and dfcount have no underscore and do not match.
        String propertyName = e.getProperty().getName();
        // 业务子域多选时更新页面分录、任务缓存关系
        if (propertyName.contains("df_")) {
            changeBizSubArea(e);
        }
    }

    /**
     * 业务子域多选时更新页面分录、任务缓存关系
     *
     * @param e
     */
    private void changeBizSubArea(PropertyChangedArgs e) {
        // Row indexes recorded below are positions in the task entry as setTaskInfoEntity built
        // it, so they can be passed directly to the grid's selectRows.
        EntryGrid entryGrid = getView().getControl("taskentryentity");
        DynamicObject dynamicObject = getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("taskentryentity");
        int[] oldRows = entryGrid.getSelectRows();
        // Ticking a subarea pulls in its tasks and every ancestor task; clearing it drops its
        // tasks and every descendant task, so a chosen task never lacks its parent.
        Boolean newValue = (Boolean) e.getChangeSet()[0].getNewValue();
        Map<Integer, Long> bizSubAreaRowsMap = Maps.newHashMap();
        // The property name "df_keyab|f1" gives "ab|f1", the lowercased subarea number "ab" and
        // the field "f1", which is reused when other checkboxes are set.
        String bizSubArea = e.getProperty().getName().split("df_key")[1];
        String dFField = bizSubArea.split("\\|")[1];
        String selectTask = getView().getPageCache().get("selecttask");
        Set<Long> selectTaskSet = Sets.newLinkedHashSetWithExpectedSize(16);
        if (StringUtils.isNotEmpty(selectTask)) {
            List<Long> selectTaskList = SerializationUtils.fromJsonStringToList(selectTask, Long.class);
            selectTaskSet = selectTaskList.stream().collect(Collectors.toSet());
        }
        if (newValue) {
            // 根据选择的数据查询所有父级任务
            Set<Long> queryBizSubAreaParentTaskSet = Sets.newLinkedHashSetWithExpectedSize(16);
            // Records the row and task of each row in the ticked subarea and collects their parent
            // task ids as the starting point for the upward walk.
            getParentTask(
                    bizSubAreaRowsMap, queryBizSubAreaParentTaskSet, dynamicObjectCollection, Collections.singleton(bizSubArea.split("\\|")[0]));
            // 根据选择的业务子域获取所有父级任务
            Set<String> bizSubAreaSet = Sets.newLinkedHashSetWithExpectedSize(16);
            // Walks up through parent tasks and returns, in bizSubAreaSet, the other subareas the
            // ancestors belong to. Example: subarea a holds task 11 whose parent 10 sits in
            // subarea b; ticking a selects the rows of 11 and 10 and adds b.
            getParentTaskByBizSubArea(
                    bizSubAreaRowsMap, queryBizSubAreaParentTaskSet, bizSubAreaSet, Collections.singleton(bizSubArea.split("\\|")[0]));
            // 获取需要选中的行数
            Set<Long> bizSubAreaTaskSet = bizSubAreaRowsMap.values().stream().collect(Collectors.toSet());
            // Row indexes of every task found, so that rows already selected in other subareas
            // stay selected after the merge.
            int[] bizSubAreaRows = bizSubAreaRowsMap.keySet().stream().mapToInt(Integer::intValue).toArray();
            // 将新增的行数与原行数合并
            int[] newRows = IntStream.concat(IntStream.of(bizSubAreaRows), IntStream.of(oldRows)).distinct().toArray();
            // The focus row is the first index in the merged array, which starts with the newly
            // added rows; with no field row clicked yet the grid is empty and no row has focus.
            entryGrid.selectRows(newRows, newRows.length > 0 ? newRows[0] : -1);
            // 更新缓存中的任务
            selectTaskSet.addAll(bizSubAreaTaskSet);
            // The task set only grows here, and duplicate ids collapse because it is a set.
            getView().getPageCache().put("selecttask", SerializationUtils.toJsonString(selectTaskSet));
            // Ticks the checkboxes of the ancestor subareas found in the walk, under the same
            // field suffix, so the checkboxes agree with the grid selection.
            bizSubAreaSet.forEach(n -> getModel().setValue("df_key" + n.toLowerCase() + "|" + dFField, true));
        } else {
            // Collects every task of the cleared subarea; these are the roots of the downward
            // walk.
            Set<Long> queryBizSubAreaTaskSet = Sets.newLinkedHashSetWithExpectedSize(16);
            getTask(queryBizSubAreaTaskSet, dynamicObjectCollection, Collections.singleton(bizSubArea.split("\\|")[0]));
            // 根据选择的业务子域获取所有子级任务
            Set<String> bizSubAreaSet = Sets.newLinkedHashSetWithExpectedSize(16);
            // Walks down through child tasks. Example: subarea a holds task 11 whose child 12 sits
            // in subarea c; clearing a deselects the rows of 11 and 12 and returns c.
            getChildTaskByBizSubArea(
                    bizSubAreaRowsMap, queryBizSubAreaTaskSet, bizSubAreaSet, Collections.singleton(bizSubArea.split("\\|")[0]));
            // 获取需要取消选中的行数
            Set<Long> bizSubAreaTaskSet = bizSubAreaRowsMap.values().stream().collect(Collectors.toSet());
            // These rows are taken out of the current grid selection with removeElements, and
            // their tasks are dropped from the cached set.
            int[] bizSubAreaRows = bizSubAreaRowsMap.keySet().stream().mapToInt(Integer::intValue).toArray();
            // 将取消的行数移除原已选中的行数
            int[] newRows = removeElements(oldRows, bizSubAreaRows);
            // 设置选中的行
            entryGrid.selectRows(newRows, 0);
            // 更新缓存中的任务
            selectTaskSet = selectTaskSet.stream().filter(item -> !bizSubAreaTaskSet.contains(item)).collect(Collectors.toSet());
            // Writes back the reduced task list; tasks outside the cleared subtree keep their
            // cached state.
            getView().getPageCache().put("selecttask",
                    SerializationUtils.toJsonString(selectTaskSet.stream().collect(Collectors.toList())));
            // Clears the checkboxes of the descendant subareas so that no child stays ticked
            // without its parent.
            bizSubAreaSet.forEach(n -> getModel().setValue("df_key" + n.toLowerCase() + "|" + dFField, false));
        }
    }

    /**
     * 集合移除元素
     *
     * @param arr1  原始集合
     * @param arr2  移除集合
     * @return      移除后的集合
     */
    private int[] removeElements(int[] arr1, int[] arr2) {
        // 使用Set存储要删除的元素，提高查找效率
        Set<Integer> toRemove = Sets.newHashSetWithExpectedSize(16);
        // Keeps the order of the first array and drops every value found in the second; for
        // example, [0, 2, 5] minus [2] gives [0, 5], and an empty second array returns the first
        // unchanged.
        for (int num : arr2) {
            toRemove.add(num);
        }
        // 使用流过滤出不在toRemove集合中的元素
        return IntStream.of(arr1).filter(num -> !toRemove.contains(num)).toArray();
    }

    /**
     * 根据选择的业务子域获取所有父级任务，并记录所在行
     *
     * @param bizSubAreaRowsMap
     * @param taskSet
     * @param dynamicObjectCollection
     * @param bizSubAreaList
     */
    private void getParentTask(
            Map<Integer, Long> bizSubAreaRowsMap, Set<Long> taskSet, DynamicObjectCollection dynamicObjectCollection,
            Set<String> bizSubAreaList) {
        // i counts entry rows in step with the loop, so the map key is the row index that the grid
        // expects.
        int i = 0;
        for (DynamicObject dy : dynamicObjectCollection) {
            for (String bizSubArea : bizSubAreaList) {
                // 循环分录，根据业务子域获取所有父级任务
                if ((dy.getDynamicObject("bizsubarea")).getString("number").toLowerCase().equals(bizSubArea.toLowerCase())) {
                    // Subarea numbers are compared case-insensitively because the checkbox keys
                    // carry lowercased numbers; each matching row adds its parent id to taskSet
                    // and records its own row and task.
                    taskSet.add(dy.getLong("parenttask"));
                    bizSubAreaRowsMap.put(i, dy.getLong("task"));
                }
            }
            i++;
        }
    }

    /**
     * 根据选择的业务子域获取所有父级任务
     *
     * @param bizSubAreaRowsMap
     * @param taskSet
     * @param bizSubAreaAllSet
     * @param bizSubAreaNowSet
     * @return
     */
    private Set<String> getParentTaskByBizSubArea(
            Map<Integer, Long> bizSubAreaRowsMap, Set<Long> taskSet, Set<String> bizSubAreaAllSet, Set<String> bizSubAreaNowSet) {
        // Recursive step of the upward walk: taskSet holds the parent ids of the previous level,
        // bizSubAreaAllSet gathers every ancestor subarea and bizSubAreaNowSet holds the subareas
        // of the previous level.
        DynamicObject dynamicObject = getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("taskentryentity");
        Set<Long> newParentTaskSet = Sets.newLinkedHashSetWithExpectedSize(16);
        Set<String> bizSubAreaNewSet = Sets.newLinkedHashSetWithExpectedSize(16);
        for (DynamicObject dy : dynamicObjectCollection) {
            for (Long task : taskSet) {
                // 存在指定父任务
                if (task == dy.getLong("task") && !bizSubAreaAllSet.contains((dy.getDynamicObject("bizsubarea")).getString("number"))) {
                    // A row whose own task is one of the parents is an ancestor unless its subarea
                    // has already been gathered; the walk goes on from its parent, and its subarea
                    // becomes new only if it was not one of the previous level's subareas.
                    newParentTaskSet.add(dy.getLong("parenttask"));
                    // 业务子域不在本次选择中，则需继续判断
                    if (Objects.nonNull(bizSubAreaNowSet) && bizSubAreaNowSet.size() > 0 && !bizSubAreaNowSet
                            .contains((dy.getDynamicObject("bizsubarea")).getString("number"))) {
                        bizSubAreaAllSet.add((dy.getDynamicObject("bizsubarea")).getString("number"));
                        bizSubAreaNewSet.add((dy.getDynamicObject("bizsubarea")).getString("number"));
                    }
                }
            }
        }
        // Records the rows of the new subareas and adds their parent ids to the next level's task
        // set.
        getParentTask(bizSubAreaRowsMap, newParentTaskSet, dynamicObjectCollection, bizSubAreaNewSet);
        // The walk stops on a level that adds no task, and the gathered subarea set is returned to
        // the caller.
        if (newParentTaskSet.size() == 0) {
            return bizSubAreaAllSet;
        } else {
            return getParentTaskByBizSubArea(bizSubAreaRowsMap, newParentTaskSet, bizSubAreaAllSet, bizSubAreaNewSet);
        }
    }

    /**
     * 根据选择的业务子域获取所有子级任务
     *
     * @param bizSubAreaRowsMap
     * @param taskSet
     * @param bizSubAreaAllSet
     * @param bizSubAreaNowSet
     * @return
     */
    private Set<String> getChildTaskByBizSubArea(
            Map<Integer, Long> bizSubAreaRowsMap, Set<Long> taskSet, Set<String> bizSubAreaAllSet, Set<String> bizSubAreaNowSet) {
        // Recursive step of the downward walk: taskSet holds the tasks of the current level, and
        // rows whose parent is in that set make up the next level.
        DynamicObject dynamicObject = getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("taskentryentity");
        Set<Long> newChildTaskSet = Sets.newLinkedHashSetWithExpectedSize(16);
        Set<String> bizSubAreaNewSet = Sets.newLinkedHashSetWithExpectedSize(16);
        Integer i = 0;
        for (DynamicObject dy : dynamicObjectCollection) {
            for (Long task : taskSet) {
                // Both task ids and parent ids are read as long, so the Long in the set is unboxed
                // and compared by value.
                if (task == dy.getLong("parenttask")) {
                    bizSubAreaRowsMap.put(i, dy.getLong("task"));
                    newChildTaskSet.add(dy.getLong("task"));

                    if (Objects.nonNull(bizSubAreaNowSet) && !bizSubAreaNowSet
                            .contains((dy.getDynamicObject("bizsubarea")).getString("number"))) {
                        bizSubAreaAllSet.add((dy.getDynamicObject("bizsubarea")).getString("number"));
                        bizSubAreaNewSet.add((dy.getDynamicObject("bizsubarea")).getString("number"));
                    }
                } else if (task == dy.getLong("task")) {
                    // Rows whose own task is in the set are recorded too, so the starting
                    // subarea's rows are deselected along with their children.
                    bizSubAreaRowsMap.put(i, dy.getLong("task"));
                }
            }
            i++;
        }
        // Adds every task of the newly reached subareas, so sibling tasks in those subareas are
        // cleared as well.
        getTask(newChildTaskSet, dynamicObjectCollection, bizSubAreaNewSet);
        // The walk ends when a level finds no child and no new subarea; leaf tasks have no rows
        // pointing to them as a parent.
        if (newChildTaskSet.size() == 0) {
            return bizSubAreaAllSet;
        } else {
            return getChildTaskByBizSubArea(bizSubAreaRowsMap, newChildTaskSet, bizSubAreaAllSet, bizSubAreaNewSet);
        }
    }

    /**
     * 根据被选择的业务子域获取对应的任务
     *
     * @param taskSet                    结果
     * @param dynamicObjectCollection    任务分录信息
     * @param bizSubAreaList             被选择的业务子域
     */
    private void getTask(Set<Long> taskSet, DynamicObjectCollection dynamicObjectCollection, Set<String> bizSubAreaList) {
        // Matches subarea numbers case-insensitively and adds each matching row's task id to
        // taskSet; a subarea with no rows adds nothing.
        for (DynamicObject dy : dynamicObjectCollection) {
            for (String bizSubArea : bizSubAreaList) {
                // 循环分录，根据业务子域获取对应任务
                if ((dy.getDynamicObject("bizsubarea")).getString("number").toLowerCase().equals(bizSubArea.toLowerCase())) {
                    taskSet.add(dy.getLong("task"));
                }
            }
        }
    }

    /**
     * Row clicks on the field entry switch the field shown, and cell clicks on the task entry open
     * the detail list.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 加载事件监听
        EntryGrid itemEntry = this.getControl("dffieldentryentity");
        itemEntry.addRowClickListener(this);
        EntryGrid entryGrid = getView().getControl("taskentryentity");
        entryGrid.addCellClickListener(this);
    }

    /**
     * A click on the dfcount cell opens the list form "hrbm_dftask_data", filtered to the task id
     * of the clicked row; clicks on other cells do nothing.
     */
    @Override
    public void cellClick(CellClickEvent evt) {
        // 获得点击列的标识
        String fieldKey = evt.getFieldKey();
        // 获得点击行的行号
        int row = evt.getRow();
        if (HRStringUtils.equals(fieldKey, "dfcount")) {
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("hrbm_dftask_data", false, 0, true);
            IEntryOperate entryOperate = this.getModel();
            DynamicObject current = entryOperate.getEntryRowEntity("taskentryentity", row);
            listShowParameter.getListFilterParameter().setFilter(new QFilter("task", "=", current.getLong("task")));
            getView().showForm(listShowParameter);
        }
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
    }

    /**
     * The df_ checkboxes come only from runtime metadata, so a FieldEdit is supplied here for
     * their keys, with events sent up, so that the view can resolve them and pass their changes
     * on.
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        if (e.getKey().contains("df_")) {
            FieldEdit fieldEdit = new FieldEdit();
            fieldEdit.setKey(e.getKey());
            fieldEdit.setView(this.getView());
            fieldEdit.setFireEvtUp(true);
            e.setControl(fieldEdit);
        }
    }

    /**
     * A clone of the original entity type receives the dynamic boolean properties, so the checkbox
     * values have model fields to bind to; cloning failures are rethrown as KDException.
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()));
        }
        // 注册动态属性
        registerDynamicProps(newMainType);
        e.setNewEntityType(newMainType);
    }

    /**
     * 注册动态属性
     *
     * @param newMainType  动态实体
     */
    private void registerDynamicProps(MainEntityType newMainType) {
        // Reads the batch and fills bizSubareaMap unfiltered, so one property is registered for
        // every subarea and field pair in the batch.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        batchNumber = (String) formShowParameter.getCustomParam("batch_number");
        DataFixTaskBatchBo dataFixTaskBatchBo = dataFixDomainService.getAllTaskInfoByRBatchNumber(batchNumber);
        getSubareaSet(dataFixTaskBatchBo, "");
        bizSubareaMap.forEach((k, v) -> {
            BooleanProp booleanProp = new BooleanProp();
            booleanProp.setDbType(2);
            // The property name must equal the checkbox key built in buildCheckBox, "df_key" plus
            // the map key, so the control binds to this property.
            booleanProp.setName("df_key" + k.toLowerCase());
            booleanProp.setDisplayName(new LocaleString(v));
            newMainType.registerSimpleProperty(booleanProp);
        });
    }

    /**
     * Adds the checkbox metadata for every subarea and field pair into container
     * "fieldsetpanelap1", alongside the properties registered in getEntityType.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs metasArgs) {
        super.loadCustomControlMetas(metasArgs);
        FormShowParameter formShowParameter = (FormShowParameter) metasArgs.getSource();
        batchNumber = (String) formShowParameter.getCustomParam("batch_number");
        DataFixTaskBatchBo dataFixTaskBatchBo = dataFixDomainService.getAllTaskInfoByRBatchNumber(batchNumber);
        getSubareaSet(dataFixTaskBatchBo, "");
        // 构造复选框列
        FlexPanelAp dynamicPanel = buildCheckBox();
        // 加载自定义控件
        Map<String, Object> mapHead = new HashMap();
        // 自定义控件的容器id
        mapHead.put("id", "fieldsetpanelap1");
        // Only the panel's child items are added, so the checkboxes sit directly in the existing
        // container.
        mapHead.put("items", dynamicPanel.createControl().get("items"));
        metasArgs.getItems().add(mapHead);
    }

    /**
     * Adds the runtime checkbox controls, then fills the scene fields and the field entry; a scene
     * id of zero skips all of it and leaves the form empty.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取传入的修复场景id
        Long dfSceneId = (Long) getView().getFormShowParameter().getCustomParam("df_scene_id");
        if (dfSceneId == 0L) {
            return;
        }
        // Uses the batchNumber field assigned earlier in getEntityType or loadCustomControlMetas,
        // not the custom parameter.
        getModel().setValue("batch_number", batchNumber);
        DataFixTaskBatchBo dataFixTaskBatchBo = dataFixDomainService.getAllTaskInfoByRBatchNumber(batchNumber);
        // 获取所有的业务子域
        getSubareaSet(dataFixTaskBatchBo, "");
        FlexPanelAp flexPanelAp = buildCheckBox();
        // 加载自定义控件
        Container myFldPanel = this.getView().getControl("fieldsetpanelap1");
        // 将动态复选框加入面板，并重建控件索引
        myFldPanel.getItems().addAll(((Container) flexPanelAp.buildRuntimeControl()).getItems());
        // Rebuilding the control index after the controls are added lets the view find the new
        // checkbox controls by key.
        getView().createControlIndex(myFldPanel.getItems());
        // setDFEntity clears the task entry, so the task grid stays empty until a field row is
        // clicked.
        setModelInfo(dfSceneId);
        setDFEntity(dataFixTaskBatchBo);
    }

    /**
     * 获取所有的业务子域
     *
     * @param dataFixTaskBatchBo
     * @param param
     */
    private void getSubareaSet(DataFixTaskBatchBo dataFixTaskBatchBo, String param) {
        // Both maps are replaced, not merged, so the result depends only on this call's batch and
        // filter; a null batch leaves them empty.
        bizSubareaMap = Maps.newHashMap();
        visibleBizSubareaMap = Maps.newHashMap();
        if (Objects.nonNull(dataFixTaskBatchBo)) {
            List<DataFixSingleRootTaskBo> taskBatchBoTaskList = dataFixTaskBatchBo.getTaskList();
            taskBatchBoTaskList.forEach(taskInfo -> {
                List<DataFixTaskBo> allTaskList = taskInfo.getAllTaskList();
                allTaskList.forEach(childTask -> {
                    // 获取当前单据的配置信息
                    DynamicObject dataFixConfigDy = childTask.getDataFixConfigDy();
                    DynamicObject biz = dataFixConfigDy.getDynamicObject("bizsubarea");
                    // An empty filter keeps every pair; otherwise only subareas under root tasks
                    // whose field equals the filter are kept. Duplicate keys collapse to one
                    // entry.
                    if (StringUtils.isEmpty(param)) {
                        bizSubareaMap.put(biz.getString("number").toLowerCase()
                                + "|" + taskInfo.getRootTask().getDataFixParam().getField(), biz.getString("name"));
                    } else {
                        // 根据当前选中字段获取所有业务子域
                        if (taskInfo.getRootTask().getDataFixParam().getField().equals(param)) {
                            bizSubareaMap.put(biz.getString("number").toLowerCase()
                                    + "|" + param, biz.getString("name"));
                        }
                    }
                    // Filled whatever the filter is, so setBooleanProp can hide checkboxes for the
                    // other fields.
                    visibleBizSubareaMap.put(biz.getString("number").toLowerCase()
                            + "|" + taskInfo.getRootTask().getDataFixParam().getField(), biz.getString("name"));
                });
            });
        }
    }

    /**
     * 设置主要设置信息
     *
     * @param dfSceneId  场景id
     */
    private void setModelInfo(Long dfSceneId) {
        // Builds a map from fieldkey to fieldremark, writes the scene to "dfscene" and the remarks
        // joined by commas to "dffield"; duplicate field keys keep only their last remark.
        DynamicObject dfScene = dFsceneInfoEntityService.queryById(dfSceneId);
        DynamicObjectCollection dfEntryCollection = dfScene.getDynamicObjectCollection("dffientryentity");
        // 数据修正字段key和name映射
        Map<String, String> dfFieldKeyAndDfFieldNameMap = Maps.newHashMapWithExpectedSize(dfEntryCollection.size());
        dfEntryCollection.forEach(dfEntry ->
                dfFieldKeyAndDfFieldNameMap.put(dfEntry.getString("fieldkey"), dfEntry.getString("fieldremark")));
        // 设置修复场景
        getModel().setValue("dfscene", dfScene);
        // 设置场景涉及要修复的字段
        getModel().setValue("dffield", String.join(",", dfFieldKeyAndDfFieldNameMap.values()));
    }

    /**
     * Selects the first field row by default once data is bound.
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 默认选中第一个
        EntryGrid itemEntry = this.getControl("dffieldentryentity");
        itemEntry.selectRows(0);
    }

    /**
     * Rebuilds the page for the clicked field in a fixed order: setBooleanProp narrows
     * bizSubareaMap to this field, setTaskInfoEntity refills the task rows, and setEntrySelectRows
     * then selects rows using both.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // 当前操作行
        int row = evt.getRow();
        Control source = (Control) evt.getSource();
        // 获取当前选中的行的item
        String param = ((CardEntry) source).getEntryData().getDataEntitys()[row].getString("fieldnumber");
        // The batch is read again on each click, using the batchNumber field.
        DataFixTaskBatchBo dataFixTaskBatchBo = dataFixDomainService.getAllTaskInfoByRBatchNumber(batchNumber);
        // 业务子域隐藏显示
        setBooleanProp(dataFixTaskBatchBo, param);
        // 业务子域和树形任务关系
        setTaskInfoEntity(dataFixTaskBatchBo, param);
        // 设置选中的业务子域
        setEntrySelectRows(param);
    }

    /**
     * Restores the grid selection from the checkboxes already ticked for the current field, so
     * switching fields and back reselects the same tasks; the page cache is left untouched.
     */
    private void setEntrySelectRows(String param) {
        DynamicObject dynamicObject = getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("taskentryentity");
        Set<Long> parentTaskAllSet = Sets.newHashSet();
        Set<String> bizSubAreaNowSet = Sets.newHashSet();
        Map<Integer, Long> bizSubAreaRowsMap = Maps.newHashMap();
        // With map key "ab|f1" and field "f1", splitting on the field and then on "|" leaves the
        // subarea number "ab".
        bizSubareaMap.forEach((bizK, bizV) -> {
            Boolean newValue = (Boolean) getModel().getValue("df_key" + bizK.toLowerCase());
            // 设置需要选中的业务子域
            if (newValue) {
                // 设置选中的所有父级任务
                Set<Long> newParentTaskSet = Sets.newHashSet();
                // Every ticked subarea adds its rows and parent ids; these are merged before one
                // upward walk, so ancestors shared by several ticked subareas are walked once.
                getParentTask(
                        bizSubAreaRowsMap, newParentTaskSet, dynamicObjectCollection, Collections.singleton(bizK.split(param)[0].split("\\|")[0]));
                parentTaskAllSet.addAll(newParentTaskSet);
                bizSubAreaNowSet.add(bizK.split(param)[0].split("\\|")[0]);
            }
        });
        // 根据选择的业务子域查询所有的父级任务
        Set<String> bizSubAreaList = Sets.newLinkedHashSetWithExpectedSize(16);
        // The subarea set returned is not used; only the rows recorded in bizSubAreaRowsMap matter
        // here.
        getParentTaskByBizSubArea(
                bizSubAreaRowsMap, parentTaskAllSet, bizSubAreaList, bizSubAreaNowSet);
        int[] rows = bizSubAreaRowsMap.keySet().stream().mapToInt(Integer::intValue).toArray();
        // 获取到分录
        EntryGrid entryGrid = getControl("taskentryentity");
        // With no ticked subarea, the grid selection is left as it was.
        if (rows.length > 0) {
            entryGrid.selectRows(rows, rows[0]);
        }
    }

    /**
     * 设置业务子域隐藏显示
     *
     * @param dataFixTaskBatchBo   批次数据
     * @param param                当前选中要修复的字段
     */
    private void setBooleanProp(DataFixTaskBatchBo dataFixTaskBatchBo, String param) {
        // 获取所有的业务子域
        getSubareaSet(dataFixTaskBatchBo, param);
        // 设置当前字段的业务子域可见
        bizSubareaMap.forEach((bizK, bizV) ->
                getView().setVisible(true, "df_key" + bizK.toLowerCase()));
        // 隐藏不属于当前字段的业务子域
        visibleBizSubareaMap.forEach((k, v) -> {
            // Hides a checkbox only when its key is not among the current field's pairs, so a pair
            // shared by the current field stays visible.
            if (!bizSubareaMap.containsKey(k)) {
                getView().setVisible(false, "df_key" + k.toLowerCase());
            }
        });

    }

    /**
     * 设置页面数据修正字段
     *
     * @param dataFixTaskBatchBo 批次数据
     */
    private void setDFEntity(DataFixTaskBatchBo dataFixTaskBatchBo) {
        // Clears both entries and adds one field row per root task, holding its field name and
        // field number; the field number is what entryRowClick later uses as the filter.
        if (Objects.nonNull(dataFixTaskBatchBo)) {
            List<DataFixSingleRootTaskBo> taskBatchBoTaskList = dataFixTaskBatchBo.getTaskList();
            // 清空任务分录
            DynamicObjectCollection taskCollection = getModel().getEntryEntity("taskentryentity");
            taskCollection.clear();
            // 清空数据修正字段分录
            DynamicObjectCollection dynamicObjectCollection = getModel().getEntryEntity("dffieldentryentity");
            dynamicObjectCollection.clear();
            // 根据根任务填充数据修正字段分录
            taskBatchBoTaskList.forEach(taskInfo -> {
                // 获取根任务
                DataFixTaskBo dataFixTaskBo = taskInfo.getRootTask();
                // Field rows follow the order of root tasks in the batch, so two root tasks with
                // the same field give two rows.
                DynamicObject dynamicRow = dynamicObjectCollection.addNew();
                dynamicRow.set("fieldname", dataFixTaskBo.getDataFixParam().getFieldName());
                dynamicRow.set("fieldnumber", dataFixTaskBo.getDataFixParam().getField());
            });

        }
    }

    /**
     * 设置页面业务子域和任务数据
     *
     * @param dataFixTaskBatchBo 批次数据
     * @param param 当前选中的字段
     */
    private void setTaskInfoEntity(DataFixTaskBatchBo dataFixTaskBatchBo, String param) {
        // Refills the task entry with every task under root tasks whose field equals the filter;
        // an empty filter leaves the entry empty.
        if (Objects.nonNull(dataFixTaskBatchBo)) {
            List<DataFixSingleRootTaskBo> taskBatchBoTaskList = dataFixTaskBatchBo.getTaskList();
            // 清空任务分录后重新添加
            DynamicObjectCollection taskCollection = getModel().getEntryEntity("taskentryentity");
            taskCollection.clear();
            taskBatchBoTaskList.forEach(taskInfo -> {
                List<DataFixTaskBo> allTaskList = taskInfo.getAllTaskList();
                allTaskList.forEach(childTask -> {
                    DataFixParam dataFixParam = childTask.getDataFixParam();
                    if (StringUtils.isNotEmpty(param)) {
                        // 根据字段显示所有的子任务
                        if (param.equals(taskInfo.getRootTask().getDataFixParam().getField())) {
                            setTaskEntry(dataFixParam, childTask, taskCollection);
                        }
                    }
                });
            });
            // The entry cache and the view are refreshed because rows were added straight to the
            // collection, not through the model's row operations.
            getModel().updateEntryCache(taskCollection);
            getView().updateView(taskCollection.getDynamicObjectType().getName());
        }
    }

    /**
     * Fills one task row from the task's fix parameter and config object; the order of calls
     * decides the row index used by the selection walks.
     */
    private void setTaskEntry(DataFixParam dataFixParam, DataFixTaskBo childTask, DynamicObjectCollection taskCollection) {
        DynamicObject taskRow = taskCollection.addNew();
        // 获取当前单据的配置信息
        DynamicObject dataFixConfigDy = childTask.getDataFixConfigDy();
        taskRow.set("propnumber", dataFixParam.getField());
        taskRow.set("propname", dataFixParam.getFieldName());
        taskRow.set("bizarea", dataFixConfigDy.getDynamicObject("group"));
        taskRow.set("bizsubarea", dataFixConfigDy.getDynamicObject("bizsubarea"));
        DynamicObject taskDynamicObject = childTask.getTaskDynamicObject();
        taskRow.set("task", childTask.getTaskId());
        // A root task has no parent, so its row gets an empty parent value and never matches a
        // task id in the downward walk.
        taskRow.set("parenttask", childTask.getParentTask() == null ? "" : childTask.getParentTask().getTaskId());
        taskRow.set("entitynumber", dataFixParam.getEntityNumber());
        taskRow.set("entityname", dataFixParam.getEntityName());
        // The count shown is the number of rows in the task object's "entryentity" collection, and
        // a click on this cell opens those records.
        taskRow.set("dfcount", taskDynamicObject.getDynamicObjectCollection("entryentity").size());
    }

    /**
     * 构造数据修正字段使用多选框，需要分两次：构造动态属性和构造复选框。
     *
     * @return 构造好的复选框数据修正字段
     */
    private FlexPanelAp buildCheckBox() {
        // Each subarea and field pair becomes one checkbox field and layout item whose id and key
        // share the suffix, so the key matches the property registered in registerDynamicProps.
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey("headAp");
        List<Map<String, Object>> items = Lists.newArrayListWithExpectedSize(16);
        bizSubareaMap.forEach((k, v) -> {
            CheckBoxField checkBoxField = new CheckBoxField();
            checkBoxField.setId("df_id" + k.toLowerCase());
            checkBoxField.setKey("df_key" + k.toLowerCase());
            checkBoxField.setShowStyle(2);
            FieldAp fieldAp = new FieldAp();
            fieldAp.setId("df_id" + k.toLowerCase());
            fieldAp.setKey("df_key" + k.toLowerCase());
            fieldAp.setWidth(new LocaleString("100px"));
            fieldAp.setName(new LocaleString(v));
            // Turning on update events sends every tick to the server, where propertyChanged
            // handles it.
            fieldAp.setFireUpdEvt(true);
            fieldAp.setField(checkBoxField);
            items.add(fieldAp.createControl());
            headPanelAp.getItems().add(fieldAp);
        });
        // Callers read either the metadata items (loadCustomControlMetas) or the runtime controls
        // (beforeBindData) from the panel that is returned.
        return headPanelAp;
    }
}
