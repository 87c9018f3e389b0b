/* Business objects of the business-model tree; each belongs to one application. */
package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IBizObjEntityService extends IBaseEntityService {
}
