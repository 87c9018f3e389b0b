/* Relations of logic entities to their entity metadata, bound to their entity. */
package kd.hdtc.hrbm.business.domain.datafix.entity.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.datafix.entity.LogicEntityRelService;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

/**
 * The constructor binds the inherited query helpers to hrbm_logicentityrel.
 */
public class LogicEntityRelServiceImpl extends BaseEntityServiceImpl implements LogicEntityRelService {
    public LogicEntityRelServiceImpl() {
        super("hrbm_logicentityrel");
    }

    @Override
    public DynamicObject[] queryByLogicEntityIds(List<Long> logicEntityIds) {
        // One query for all the logic entities; each row carries id, metadatanum and the
        // logicentity reference.
        return query("id, metadatanum, logicentity", new QFilter[]{new QFilter("logicentity", "in", logicEntityIds)});
    }

    @Override
    public DynamicObject queryById(Long id) {
        // Unlike the list query, this also loads number and name.
        return queryOne("id, number, name, metadatanum, logicentity", id);
    }
}
