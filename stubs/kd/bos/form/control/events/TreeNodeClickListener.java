/* Stand-in for the host platform's tree node click listener. */
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    default void treeNodeClick(TreeNodeEvent e) {
    }
}
