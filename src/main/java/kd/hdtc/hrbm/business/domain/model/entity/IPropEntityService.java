/* Properties (fields) of logic entities. */
package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IPropEntityService extends IBaseEntityService {
}
