/* Stand-in for the host platform's menu element of an app's metadata: its id and parameter JSON. */
package kd.bos.entity.devportal;

public class AppMenuElement {
    private final String id;
    private final String parameter;

    public AppMenuElement(String id, String parameter) {
        this.id = id;
        this.parameter = parameter;
    }

    public String getId() {
        return id;
    }

    public String getParameter() {
        return parameter;
    }
}
