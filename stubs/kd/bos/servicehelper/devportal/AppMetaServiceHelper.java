/* Stand-in for the host platform's app metadata helper: an app's menus are the rows of bos_devportal_appmenu. */
package kd.bos.servicehelper.devportal;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;

public class AppMetaServiceHelper {
    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean loadAll) {
        AppMetadata app = new AppMetadata(appId);
        for (DynamicObject menu : Store.query("bos_devportal_appmenu", new QFilter[]{new QFilter("bizappid", "=", appId)}, null)) {
            app.getAppMenus().add(new AppMenuElement(menu.getString("id"), menu.getString("parameter")));
        }
        return app;
    }
}
