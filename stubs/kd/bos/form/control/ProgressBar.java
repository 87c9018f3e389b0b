/* Stand-in for the host platform's progress bar: while started, each host tick fires onProgress. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = new ArrayList<>();
    private boolean running;

    public void addProgressListener(ProgresssListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        running = true;
        host.Host.log(view, "progress bar " + key + " started");
    }

    public void stop() {
        running = false;
        host.Host.log(view, "progress bar " + key + " stopped");
    }

    public boolean isRunning() {
        return running;
    }

    /** One poll of the client: fires the listeners while the bar runs. */
    public void tick() {
        if (!running) {
            return;
        }
        for (ProgresssListener l : new ArrayList<>(listeners)) {
            ProgressEvent e = new ProgressEvent(this);
            l.onProgress(e);
        }
    }
}
