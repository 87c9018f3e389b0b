/* Stand-in for the host platform's value of a multi-language text field: text per language. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class OrmLocaleValue extends LinkedHashMap<String, String> implements ILocaleString {
    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        put("zh_CN", value);
    }

    @Override
    public String getLocaleValue() {
        return get("zh_CN");
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
