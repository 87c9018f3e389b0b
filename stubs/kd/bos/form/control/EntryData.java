/* Stand-in for the host platform's data of an entry grid: all its rows, in model order. */
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryData {
    private final DynamicObject[] dataEntitys;

    public EntryData(DynamicObject[] dataEntitys) {
        this.dataEntitys = dataEntitys;
    }

    public DynamicObject[] getDataEntitys() {
        return dataEntitys;
    }
}
