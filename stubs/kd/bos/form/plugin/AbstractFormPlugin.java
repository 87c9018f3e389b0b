/* Stand-in for the host platform's base form plug-in: its view, model, page cache and controls. */
package kd.bos.form.plugin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;

public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener, ItemClickListener {
    private IFormView view;

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    /** This plug-in hears the clicks on those controls (buttons, panels, labels, fields). */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control c = view.getControl(key);
            if (c != null) {
                c.addClickListener(this);
            }
        }
    }

    /** This plug-in hears the item clicks of those toolbars. */
    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            Control c = view.getControl(key);
            if (c instanceof Toolbar) {
                ((Toolbar) c).addItemClickListener(this);
            }
        }
    }
}
