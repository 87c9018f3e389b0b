/* Stand-in for the host platform's anchor control: a list of steps, each jumping to a panel. */
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {
    private final List<AnchorItems> items = new ArrayList<>();
    private boolean highlight;

    /**
     * Only kept and logged in this stub; the platform also sends the items to the browser.
     */
    public void addItems(List<AnchorItems> anchorItems) {
        items.addAll(anchorItems);
        for (AnchorItems item : anchorItems) {
            host.Host.log(view, "anchor " + key + ": " + item.getCaption() + " -> " + item.getTarget());
        }
    }

    public List<AnchorItems> getItems() {
        return items;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
        host.Host.log(view, "anchor " + key + " highlight " + highlight);
    }

    public boolean isHighlight() {
        return highlight;
    }
}
