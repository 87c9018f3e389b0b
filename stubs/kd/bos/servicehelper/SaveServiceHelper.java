/* Stand-in for the host platform's save helper: writes rows to the in-memory store. */
package kd.bos.servicehelper;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] rows) {
        Object[] pks = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            pks[i] = Store.save(rows[i]);
        }
        return pks;
    }
}
