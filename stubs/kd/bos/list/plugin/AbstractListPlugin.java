/* Stand-in for the host platform's base list plug-in: the list events the host fires. */
package kd.bos.list.plugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs e) {
    }

    public void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs e) {
    }

    public void beforePackageData(kd.bos.entity.datamodel.events.BeforePackageDataEvent e) {
    }

    public void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
    }

    public void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs e) {
    }
}
