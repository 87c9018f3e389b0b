/* Server side of a shared task pool's save: the pool's process and finish lists are generated from its grids. */
package kd.hdtc.hrbm.business.domain.extcase.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;

public class SharedTaskPoolSaveOp extends AbstractOperationServicePlugIn {

    private final SharedTaskPoolDomainService sharedTaskPoolDomainService = ServiceFactory.getService(SharedTaskPoolDomainService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject taskPool : e.getDataEntities()) {
            sharedTaskPoolDomainService.saveQueryList(taskPool);
        }
    }
}
