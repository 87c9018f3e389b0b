/*
 * Backs an F7 selection list that offers only business models recorded with basedatatype
 * hrbm_logicentity, with a left tree of cloud, application and business object. getTreeNode walks
 * the ids from those records to logic entities, then to business objects, applications and clouds,
 * and hands one filter per level to bizObjDomainService to build the tree. When a tree node is
 * clicked, its id is split on dots and the number of parts decides whether the list is filtered by
 * logic entity ids, by the apps of a cloud, by one app or by one business object. setFilter uses
 * the same no-node filter, so the first list shown matches the root. Columns are cut to a fixed
 * set, and a panel can be hidden through a show parameter.
 */
package kd.hdtc.hrbm.formplugin.web.bizmodelpublish.tree;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.IAppEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IBizModelRecordEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IBizObjEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrdbs.common.util.HDTCArrayUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 逻辑实体F7基础页面树的插件类
 *
 */
public class LogicEntityF7TreePlugin extends StandardTreeListPlugin {

    /**
     * Only list columns whose field key is in this set survive beforeCreateListColumns, and every
     * other column is removed.
     */
    private static final Set<String> SHOW_LIST_COLUMNS =
        ImmutableSet.of("fseq", "number", "name", "index", "isv", "description");

    /**
     * Each plugin instance fetches its services from ServiceFactory when it is constructed, and
     * both the filter and tree-building paths below share them.
     */
    IBizModelRecordEntityService bizModelRecordEntityService =
        ServiceFactory.getService(IBizModelRecordEntityService.class);

    ILogicEntityEntityService logicEntityEntityService =
        ServiceFactory.getService(ILogicEntityEntityService.class);

    IBizObjEntityService bizObjEntityService =
        ServiceFactory.getService(IBizObjEntityService.class);

    IAppEntityService appEntityService = ServiceFactory.getService(IAppEntityService.class);

