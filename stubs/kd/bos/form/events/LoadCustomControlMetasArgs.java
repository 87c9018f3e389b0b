/* Stand-in for the host platform's load-custom-control-metas event: controls added to containers. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs extends EventObject {
    private final List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(Object formShowParameter) {
        super(formShowParameter);
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }
}
