/* Logic entities (business models). */
package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * Logic-entity entity service; it adds nothing to the base service.
 */
public interface ILogicEntityEntityService extends IBaseEntityService {
}
