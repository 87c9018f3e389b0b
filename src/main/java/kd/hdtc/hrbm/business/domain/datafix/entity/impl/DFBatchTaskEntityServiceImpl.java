/* Data-fix batches, bound to their entity. */
package kd.hdtc.hrbm.business.domain.datafix.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskEntityService;
import kd.hdtc.hrbm.common.constant.datafix.DataFixConstants;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

/**
 * The constructor binds the inherited query helpers to the batch entity, so every query here reads
 * batch rows.
 */
public class DFBatchTaskEntityServiceImpl extends BaseEntityServiceImpl implements IDFBatchTaskEntityService {
    public DFBatchTaskEntityServiceImpl() {
        super(DataFixConstants.DF_TASK_BATCH_ENTITY);
    }

    @Override
    public DynamicObject queryOneById(long id) {
        // Loads every field ("*") of the row with that id.
        return queryOne("*", id);
    }

    @Override
    public DynamicObject queryOneByBatchNumber(String batchNumber) {
        DynamicObject[] rows = query("*", new QFilter[]{new QFilter("batchnumber", "=", batchNumber)});
        // When several rows share a batch number, the first one returned is used; with none, the
        // result is null.
        return rows.length == 0 ? null : rows[0];
    }
}
