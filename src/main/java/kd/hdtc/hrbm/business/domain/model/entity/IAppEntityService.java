/* Applications of the business-model tree; each belongs to one cloud. */
package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IAppEntityService extends IBaseEntityService {
}
