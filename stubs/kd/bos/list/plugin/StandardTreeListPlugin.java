/*
 * Stand-in for the host platform's tree-list plug-in: a list with a tree (control "treeview") on
 * the left. The host calls initializeTree when the list opens; a node click runs
 * buildTreeListFilter and the list is refreshed with the filters it added.
 */
package kd.bos.list.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.TreeListModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;

public class StandardTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {
    private static final String TREE_VIEW = "treeview";
    private final List<QFilter> treeFilters = new ArrayList<>();
    private TreeListModel treeModel;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = getView().getControl(TREE_VIEW);
        if (treeView != null) {
            treeView.addTreeNodeClickListener(this);
        }
    }

    public TreeListModel getTreeModel() {
        if (treeModel == null) {
            treeModel = new TreeListModel(getView().getControl(TREE_VIEW));
        }
        return treeModel;
    }

    public void initializeTree(EventObject e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        BuildTreeListFilterEvent evt = new BuildTreeListFilterEvent(this, e.getNodeId());
        buildTreeListFilter(evt);
        treeFilters.clear();
        treeFilters.addAll(evt.getQFilters());
        ((IListView) getView()).refresh();
    }

    /** The filters of the clicked node apply to the list. */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.getQFilters().addAll(treeFilters);
    }
}
