/*
 * Base of the F7 tree lists over the business-model tree: the left tree is built from the clouds,
 * apps and business objects (custom param biz_model_render_level: the levels below the root, 3 =
 * down to business objects, 4 = down to logic entities). A clicked node's id is kept in the page
 * cache under SELECT_NODE_ID_KEY and the list is filtered by the subclass's buildCurrentFilter,
 * also before any click.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import java.util.EventObject;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;

public abstract class BizModeF7TreePlugin extends StandardTreeListPlugin {
    protected static final String SELECT_NODE_ID_KEY = "SELECT_NODE_ID_KEY";
    protected static final String BIZ_MODEL_RENDER_LEVEL = "biz_model_render_level";

    protected IBizObjDomainService bizObjDomainService = ServiceFactory.getService(IBizObjDomainService.class);

    @Override
    public void initializeTree(EventObject evt) {
        super.initializeTree(evt);
        getTreeModel().setRoot(getRootNode());
    }

    protected TreeNode getRootNode() {
        String level = (String) getView().getFormShowParameter().getCustomParam(BIZ_MODEL_RENDER_LEVEL);
        boolean withLogicEntity = level != null && Integer.parseInt(level) > 3;
        return bizObjDomainService.getLeftF7TreeNode(withLogicEntity, null, null, null, null);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        super.buildTreeListFilter(evt);
        getView().getPageCache().put(SELECT_NODE_ID_KEY, evt.getNodeId() == null ? null : String.valueOf(evt.getNodeId()));
        evt.addQFilter(buildCurrentFilter());
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        evt.addCustomQFilter(buildCurrentFilter());
    }

    protected abstract QFilter buildCurrentFilter();
}
