/* Data-fix batches. */
package kd.hdtc.hrbm.business.domain.datafix.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * Lookups of one batch row, either by its primary key or by its batch number.
 */
public interface IDFBatchTaskEntityService extends IBaseEntityService {

    DynamicObject queryOneById(long id);

    DynamicObject queryOneByBatchNumber(String batchNumber);
}
