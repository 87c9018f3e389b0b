/* Replacement for a sibling product's common data service, over the host's business-data helper. */
package kd.hdtc.hrdbs.business.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;

public class BaseCommonDomainServiceImpl implements IBaseCommonDomainService {
    @Override
    public DynamicObject queryOneById(String entityNumber, String selectFields, Object id) {
        return BusinessDataServiceHelper.loadSingle(id, entityNumber, selectFields);
    }

    @Override
    public DynamicObject[] queryByFilter(String entityNumber, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityNumber, selectFields, filters);
    }
}
