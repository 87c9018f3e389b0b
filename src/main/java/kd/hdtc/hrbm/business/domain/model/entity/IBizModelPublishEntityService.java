/* Business-model publish records: the logic entities each publish carries. */
package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IBizModelPublishEntityService extends IBaseEntityService {
}
