/*
 * Shared base for forms with a tree on the left. It routes tree clicks and Enter in the search box
 * to this plugin, and keeps three things in the page cache: the serialized root node, the last
 * search text and the search hits not yet visited. Search and refresh both read the root from the
 * ROOT_NODE key, so it must be stored there before either runs. The focused node id is a
 * dot-separated path: its last segment is the node's own id, and its segment count picks the model
 * type. getLogicEntityView opens a list filtered by the selected ids or by the focused node.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.business.domain.model.ICloudDomainService;
import kd.hdtc.hrbm.common.constant.BizObjConstants;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrbm.formplugin.web.handler.BizModelJumpPageHandler;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @description 树形列表公共处理
 */
public class BizModeTreeCommonPlugin extends HRDataBaseEdit implements TreeNodeClickListener, SearchEnterListener {

    protected static final String SEARCHAP = "searchap";
    protected static final String SEARCE_TREE_RESULT = "searchtreeresult";
    protected static final String SEARCHTEXT = "searchtext";
    protected static final String ROOT_NODE = "rootnode";
    protected static final String BIZ_MODEL_TOOLBAR_AP = "bizmodeltoolbarap";
    protected static final String ADD_SON_LOGICENTITY = "addsonlogicentity";
    protected static final String ADD_ENTITY_METADATA = "addentitymetadata";
    protected static final String ADD_PERSON_INFO = "addpersoninfo";
    protected static final String REVOKE_PERSON_INFO = "revokepersoninfo";
    /**
     * Fixed group of toolbar button keys, held in an immutable set so callers cannot change it at
     * runtime.
     */
    protected static final Set<String> ALL_BIZ_MODEL_BTN_SET = ImmutableSet.of(
            ADD_SON_LOGICENTITY, ADD_ENTITY_METADATA, ADD_PERSON_INFO, REVOKE_PERSON_INFO,
            "addmgfileviews", "addpsfileviews", "addisbatchmenu", "modifycadrereport",
            "addcadremgfileviews");
    protected static final String EXPORT_CODE_TABLE = "exportcodetable";
    protected static final String EXPORT_ALL_CODE_TABLE = "exportallcodetable";
    protected static final String SHOW_NAME = "showname";
    protected static final String PAGE_CONTAINER = "pagecontainer";

    /**
     * Fetched once per plugin instance; search uses it to match tree nodes and getQFilter uses it
     * to find the business objects under a cloud or app node.
     */
    protected final IBizObjDomainService bizObjDomainService = ServiceFactory.getService(IBizObjDomainService.class);
    protected final ICloudDomainService cloudDomainService = ServiceFactory.getService(ICloudDomainService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here routes clicks on the tree to treeNodeClick and Enter in the search box
        // to search on this plugin.
        TreeView treeView =  this.getView().getControl("treeview");
        treeView.addTreeNodeClickListener(this);
        Search searchControl = this.getControl(SEARCHAP);
        searchControl.addEnterListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Declares treeentryentity as a custom control of the view during initialization.
        this.getView().addCustomControls(new String[]{"treeentryentity"});
    }

    /**
     * Finds the container keyed PAGE_CONTAINER anywhere under the form root, or returns null when
     * no such container exists.
     */
    protected Container getTreeEntryGrid() {
        FormRoot formRoot = (FormRoot) this.getView().getRootControl();
        return findContainer(formRoot, PAGE_CONTAINER);
    }

    /**
     * Depth-first search: each child container is first compared by key and then searched
     * recursively, and the first match ends the loop. Controls that are not containers are
     * skipped, and an empty item list gives null.
     */
    private Container findContainer(Container container, String controlKey) {
        List<Control> items = container.getItems();
        Container targetContainer = null;

        if (CollectionUtils.isNotEmpty(items)) {
            for (Control item : items) {
                if (item instanceof Container) {
                    if (controlKey.equals(item.getKey())) {
                        targetContainer = (Container) item;
                        break;
                    }
                    targetContainer = findContainer((Container) item, controlKey);
                    if (targetContainer != null) {
                        break;
                    }
                }
            }
        }

        return targetContainer;
    }

