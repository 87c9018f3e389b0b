/* Stand-in for the host platform's multi-language string: one value, the current language's. */
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString, java.io.Serializable {
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    /** The text in that language; the session has one language. */
    public LocaleString(String lang, String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        return new LocaleString(map == null ? null : map.get("zh_CN"));
    }

    @Override
    public String toString() {
        return value;
    }
}
