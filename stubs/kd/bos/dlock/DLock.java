/* Stand-in for the host platform's distributed lock: an in-memory registry of held keys. */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLock implements AutoCloseable {
    private static final Map<String, DLockInfo> HELD = new ConcurrentHashMap<>();
    private final String key;
    /** What this lock put in the registry: it frees only that. */
    private DLockInfo acquired;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public static DLockInfo getLockInfo(String key) {
        return HELD.get(key);
    }

    public boolean tryLock() {
        DLockInfo info = new DLockInfo(key, Thread.currentThread().getName());
        if (HELD.putIfAbsent(key, info) != null) {
            return false;
        }
        acquired = info;
        return true;
    }

    public void lock() {
        if (!tryLock()) {
            throw new IllegalStateException("lock " + key + " is held");
        }
    }

    public void unlock() {
        HELD.remove(key, acquired);
        acquired = null;
    }

    @Override
    public void close() {
        unlock();
    }

    public static void clear() {
        HELD.clear();
    }
}
