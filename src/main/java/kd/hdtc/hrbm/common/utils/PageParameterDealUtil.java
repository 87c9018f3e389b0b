/* Page parameters of the data-fix pages: fixed page ids, so a page opened again is reused. */
package kd.hdtc.hrbm.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class PageParameterDealUtil {

    private PageParameterDealUtil() {
    }

    /** Gives the parameter the page id of its key for the current user. */
    public static void buildPageIdBySceneId(String pageKey, ListShowParameter param) {
        param.setPageId(pageKey + RequestContext.get().getCurrUserId());
    }

    /**
     * Shows the list of the business entity inside the container of the view. The check
     * configuration, a JSON object of field to value, filters the rows; anything else filters none.
     */
    public static void showBusiView(String checkParamCfg, IFormView view, String pageId, String containerKey) {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(pageId);
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey(containerKey);
        param.setPageId(view.getPageId() + containerKey + pageId);
        Object cfg = null;
        try {
            cfg = checkParamCfg == null || checkParamCfg.trim().isEmpty() ? null : JSON.parse(checkParamCfg);
        } catch (JSONException e) {
            cfg = null;
        }
        if (cfg instanceof JSONObject) {
            ((JSONObject) cfg).forEach((field, value) -> param.getListFilterParameter().getQFilters().add(new QFilter(field, "=", value)));
        }
        view.showForm(param);
    }
}
