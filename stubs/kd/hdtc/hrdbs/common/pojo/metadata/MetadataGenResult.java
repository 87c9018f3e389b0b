/* Replacement for a sibling product's POJO: whether a metadata generation succeeded, and why not. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.List;

public class MetadataGenResult {
    private boolean success = true;
    private final List<String> msgList = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public List<String> getMsgList() {
        return msgList;
    }

    public void addMsg(String msg) {
        success = false;
        msgList.add(msg);
    }
}