    IBizObjDomainService bizObjDomainService =
        ServiceFactory.getService(IBizObjDomainService.class);

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // Passing null takes the empty-node branch of buildCurrentFilter, so before any node is
        // clicked the list already holds only the registered logic entity models.
        evt.addCustomQFilter(buildCurrentFilter(null));
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        super.buildTreeListFilter(evt);
        String currentNodeId = (String)evt.getNodeId();
        evt.addQFilter(this.buildCurrentFilter(currentNodeId));
    }

    @Override
    public void initializeTree(EventObject evt) {
        super.initializeTree(evt);
        TreeNode rootNode = getTreeNode();
        getTreeModel().setRoot(rootNode);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> listColumns = args.getListColumns();
        Iterator<IListColumn> iterator = listColumns.iterator();
        // The explicit iterator is needed because removing through the list inside a for-each loop
        // would throw ConcurrentModificationException.
        while (iterator.hasNext()) {
            IListColumn listColumn = iterator.next();
            if (!SHOW_LIST_COLUMNS.contains(listColumn.getListFieldKey())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String hiddenButton = (String)getView().getFormShowParameter().getCustomParam("hiddenButtonFlex");
        // Only the exact string "1" hides the panel; a missing parameter yields null and leaves it
        // visible.
        if ("1".equals(hiddenButton)) {
            getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap2"});
        }
    }

    /**
     * The node id's dot-separated parts choose the filter, for example "x.12" gives cloud 12,
     * "x.12.34" gives app 34, and "x.12.34.56" gives business object 56; the first part is never
     * read, and ids with more than four parts still use the fourth. A part that is not a number
     * makes Long.valueOf throw NumberFormatException.
     */
    private QFilter buildCurrentFilter(String nodeId) {
        QFilter filter = null;
        // 无节点或根节点：只显示已登记为逻辑实体的业务模型
        if (StringUtils.isEmpty(nodeId) || Splitter.on(".").splitToList(nodeId).size() == 1) {
            QFilter filter1 = new QFilter("basedatatype", "=", "hrbm_logicentity");
            // Only the bizmodel field is selected, so the id is read back through the
            // "bizmodel.id" path.
            DynamicObject[] records = bizModelRecordEntityService.query("bizmodel", new QFilter[] {filter1});
            List<Long> logicEntityIdList =
                Arrays.stream(records).map(dy -> dy.getLong("bizmodel.id")).collect(Collectors.toList());
            filter = new QFilter("id", "in", logicEntityIdList);
        } else {
            List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
            int size = nodeIdList.size();
            if (2 == size) {
                // 云节点：按该云下的应用过滤
                Long cloudId = Long.valueOf(nodeIdList.get(1));
                QFilter cFilter = new QFilter("cloud", "=", cloudId);
                // All application ids under the cloud are collected first, because the list rows
                // reach an app only through bizobj.app.id and not the cloud directly.
                DynamicObject[] appArray = appEntityService.query("id", new QFilter[] {cFilter});
                List<Long> appIdList = Arrays.stream(appArray).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                filter = new QFilter("bizobj.app.id", "in", appIdList);
            } else if (3 == size) {
                // 应用节点：按应用过滤
                Long appId = Long.valueOf(nodeIdList.get(2));
                filter = new QFilter("bizobj.app.id", "=", appId);
            } else {
                // 业务对象节点：按业务对象过滤
                Long bizObjId = Long.valueOf(nodeIdList.get(3));
                filter = new QFilter("bizobj.id", "=", bizObjId);
            }
        }
        return filter;
    }

    // 构造左侧树：云 -> 应用 -> 业务对象
    private TreeNode getTreeNode() {

        // 查询已登记为逻辑实体的业务模型记录
        QFilter filter1 = new QFilter("basedatatype", "=", "hrbm_logicentity");
        // This is the same record query as the root branch of buildCurrentFilter, so the tree and
        // the unfiltered list start from one set of logic entities.
        DynamicObject[] records = bizModelRecordEntityService.query("bizmodel", new QFilter[] {filter1});

        // 无记录时构造一棵空树
        if (HDTCArrayUtils.isEmpty(records)) {
            // The one filter is passed for the cloud, application and business object levels, so
            // every level stays empty and no selectable node appears.
            QFilter filter = new QFilter("1", "!=", 1);
            return bizObjDomainService.getLeftF7TreeNode(false, filter, filter, filter, null);
        }
        List<Long> logicEntityIdList =
            Arrays.stream(records).map(dy -> dy.getLong("bizmodel.id")).collect(Collectors.toList());

        // 根据逻辑实体查询业务对象
        QFilter leFilter = new QFilter("id", "in", logicEntityIdList);
        // Each step selects only the one foreign id it needs, and that id list becomes the "in"
        // filter of the next step, from logic entity to business object to app to cloud.
        DynamicObject[] logicEntityArray = logicEntityEntityService.query("bizobj.id", new QFilter[] {leFilter});
        List<Long> bizObjIdList =
            Arrays.stream(logicEntityArray).map(dy -> dy.getLong("bizobj.id")).collect(Collectors.toList());

        // 根据业务对象查询应用
        QFilter bizObjFilter = new QFilter("id", "in", bizObjIdList);
        DynamicObject[] bizObjArray = bizObjEntityService.query("app.id", new QFilter[] {bizObjFilter});
        List<Long> appIdList =
            Arrays.stream(bizObjArray).map(dy -> dy.getLong("app.id")).collect(Collectors.toList());

        // 根据应用查询云
        QFilter appFilter = new QFilter("id", "in", appIdList);
        DynamicObject[] appArray = appEntityService.query("cloud.id", new QFilter[] {appFilter});
        List<Long> cloudIdList =
            Arrays.stream(appArray).map(dy -> dy.getLong("cloud.id")).collect(Collectors.toList());

        // The app and business object filters built above are reused as level filters, so the tree
        // shows only clouds, apps and objects that lead down to at least one registered logic
        // entity.
        QFilter cloudFilter = new QFilter("id", "in", cloudIdList);

        return bizObjDomainService.getLeftF7TreeNode(false, cloudFilter, appFilter, bizObjFilter, null);
    }
}
