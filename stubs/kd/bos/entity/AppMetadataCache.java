/*
 * Stand-in for the host platform's app metadata cache: apps are the rows of bos_devportal_bizapp
 * (id, number, name), menus the rows of bos_devportal_appmenu (id, bizappid, name, formid).
 */
package kd.bos.entity;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class AppMetadataCache {
    public static AppInfo getAppInfoByNumber(String appNumber) {
        List<DynamicObject> apps = Store.query("bos_devportal_bizapp", new QFilter("number", "=", appNumber).toArray(), null);
        return apps.isEmpty() ? null : new AppInfo(apps.get(0).getString("id"), appNumber, apps.get(0).getString("name"));
    }

    /** The menu of that id in that app, or null. */
    public static AppMenuInfo getAppMenuInfoByAppNumAndMenuId(String appNumber, String menuId) {
        AppInfo app = getAppInfoByNumber(appNumber);
        DynamicObject menu = app == null ? null : Store.load("bos_devportal_appmenu", menuId);
        if (menu == null || !app.getId().equals(menu.getString("bizappid"))) {
            return null;
        }
        return new AppMenuInfo(menu.getString("id"), app.getId(), menu.getString("name"), menu.getString("formid"));
    }

    /** The menu of that id in the app of that id, or null. */
    public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
        DynamicObject menu = Store.load("bos_devportal_appmenu", menuId);
        if (menu == null || !String.valueOf(appId).equals(menu.getString("bizappid"))) {
            return null;
        }
        return new AppMenuInfo(menu.getString("id"), menu.getString("bizappid"), menu.getString("name"), menu.getString("formid"));
    }
}
