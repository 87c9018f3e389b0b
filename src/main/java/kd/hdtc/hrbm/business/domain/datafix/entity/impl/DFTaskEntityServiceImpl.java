/* Data-fix tasks, bound to their entity. */
package kd.hdtc.hrbm.business.domain.datafix.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFTaskEntityService;
import kd.hdtc.hrbm.common.constant.datafix.DataFixConstants;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

/**
 * The constructor binds the inherited query helpers to the data-fix task entity.
 */
public class DFTaskEntityServiceImpl extends BaseEntityServiceImpl implements IDFTaskEntityService {
    public DFTaskEntityServiceImpl() {
        super(DataFixConstants.DF_TASK_ENTITY);
    }

    @Override
    public DynamicObject queryOneByQFilter(QFilter[] filters) {
        // Loads every field ("*"); the first matching row is used, or null when none matches.
        DynamicObject[] rows = query("*", filters);
        return rows.length == 0 ? null : rows[0];
    }

    @Override
    public DynamicObject[] queryContainEntryDataByQFilter(QFilter[] filters) {
        // loadDynamicObjectArray returns full objects with their entry rows, which a field-list
        // query does not give.
        return loadDynamicObjectArray(filters);
    }
}
