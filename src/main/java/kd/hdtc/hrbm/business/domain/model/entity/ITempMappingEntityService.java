/* Template mappings: a template id and the rule (JSON) that picks it. */
package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface ITempMappingEntityService extends IBaseEntityService {
}
