/* Stand-in for the host platform's toolbar: a user's click on an item fires the item listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> itemListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        if (!itemListeners.contains(listener)) {
            itemListeners.add(listener);
        }
    }

    /** Fires the item listeners, as a user's click on the item does. */
    public void itemClick(String itemKey) {
        ItemClickEvent e = new ItemClickEvent(this, itemKey, itemKey);
        for (ItemClickListener l : new ArrayList<>(itemListeners)) {
            l.itemClick(e);
        }
    }
}
