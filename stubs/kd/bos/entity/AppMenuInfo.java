/* Stand-in for the host platform's app menu info: a menu of an app and the form it opens. */
package kd.bos.entity;

public class AppMenuInfo {
    private final String id;
    private final String appId;
    private final String name;
    private final String formId;

    public AppMenuInfo(String id, String appId, String name, String formId) {
        this.id = id;
        this.appId = appId;
        this.name = name;
        this.formId = formId;
    }

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getFormId() {
        return formId;
    }
}
