/* Stand-in for the host platform's container control (panels, flex panels): clickable, keyed. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.TipsSupport;
import kd.bos.form.control.Control;

public class Container extends Control implements TipsSupport {
    private final List<Control> items = new ArrayList<>();

    /** The child controls (from the form metadata's "items" of this container). */
    public List<Control> getItems() {
        return items;
    }

    /** Removes child controls from the container. */
    public void deleteControls(String... keys) {
        java.util.List<String> gone = java.util.Arrays.asList(keys);
        items.removeIf(c -> gone.contains(c.getKey()));
        host.Host.log(view, "container " + key + " deleted " + String.join(", ", keys));
    }
}
