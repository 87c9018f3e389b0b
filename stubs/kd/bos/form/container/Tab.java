/* Stand-in for the host platform's tab control: activating a tab page fires the tab listeners. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private final List<TabSelectListener> tabListeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        if (!tabListeners.contains(listener)) {
            tabListeners.add(listener);
        }
    }

    /** Shows that tab page: the listeners hear of it as of a user's selection. */
    public void activeTab(String tabKey) {
        host.Host.log(view, "tab " + key + ": " + tabKey);
        TabSelectEvent e = new TabSelectEvent(this, tabKey);
        for (TabSelectListener l : new ArrayList<>(tabListeners)) {
            l.tabSelected(e);
        }
    }
}
