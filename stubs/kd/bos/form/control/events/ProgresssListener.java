/* Stand-in for the host platform's progress listener (the host's own spelling). */
package kd.bos.form.control.events;

public interface ProgresssListener {
    void onProgress(ProgressEvent e);
}
