/* Stand-in for the host platform's distributed lock: an in-memory registry of held keys. */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLock implements AutoCloseable {
    private static final Map<String, DLockInfo> HELD = new ConcurrentHashMap<>();
    private final String key;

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
        return HELD.putIfAbsent(key, new DLockInfo(key, Thread.currentThread().getName())) == null;
    }

    public void lock() {
        if (!tryLock()) {
            throw new IllegalStateException("lock " + key + " is held");
        }
    }

    public void unlock() {
        HELD.remove(key);
    }

    @Override
    public void close() {
        unlock();
    }

    public static void clear() {
        HELD.clear();
    }
}
