/*
 * Server side of the state operations of the task list and the batch-task list (retry,
 * ignore_exception, data_rollback, retry_rollback, ignore_rollback_exception): a task row acts on
 * its task and the tasks under it, a batch row on every task of the batch.
 */
package kd.hdtc.hrbm.business.domain.datafix.opplugin;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixActionDomainService;
import kd.hdtc.hrbm.common.constant.datafix.DataFixConstants;

public class DFTaskStateOp extends AbstractOperationServicePlugIn {

    private final IDataFixActionDomainService dataFixActionDomainService = ServiceFactory.getService(IDataFixActionDomainService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject row : e.getDataEntities()) {
            boolean batch = DataFixConstants.DF_TASK_BATCH_ENTITY.equals(row.getDynamicObjectType().getName());
            dataFixActionDomainService.executeTaskOperation(e.getOperationKey(), row.getString("batchnumber"),
                    batch ? null : Collections.singletonList(row.getLong("id")));
        }
    }
}
