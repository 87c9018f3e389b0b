/* Stand-in for the host platform's wizard: its step state; selecting a step fires the step event. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.StepEvent;
import kd.bos.form.control.events.WizardStepsListener;

public class Wizard extends Container {
    private final List<WizardStepsListener> listeners = new ArrayList<>();
    private final Map<String, Object> currentStep = new LinkedHashMap<>();

    public void addWizardStepsListener(WizardStepsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Sets the step bar's state only; no event. */
    public void setWizardCurrentStep(Map<String, Object> step) {
        currentStep.putAll(step);
        host.Host.log(view, "wizard " + key + " at " + currentStep);
    }

    public Map<String, Object> getWizardCurrentStep() {
        return currentStep;
    }

    /** Selects a step, as a click on the step bar does: the listeners get the step event. */
    public void selectStep(int index) {
        host.Host.log(view, "wizard " + key + " step " + index);
        StepEvent e = new StepEvent(this, index);
        for (WizardStepsListener l : new ArrayList<>(listeners)) {
            l.update(e);
        }
    }
}
