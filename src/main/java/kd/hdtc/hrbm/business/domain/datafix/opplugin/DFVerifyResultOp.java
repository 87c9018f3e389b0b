/* Server side of the verification confirm: the batch of the confirmed number and its tasks take the verdict. */
package kd.hdtc.hrbm.business.domain.datafix.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixActionDomainService;

public class DFVerifyResultOp extends AbstractOperationServicePlugIn {

    private final IDataFixActionDomainService dataFixActionDomainService = ServiceFactory.getService(IDataFixActionDomainService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject verdict : e.getDataEntities()) {
            dataFixActionDomainService.verify(verdict.getString("batch_number"), verdict.getString("verifystatus"));
        }
    }
}
