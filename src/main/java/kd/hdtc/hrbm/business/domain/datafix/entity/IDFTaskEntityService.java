/* Data-fix tasks. */
package kd.hdtc.hrbm.business.domain.datafix.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IDFTaskEntityService extends IBaseEntityService {

    DynamicObject queryOneByQFilter(QFilter[] filters);

    /** Whole tasks, with their data rows (entryentity). */
    DynamicObject[] queryContainEntryDataByQFilter(QFilter[] filters);
}
