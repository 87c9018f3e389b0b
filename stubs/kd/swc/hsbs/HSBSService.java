/*
 * Replacement for the salary product's service IHSBSService (cloud swc, app hsbs): re-orders the
 * salary-file page or side-panel settings. Each row of the config entity gets its new index and its
 * hidden flag (the side-panel settings keep that flag as enable "0"/"1").
 */
package kd.swc.hsbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class HSBSService {
    /** param: {configEntityKey, data: {id: {id, ishide, index}}}; answers {success[, message]}. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> reOrderSalaryFileRelateSet(Map<String, Object> param) {
        String entity = (String) param.get("configEntityKey");
        Map<Object, Map<String, Object>> data = (Map<Object, Map<String, Object>>) param.get("data");
        Map<String, Object> result = new HashMap<>(2);
        List<DynamicObject> rows = new ArrayList<>();
        for (Map<String, Object> item : data.values()) {
            DynamicObject row = Store.load(entity, item.get("id"));
            if (row == null) {
                result.put("success", false);
                result.put("message", "配置" + item.get("id") + "不存在，请刷新后重试。");
                return result;
            }
            row.set("index", item.get("index"));
            boolean hide = Boolean.TRUE.equals(item.get("ishide"));
            if ("hsbs_relatepanelset".equals(entity)) {
                row.set("enable", hide ? "0" : "1");
            } else {
                row.set("ishide", hide);
            }
            rows.add(row);
        }
        rows.forEach(Store::save);
        result.put("success", true);
        return result;
    }
}
