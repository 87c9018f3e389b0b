/* Stand-in for the host platform's selected list rows. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    public Object[] getPrimaryKeyValues() {
        Object[] pks = new Object[size()];
        for (int i = 0; i < size(); i++) {
            pks[i] = get(i).getPrimaryKeyValue();
        }
        return pks;
    }

    /** The selected rows of the bill list (the same rows here: the list shows one entity). */
    public ListSelectedRowCollection getBillListSelectedRowCollection() {
        return this;
    }
}
