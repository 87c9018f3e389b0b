/* Stand-in for the host platform's link inside a confirm box. */
package kd.bos.form;

public class MessageBoxLink {
    private String text;
    private String url;
    private int index;
    private String value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return text + " (" + url + ")";
    }
}
