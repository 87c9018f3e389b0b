/* Mappings of extension cases to configuration items, bound to their entity. */
package kd.hdtc.hrbm.business.domain.task.entity.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.entity.IConfigRelMappingEntityService;
import kd.hdtc.hrbm.common.constant.BizObjConstants;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

public class ConfigRelMappingEntityServiceImpl extends BaseEntityServiceImpl implements IConfigRelMappingEntityService {
    public ConfigRelMappingEntityServiceImpl() {
        // Binds to the configuration-relation mapping entity through its constant in
        // BizObjConstants.
        super(BizObjConstants.CONFIG_REL_MAPPING_ENTITY);
    }

    @Override
    public DynamicObject[] queryMappingsByExtCase(List<Object> extCaseIds) {
        // Reads every mapping of the given extension cases together with the configitem of its
        // entry rows. The caller gets the case-to-item links from one query.
        return query("id, extcase, entryentity.configitem", new QFilter[]{new QFilter("extcase", "in", extCaseIds)});
    }
}
