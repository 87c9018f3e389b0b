/* Logic entities (business models), read through their entity service. */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;

public class LogicEntityDomainServiceImpl implements ILogicEntityDomainService {
    private final ILogicEntityEntityService logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);

    @Override
    public DynamicObject getLogicEntityInfoById(Object id) {
        // A null or whitespace-only id returns null before any query. Any other id goes to
        // queryOne, which reads six fields including extmetanum and pid.
        if (id == null || id.toString().trim().isEmpty()) {
            return null;
        }
        return logicEntityEntityService.queryOne("id,number,name,extmetanum,pid,isv", id);
    }

    @Override
    public DynamicObject[] getLogicEntityInfoByNumber(String number) {
        // Matches number exactly and returns every matching row, so the array may be empty or hold
        // several rows.
        return logicEntityEntityService.query("id,number,name,isv", new QFilter("number", "=", number).toArray());
    }

    @Override
    public DynamicObject[] getLogicEntityByAppId(List<Object> appIds) {
        // Filters through the reference path bizobj.app.id, which finds logic entities by their
        // business object's app in a single query.
        return logicEntityEntityService.query("id,number,name", new QFilter("bizobj.app.id", "in", appIds).toArray());
    }
}
