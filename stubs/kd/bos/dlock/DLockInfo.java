/* Stand-in for the host platform's distributed lock info: who holds a key. */
package kd.bos.dlock;

public class DLockInfo {
    private final String key;
    private final String owner;

    public DLockInfo(String key, String owner) {
        this.key = key;
        this.owner = owner;
    }

    public String getKey() {
        return key;
    }

    public String getOwner() {
        return owner;
    }
}
