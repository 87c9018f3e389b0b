/* Opens the progress form of a retry of failed execution records. */
package kd.hdtc.hrbm.business.domain.dataupgrade.helper;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;

public class DataUpgradeHelper {

    /** Opens the progress form as a child of the view; params become its custom params. */
    public static void showRetryProgressForm(IFormView view, Map<String, Object> params) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(DataUpgradeConstants.RETRY_PROGRESS_FORM);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParams(params);
        view.showForm(showParameter);
    }
}
