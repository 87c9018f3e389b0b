/* Show parameters of the pages the business-model screens jump to. */
package kd.hdtc.hrbm.formplugin.web.handler;

import java.util.function.Function;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public class BizModelJumpPageHandler {
    private static final BizModelJumpPageHandler HANDLER = new BizModelJumpPageHandler();

    public static BizModelJumpPageHandler getHandler() {
        return HANDLER;
    }

    /** The list of an entity's rows (bos_list) in a modal page, with the close callback, as the customizer leaves it. */
    public ListShowParameter getLogicEntityViewParam(String entityNumber, CloseCallBack closeCallBack,
            Function<ListShowParameter, ListShowParameter> customizer) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entityNumber);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        return customizer.apply(parameter);
    }
}
