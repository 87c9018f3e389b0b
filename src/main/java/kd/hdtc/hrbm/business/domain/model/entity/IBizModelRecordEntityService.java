/* Business-model records: a model (basedatatype = its entity number, bizmodel = the row) registered for delivery. */
package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IBizModelRecordEntityService extends IBaseEntityService {
}
