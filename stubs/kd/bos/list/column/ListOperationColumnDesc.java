/* Stand-in for the host platform's description of a list operation column: its key and item keys. */
package kd.bos.list.column;

import java.util.ArrayList;
import java.util.List;

public class ListOperationColumnDesc {
    private final String key;
    private final List<String> operationKeys;

    public ListOperationColumnDesc(String key, List<String> operationKeys) {
        this.key = key;
        this.operationKeys = new ArrayList<>(operationKeys);
    }

    public String getKey() {
        return key;
    }

    public List<String> getOperationKeys() {
        return operationKeys;
    }
}
