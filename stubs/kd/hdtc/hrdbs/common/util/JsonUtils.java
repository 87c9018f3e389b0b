/* Replacement for a sibling product's JSON utilities (over fastjson). */
package kd.hdtc.hrdbs.common.util;

import com.alibaba.fastjson.JSON;

public class JsonUtils {
    public static <T> T castType(String json, Class<T> type) {
        return json == null ? null : JSON.parseObject(json, type);
    }

    public static String toStr(Object value) {
        return JSON.toJSONString(value);
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T cast(String json, Class<T> type) {
        return castType(json, type);
    }
}
