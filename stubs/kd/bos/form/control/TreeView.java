/*
 * Stand-in for the host platform's tree view: the nodes it shows, the focused node (tree state),
 * update/expand, and node clicks fired to the click listeners.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();
    private final TreeState state = new TreeState();
    private TreeNode root;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Shows a whole tree (the root and its children). */
    public void addNode(TreeNode node) {
        root = node;
        host.Host.log(view, "tree " + key + ":\n" + indent(String.valueOf(node)));
    }

    public TreeNode getRoot() {
        return root;
    }

    public void focusNode(TreeNode node) {
        state.focus = new HashMap<>();
        state.focus.put("id", node.getId());
        state.focus.put("parentid", node.getParentid());
        state.focus.put("text", node.getText());
        host.Host.log(view, "tree " + key + " focus " + node.getId() + " " + node.getText());
    }

    public void updateNode(TreeNode node) {
        if (root != null && node != null) {
            TreeNode old = root.getTreeNode(node.getId());
            if (old != null && old != node) {
                old.setText(node.getText());
                old.setChildren(node.getChildren());
            }
        }
        host.Host.log(view, "tree " + key + " update " + (node == null ? null : node.getId()));
    }

    public void expand(String nodeId) {
        host.Host.log(view, "tree " + key + " expand " + nodeId);
    }

    /** A click on a node: it gets the focus and the listeners get the event. */
    public void treeNodeClick(Object parentId, Object nodeId) {
        state.focus = new HashMap<>();
        state.focus.put("id", nodeId);
        state.focus.put("parentid", parentId);
        host.Host.log(view, "tree " + key + " click " + nodeId);
        TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
        for (TreeNodeClickListener l : new ArrayList<>(listeners)) {
            l.treeNodeClick(e);
        }
    }

    /** The parent id of a node of the shown tree, or null. */
    public String parentOf(String nodeId) {
        TreeNode node = root == null ? null : root.getTreeNode(nodeId);
        return node == null ? null : node.getParentid();
    }

    public TreeState getTreeState() {
        return state;
    }

    private static String indent(String text) {
        return "      " + text.replace("\n", "\n      ");
    }

    /** The tree's state on the client: the focused node. */
    public static class TreeState {
        private Map<String, Object> focus;

        public Map<String, Object> getFocusNode() {
            return focus;
        }

        public String getFocusNodeId() {
            return focus == null || focus.get("id") == null ? null : String.valueOf(focus.get("id"));
        }
    }
}
