/* Stand-in for the host platform's form operation as handed to the operation events. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, OperateOption option, IFormView view) {
        super(operateKey, option, view);
    }
}
