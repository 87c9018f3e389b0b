/* Stand-in for the host platform's label: its text is what the user reads. */
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        host.Host.log(view, "label " + key + ": " + text);
    }

    public String getText() {
        return text;
    }

    public void addTips(kd.bos.entity.Tips tips) {
        host.Host.log(view, "label " + key + " tips: " + tips.getContent());
    }
}
