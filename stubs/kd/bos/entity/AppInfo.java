/* Stand-in for the host platform's app info: an app of the app metadata cache. */
package kd.bos.entity;

public class AppInfo {
    private final String id;
    private final String number;
    private final String name;

    public AppInfo(String id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
