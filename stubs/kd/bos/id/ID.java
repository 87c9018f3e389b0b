/* Stand-in for the host platform's id generator: the store's ids. */
package kd.bos.id;

import host.Store;

public final class ID {
    private ID() {
    }

    public static long genLongId() {
        return Store.newId();
    }

    public static String genStringId() {
        return String.valueOf(Store.newId());
    }
}
