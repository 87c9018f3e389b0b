/*
 * The business-model tree from the stored clouds, apps, business objects and logic entities. The
 * root's id is "root"; each node's id is its parent's id plus "." plus its row id.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.IAppEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IBizObjEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.common.constant.BizObjConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public class BizObjDomainServiceImpl implements IBizObjDomainService {
    /**
     * Id of the synthetic root, which starts every node id. For example, app 34 under cloud 12
     * gets the id root.12.34.
     */
    private static final String ROOT_ID = "root";

    /**
     * Clouds have no typed service, so the generic service for the cloud entity is used.
     */
    private final IBaseEntityService cloudEntityService = CommonEntityServiceFactory.getEntityService(BizObjConstants.CLOUD_ENTITY);
    private final IAppEntityService appEntityService = ServiceFactory.getService(IAppEntityService.class);
    private final IBizObjEntityService bizObjEntityService = ServiceFactory.getService(IBizObjEntityService.class);
    private final ILogicEntityEntityService logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);

    @Override
    public TreeNode getLeftF7TreeNode(boolean withLogicEntity, QFilter cloudFilter, QFilter appFilter, QFilter bizObjFilter,
            QFilter logicEntityFilter) {
        // Four levels add logic entities under business objects; three stop at business objects.
        return buildTree(withLogicEntity ? 4 : 3, cloudFilter, appFilter, bizObjFilter, logicEntityFilter);
    }

    @Override
    public TreeNode getLeftF7TreeNode(QFilter cloudFilter, QFilter appFilter) {
        // Builds clouds and their apps only, so the business-object and logic-entity filters are
        // not needed.
        return buildTree(2, cloudFilter, appFilter, null, null);
    }

    /** Levels below the root: 1 cloud, 2 app, 3 business object, 4 logic entity. */
    private TreeNode buildTree(int levels, QFilter cloudFilter, QFilter appFilter, QFilter bizObjFilter, QFilter logicEntityFilter) {
        // The root has an empty parent id and fixed text. Its children start as an empty list, so
        // a tree without clouds still has one.
        TreeNode root = new TreeNode("", ROOT_ID, "全部");
        root.setChildren(new ArrayList<>());
        // Each level is ordered by number, so siblings appear in number order.
        for (DynamicObject cloud : cloudEntityService.query("id, name", new QFilter[]{cloudFilter}, "number")) {
            TreeNode cloudNode = addNode(root, cloud);
            if (levels < 2) {
                continue;
            }
            // Each app query is limited to the current cloud and combined with the caller's app
            // filter. One query runs per parent node, so three levels with c clouds and a apps
            // make 1 + c + a queries.
            QFilter[] appFilters = {new QFilter("cloud", "=", cloud.getPkValue()), appFilter};
            for (DynamicObject app : appEntityService.query("id, name", appFilters, "number")) {
                TreeNode appNode = addNode(cloudNode, app);
                if (levels < 3) {
                    continue;
                }
                QFilter[] bizObjFilters = {new QFilter("app", "=", app.getPkValue()), bizObjFilter};
                for (DynamicObject bizObj : bizObjEntityService.query("id, name", bizObjFilters, "number")) {
                    TreeNode bizObjNode = addNode(appNode, bizObj);
                    if (levels < 4) {
                        continue;
                    }
                    // Logic entities are limited to the current business object, plus the caller's
                    // logic-entity filter.
                    QFilter[] leFilters = {new QFilter("bizobj", "=", bizObj.getPkValue()), logicEntityFilter};
                    for (DynamicObject logicEntity : logicEntityEntityService.query("id, name", leFilters, "number")) {
                        addNode(bizObjNode, logicEntity);
                    }
                }
            }
        }
        return root;
    }

    private static TreeNode addNode(TreeNode parent, DynamicObject row) {
        // The id appends the row key to the parent's id with a dot, so nodes stay distinct across
        // levels even if row ids repeat between entities. For example, cloud 5 becomes root.5.
        TreeNode node = new TreeNode(parent.getId(), parent.getId() + "." + row.getPkValue(), row.getString("name"));
        parent.addChild(node);
        return node;
    }

    @Override
    public List<TreeNode> getSearchTreeResult(TreeNode root, String text) {
        List<TreeNode> result = new ArrayList<>();
        collectMatches(root, text, result);
        return result;
    }

    private static void collectMatches(TreeNode node, String text, List<TreeNode> result) {
        if (node == null) {
            return;
        }
        // The match is a case-sensitive substring test, and nodes without text are skipped. An
        // empty search text matches every node that has text.
        if (node.getText() != null && node.getText().contains(text)) {
            result.add(node);
        }
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                collectMatches(child, text, result);
            }
        }
    }

    @Override
    public List<DynamicObject> getBizObjInfoByCloudId(Long cloudId) {
        // Runs two queries: first the ids of the cloud's apps, then the business objects of those
        // apps, reading only id and type.
        List<Object> appIds = Arrays.stream(appEntityService.query("id", new QFilter[]{new QFilter("cloud", "=", cloudId)}))
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
        // Arrays.asList returns a fixed-size list backed by the query result, so callers cannot
        // add to it or remove from it.
        return Arrays.asList(bizObjEntityService.query("id, type", new QFilter[]{new QFilter("app", "in", appIds)}));
    }

    @Override
    public List<DynamicObject> getBizObjInfoByAppId(Long appId) {
        return Arrays.asList(bizObjEntityService.query("id, type", new QFilter[]{new QFilter("app", "=", appId)}));
    }
}
