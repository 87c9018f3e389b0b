/* Stand-in for the host platform's delete helper: removes rows from the in-memory store. */
package kd.bos.servicehelper.operation;

import host.Store;

public class DeleteServiceHelper {
    public static int delete(String entity, Object[] pks) {
        int n = 0;
        for (Object pk : pks) {
            n += Store.delete(entity, pk) ? 1 : 0;
        }
        return n;
    }
}