    /**
     * The page container must exist and its first item must be a TreeEntryGrid, or the lookup or
     * the cast fails. The new grid copies that grid's items, key, entry key, model and view, and
     * turns on paging at 1000 rows. A null isCollapse leaves the collapse setting at the new
     * grid's default.
     */
    protected TreeEntryGrid newTreeEntryGrid(Boolean isCollapse) {
        CustomTreeEntryGrid newTreeEntryGrid = new CustomTreeEntryGrid();
        TreeEntryGrid oldTreeEntryGrid = (TreeEntryGrid) getTreeEntryGrid().getItems().get(0);
        newTreeEntryGrid.getItems().addAll(oldTreeEntryGrid.getItems());
        newTreeEntryGrid.setKey(oldTreeEntryGrid.getKey());
        newTreeEntryGrid.setEntryKey(oldTreeEntryGrid.getEntryKey());
        newTreeEntryGrid.setModel(oldTreeEntryGrid.getModel());
        newTreeEntryGrid.setView(oldTreeEntryGrid.getView());
        newTreeEntryGrid.setSplitPage(true);
        newTreeEntryGrid.setPageRow(1000);
        if (isCollapse != null) {
            newTreeEntryGrid.setCollapse(isCollapse);
        }
        return newTreeEntryGrid;
    }

