/* Stand-in for the host platform's combo editor: the items the page shows at run time. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems = new ArrayList<>();

    public void setComboItems(List<ComboItem> items) {
        comboItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
        StringBuilder sb = new StringBuilder();
        for (ComboItem item : comboItems) {
            sb.append(sb.length() == 0 ? "" : ", ").append(item.getValue()).append('=').append(item.getCaption());
        }
        host.Host.log(view, "combo " + key + ": [" + sb + "]");
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
