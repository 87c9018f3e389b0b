/* Stand-in for the host platform's flex panel design element: a control holding other controls. */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<Object> {
    private final List<ControlAp> items = new ArrayList<>();

    /** The child elements (typed as the caller holds them). */
    @SuppressWarnings("unchecked")
    public <T extends ControlAp> List<T> getItems() {
        return (List<T>) (List) items;
    }

    /** The runtime container holding the runtime controls of the child elements. */
    @Override
    public kd.bos.form.control.Control buildRuntimeControl() {
        kd.bos.form.container.Container container = new kd.bos.form.container.Container();
        container.setKey(getKey());
        for (ControlAp<?> item : items) {
            container.getItems().add(item.buildRuntimeControl());
        }
        return container;
    }

    @Override
    public kd.bos.metadata.form.ControlMeta createControl() {
        kd.bos.metadata.form.ControlMeta control = super.createControl();
        control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }
}
