/* Reads bos_entityobject rows by number. */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.extcase.BosEntityObjectService;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;

public class BosEntityObjectServiceImpl implements BosEntityObjectService {
    @Override
    public Map<String, DynamicObject> queryOneByNumberList(List<String> numbers) {
        // One query with an in filter reads all the numbers at once. Numbers that are not found
        // get no key, and the HashMap keeps no order. If two rows shared a number, the one read
        // later would replace the earlier.
        Map<String, DynamicObject> rows = new HashMap<>();
        for (DynamicObject row : CommonEntityServiceFactory.getEntityService("bos_entityobject")
                .query("id,number,name,modeltype", new QFilter[]{new QFilter("number", "in", numbers)})) {
            rows.put(row.getString("number"), row);
        }
        return rows;
    }
}
