/* Replacement for a sibling product's business-application service: rows of bos_bizapp in the store. */
package kd.hdtc.hrdbs.business.application.external.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.business.application.external.IBizAppDomainService;

public class BizAppDomainServiceImpl implements IBizAppDomainService {
    @Override
    public Map<String, DynamicObject> queryBizAppByBizAppNumberList(List<String> numbers) {
        Map<String, DynamicObject> apps = new HashMap<>();
        for (DynamicObject app : BusinessDataServiceHelper.load("bos_bizapp", "id,number,name",
                new QFilter[]{new QFilter("number", "in", numbers)})) {
            apps.put(app.getString("number"), app);
        }
        return apps;
    }
}
