/* Stand-in for the host platform's search box: Enter fires the enter listeners with the text. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The user types the text and presses Enter. */
    public void enter(String text) {
        SearchEnterEvent e = new SearchEnterEvent(this, text);
        for (SearchEnterListener l : new ArrayList<>(listeners)) {
            l.search(e);
        }
    }
}
