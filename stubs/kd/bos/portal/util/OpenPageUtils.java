/* Stand-in for the host platform's portal page helper: opens an app menu's form in a new main tab. */
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class OpenPageUtils {
    public static void openMenu(IFormView view, String menuId, String appId) {
        openMenu(view, menuId, appId, null);
    }

    /** Opens the menu's form with those params; an unknown menu shows an error. */
    public static void openMenu(IFormView view, String menuId, String appId, Map<String, Object> params) {
        AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appId, menuId);
        if (menu == null) {
            view.showErrorNotification("menu " + menuId + " of app " + appId + " not found");
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(menu.getFormId());
        parameter.setCaption(menu.getName());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (params != null) {
            parameter.setCustomParams(params);
        }
        view.showForm(parameter);
    }
}
