/*
 * Server side of the batch-modify dialog's batch_save: the chosen field of the rows the dialog was
 * opened for gets the new value through a data-fix batch of the dialog's scene. The operation's
 * message is the error of that fix, empty when it is done.
 */
package kd.hdtc.hrbm.business.domain.datafix.opplugin;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixActionDomainService;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class DFBatchModifyOp extends AbstractOperationServicePlugIn {

    private final IDataFixActionDomainService dataFixActionDomainService = ServiceFactory.getService(IDataFixActionDomainService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject dialog = e.getDataEntities()[0];
        String editor = dialog.getString("showfield");
        if (StringUtils.isEmpty(editor)) {
            return;
        }
        // base-data editors show the names; the ids picked are kept in basedataids
        Object value = editor.endsWith("basedatafield") ? dialog.get("basedataids") : dialog.get(editor);
        List<Long> dataIds = JSON.parseArray(getOption().getVariableValue("primaryKeys"), Long.class);
        String error = dataFixActionDomainService.batchModify(Long.parseLong(dialog.getString("scene_id")),
                getOption().getVariableValue("dataFormId"), dialog.getString("fieldnames"), dataIds, value == null ? null : value.toString());
        if (StringUtils.isNotEmpty(error)) {
            getOperationResult().setMessage(error);
        }
    }
}
