/* Template mappings, bound to their entity. */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.domain.model.entity.ITempMappingEntityService;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

public class TempMappingEntityServiceImpl extends BaseEntityServiceImpl implements ITempMappingEntityService {
    public TempMappingEntityServiceImpl() {
        // Passes hrbm_tempmapping to the base class. TempMappingDomainServiceImpl queries this
        // entity through the service, and the ids in TempMappingConstants refer to its rows.
        super("hrbm_tempmapping");
    }
}
