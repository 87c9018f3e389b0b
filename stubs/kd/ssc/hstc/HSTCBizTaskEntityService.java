/*
 * Replacement for another product's business-task entity service, reached through
 * DispatchServiceHelper ("ssc", "hstc", "IHSTCBizTaskEntityService"). Answers from the store: a
 * bill with a row in hstc_biztaskentity (billentity, taskentity, taskhistoryentity) has those task
 * entities; a bill without a row creates its task entities from the templates (isCreate); an
 * entity that is not a bill (bos_entityobject.modeltype BillFormModel) is refused.
 */
package kd.ssc.hstc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HSTCBizTaskEntityService {
    public Map<String, Object> queryBizTaskEntity(Object billNumber) {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        if (Store.query("bos_entityobject", new QFilter[]{new QFilter("number", "=", billNumber),
                new QFilter("modeltype", "=", "BillFormModel")}, null).isEmpty()) {
            result.put("success", "false");
            result.put("errCode", "500");
            result.put("message", billNumber + " is not a bill");
            return result;
        }
        List<DynamicObject> rows = Store.query("hstc_biztaskentity", new QFilter[]{new QFilter("billentity", "=", billNumber)}, null);
        if (rows.isEmpty()) {
            data.put("isCreate", Boolean.TRUE);
        } else {
            data.put("isCreate", Boolean.FALSE);
            data.put("taskentity", rows.get(0).getString("taskentity"));
            data.put("taskhistoryentity", rows.get(0).getString("taskhistoryentity"));
        }
        result.put("success", "true");
        result.put("errCode", "0");
        result.put("data", data);
        return result;
    }
}
