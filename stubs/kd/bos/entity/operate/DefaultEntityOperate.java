/* Stand-in for the host platform's entity operation: the form operation the view hands out. */
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class DefaultEntityOperate extends FormOperate {
    public DefaultEntityOperate(String operateKey, OperateOption option, IFormView view) {
        super(operateKey, option, view);
    }
}
