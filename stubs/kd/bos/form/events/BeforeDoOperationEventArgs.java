/* Stand-in for the host platform's before-operation event; a plug-in may cancel the operation. */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;
    private ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public BeforeDoOperationEventArgs(Object source, ListSelectedRowCollection selected) {
        super(source);
        this.listSelectedData = selected;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
