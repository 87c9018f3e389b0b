/* Properties (fields) of logic entities, bound to their entity. */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.domain.model.entity.IPropEntityService;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

public class PropEntityServiceImpl extends BaseEntityServiceImpl implements IPropEntityService {
    public PropEntityServiceImpl() {
        super("hrbm_prop");
    }
}