    @Override
    public void search(SearchEnterEvent evt) {
        String text = evt.getText();
        //文本不能为空
        if (HRStringUtils.isEmpty(text)) {
            this.getView().showTipNotification(BizModelMsgEnum.PLEASE_ENTER_THE_SEARCH_CONTENT.get());
            return;
        }

        TreeView treeView =  this.getView().getControl("treeview");
        IPageCache pageCache = this.getView().getPageCache();
        // 获取根节点
        TreeNode root = SerializationUtils.fromJsonString(pageCache.get(ROOT_NODE), TreeNode.class);

        List<TreeNode> searchTreeResult;
        String searchText = pageCache.get(SEARCHTEXT);

        // 第一次点击搜索按钮或搜索新内容，重新进行匹配查询，查询结果放入缓存中
        if (HRStringUtils.isEmpty(searchText) || !HRStringUtils.equals(text, searchText)) {
            pageCache.put(SEARCHTEXT, text);
            searchTreeResult = bizObjDomainService.getSearchTreeResult(root, text);
            pageCache.put(SEARCE_TREE_RESULT, SerializationUtils.toJsonString(searchTreeResult));
        } else {
            // 再次搜索相同内容，使用缓存中的结果
            searchTreeResult = SerializationUtils.fromJsonStringToList(pageCache.get(SEARCE_TREE_RESULT),
                    TreeNode.class);
        }


        // 针对数据处理
        if (CollectionUtils.isEmpty(searchTreeResult)) {
            this.getView().showSuccessNotification(BizModelMsgEnum.SEARCH_FINISH.get());
            return;
        }

        // 定位到下一个搜索结果，并更新缓存中剩余的结果
        TreeNode currSeachNode = searchTreeResult.remove(0);
        treeView.focusNode(currSeachNode);
        treeView.treeNodeClick(currSeachNode.getParentid(), currSeachNode.getId());
        pageCache.put(SEARCE_TREE_RESULT, SerializationUtils.toJsonString(searchTreeResult));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "refresh")) {
            args.setCancel(true);
            TreeView treeView = this.getView().getControl("treeview");
            Map<String, Object> focusNodeMap = treeView.getTreeState().getFocusNode();
            refresh(focusNodeMap.get("id").toString(), focusNodeMap.get("parentid").toString());
        }
    }

    /**
     * Looks the node up in the cached root, re-renders and expands it, and then fires
     * treeNodeClick with the given ids so the handling for a real click runs again.
     */
    protected void refresh(String nodeId, String parentId) {
        TreeView treeView = this.getView().getControl("treeview");
        IPageCache pageCache = this.getView().getPageCache();
        // 获取根节点
        TreeNode rootNode = SerializationUtils.fromJsonString(pageCache.get(ROOT_NODE), TreeNode.class);
        TreeNode focusNode = rootNode.getTreeNode(nodeId);
        treeView.focusNode(focusNode);
        treeView.updateNode(focusNode);
        treeView.expand(nodeId);
        treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
    }

    /**
     * A null object only hides the label. Otherwise the label shows the localized name, and its
     * tip shows the localized description, or the NOT_DESCRIPTION message when the description is
     * blank.
     */
    protected void handleDescription(DynamicObject dyc) {
        Label nameLabel = this.getControl(SHOW_NAME);
        if (dyc == null) {
            this.getView().setVisible(Boolean.FALSE, SHOW_NAME);
            return;
        }
        this.getView().setVisible(Boolean.TRUE, SHOW_NAME);

        ILocaleString localeStringName = dyc.getLocaleString("name");
        String name = "";
        if (localeStringName != null) {
            name = localeStringName.getLocaleValue();
        }

        ILocaleString localeStringDescrition = dyc.getLocaleString("description");
        String descrition = "";
        if (localeStringDescrition != null) {
            descrition = localeStringDescrition.getLocaleValue();
        }
        if (HRStringUtils.isEmpty(descrition)) {
            descrition = BizModelMsgEnum.NOT_DESCRIPTION.get();
        }
        Tips tips = new Tips("text", null, new LocaleString(descrition), false, null);
        nameLabel.addTips(tips);
        nameLabel.setText(name);
    }

    /**
     * A node must be focused, since a null id fails in the splitter. Example: "1.20.300" returns
     * "300", and an id without dots is returned whole.
     */
    protected  String getCurNodeId() {
        TreeView treeView = this.getView().getControl("treeview");
        String nodeId = treeView.getTreeState().getFocusNodeId();
        List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
        String curNodeId = nodeIdList.get(nodeIdList.size() - 1);
        return curNodeId;
    }

    /**
     * The type follows from the depth of the path: "1.20.300" has three segments, so level 3 is
     * passed to getBizModelTypeByLevel.
     */
    protected BizModelTypeEnum getCurNodeType() {
        TreeView treeView = this.getView().getControl("treeview");
        String nodeId = treeView.getTreeState().getFocusNodeId();

        List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
        return BizModelTypeEnum.getBizModelTypeByLevel(nodeIdList.size());
    }

    /**
     * Opens the logic entity list for entityNumber with the condition from getQFilter added to its
     * filters, and a close callback tagged fromotherentity.
     */
    protected void getLogicEntityView(List<Long> selectTreeIdList, String entityNumber, boolean isExportAll, Set<String> bizObjTypeSet) {
        ListShowParameter parameter = BizModelJumpPageHandler.getHandler().getLogicEntityViewParam(entityNumber, new CloseCallBack(this, "fromotherentity"), listShowParameter -> {
            List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
            qFilters.add(getQFilter(selectTreeIdList, isExportAll, bizObjTypeSet));
            return listShowParameter;
        });
        this.getView().showForm(parameter);
    }

    /**
     * Every result keeps the bizobj type, cusstatus and enable conditions. After that, isExportAll
     * returns at once; a non-empty selection limits by record id; otherwise the focused tree node
     * decides which bizobj ids are allowed.
     */
    private QFilter getQFilter(List<Long> selectTreeIdList, boolean isExportAll, Set<String> bizObjTypeSet) {
        QFilter qFilter = new QFilter("bizobj.type", "in", bizObjTypeSet);
        qFilter.and(new QFilter("cusstatus", "=", "1"));
        qFilter.and(new QFilter("enable", "=", "1"));
        if (isExportAll) {
            return qFilter;
        }
        if (CollectionUtils.isNotEmpty(selectTreeIdList)) {
            return qFilter.and(new QFilter("id", "in", selectTreeIdList));
        }

        // For a cloud or app node, every business object under it is looked up and kept only when
        // its type is in BIZ_MODEL_TYPE_SET. Any other node type uses the node's own id as the
        // single bizobj id.
        BizModelTypeEnum curNodeType = getCurNodeType();
        Set<Long> bizObjIdSet = new HashSet<>();
        String curNodeId = getCurNodeId();
        if (BizModelTypeEnum.CLOUD == curNodeType) {
            List<DynamicObject> bizObjList = bizObjDomainService.getBizObjInfoByCloudId(ConvertUtils.toLong(curNodeId));
            bizObjIdSet = bizObjList.stream().filter(biz -> BizObjConstants.BIZ_MODEL_TYPE_SET.contains(biz.getString("type"))).map(biz -> biz.getLong("id")).collect(Collectors.toSet());
        } else if (BizModelTypeEnum.APP == curNodeType) {
            List<DynamicObject> bizObjList = bizObjDomainService.getBizObjInfoByAppId(ConvertUtils.toLong(curNodeId));
            bizObjIdSet = bizObjList.stream().filter(biz -> BizObjConstants.BIZ_MODEL_TYPE_SET.contains(biz.getString("type"))).map(biz -> biz.getLong("id")).collect(Collectors.toSet());
        } else {
            bizObjIdSet.add( ConvertUtils.toLong(curNodeId));
        }
        return qFilter.and(new QFilter("bizobj", "in", bizObjIdSet));
    }
}
