/* Stand-in for the host platform's wizard step event: the step index selected. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class StepEvent extends EventObject {
    private final int value;

    public StepEvent(Object source, int value) {
        super(source);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
