/* Stand-in for the host platform's base-data view: a form view that can switch to another row. */
package kd.bos.mvc.base;

import java.util.EventObject;

import host.Host;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BaseView extends FormView {
    public BaseView(FormShowParameter param, FormView parent) {
        super(param, parent);
    }

    /** Keeps the (changed) show parameter for the page's next requests. */
    public void cacheFormShowParameter() {
        Host.log(this, "show parameter now " + param.getStatus() + (param instanceof kd.bos.bill.BillShowParameter
                ? " #" + ((kd.bos.bill.BillShowParameter) param).getPkId() : ""));
    }

    /** Loads the row with that pk into the page. */
    public void load(Object pk) {
        model.load(pk);
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.afterLoadData(e));
        Host.log(this, "loaded #" + pk);
    }
}
