/*
 * The business-model tree page (hrbm_bmmanagement): builds the left tree cloud -> app -> business
 * object -> logic entity, shows it and keeps it in the page cache under ROOT_NODE, where the
 * base's search and refresh read it.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import java.util.EventObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;

public class BizModelTreePlugin extends BizModeTreeCommonPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        TreeNode root = bizObjDomainService.getLeftF7TreeNode(true, null, null, null, null);
        TreeView treeView = this.getView().getControl("treeview");
        treeView.addNode(root);
        this.getView().getPageCache().put(ROOT_NODE, SerializationUtils.toJsonString(root));
        // The page works on the focused node from the start (the subclass renders its cards): the first cloud.
        if (root.getChildren() != null && !root.getChildren().isEmpty()) {
            treeView.focusNode(root.getChildren().get(0));
        }
    }
}
