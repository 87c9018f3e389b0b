/*
 * Once data is bound, this plugin asks the client for a callback, and that callback runs the
 * data-upgrade schedule check against the current view.
 */
package kd.hdtc.hrbm.formplugin.web.apphome;

import java.util.EventObject;

import kd.bos.form.events.ClientCallBackEvent;
import kd.hdtc.hrbm.business.domain.dataupgrade.helper.DataUpgradeTipsHelper;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * description: 应用主页
 *
 */
public class AppHomeEditPlugin extends HDTCDataBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Running the check from a client callback means it happens after the bound page reaches
        // the client, not during binding.
        getView().addClientCallBack("checkDataUpgradeSchedule");
    }

    @Override
    public void clientCallBack(ClientCallBackEvent event) {
        super.clientCallBack(event);
        if ("checkDataUpgradeSchedule".equals(event.getName())) {
            DataUpgradeTipsHelper.getInstance().checkDataUpgradeSchedule(getView());
        }
    }
}
