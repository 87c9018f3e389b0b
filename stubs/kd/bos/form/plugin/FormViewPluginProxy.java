/* Stand-in for the host platform's plug-in proxy of a view: the view's plug-ins in order. */
package kd.bos.form.plugin;

import java.util.List;

public class FormViewPluginProxy {
    private final List<IFormPlugin> plugIns;

    public FormViewPluginProxy(List<IFormPlugin> plugIns) {
        this.plugIns = plugIns;
    }

    public List<IFormPlugin> getPlugIns() {
        return plugIns;
    }
}
