/* Stand-in for the host platform's list column design element: field id, caption, visibility. */
package kd.bos.metadata.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class ListColumnAp extends ControlAp {
    private final String listFieldId;
    private final LocaleString name;
    private final String visible;

    public ListColumnAp(String listFieldId, String name, String visible) {
        this.listFieldId = listFieldId;
        this.name = new LocaleString(name);
        this.visible = visible;
    }

    public String getListFieldId() {
        return listFieldId;
    }

    public LocaleString getName() {
        return name;
    }

    /** The visibility setting; empty means the column is hidden. */
    public String getVisible() {
        return visible;
    }
}
