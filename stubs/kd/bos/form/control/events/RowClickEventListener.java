/* Stand-in for the host platform's row-click listener of an entry grid. */
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent evt) {
    }
}
