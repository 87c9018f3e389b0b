/* Stand-in for the host platform's entry operations of a data model. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IEntryOperate {
    DynamicObject getEntryRowEntity(String key, int row);

    int[] batchCreateNewEntryRow(String key, int count);

    void setEntryCurrentRowIndex(String key, int row);
}
