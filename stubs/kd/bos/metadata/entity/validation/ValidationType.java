/* Stand-in for the host platform's validation type: its id and the form that edits its settings. */
package kd.bos.metadata.entity.validation;

public class ValidationType {
    private final String id;
    private final String settingFormId;

    public ValidationType(String id, String settingFormId) {
        this.id = id;
        this.settingFormId = settingFormId;
    }

    public String getId() {
        return id;
    }

    public String getSettingFormId() {
        return settingFormId;
    }
}
