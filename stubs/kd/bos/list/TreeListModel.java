/* Stand-in for the host platform's tree model of a tree list: the root shown in its tree view. */
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;

public class TreeListModel {
    private final TreeView treeView;
    private TreeNode root;

    public TreeListModel(TreeView treeView) {
        this.treeView = treeView;
    }

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
        if (treeView != null) {
            treeView.addNode(root);
        }
    }
}
