/* Stand-in for the host platform's search-box Enter listener. */
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent e);
}
