/* Stand-in for the host platform's JSON serialization helper (over fastjson). */
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    /** The language of the texts that multi-language values hold. */
    public static final String LOCALE = "zh_CN";

    /** Multi-language texts are written as {locale: text}. */
    private static final com.alibaba.fastjson.serializer.SerializeConfig CONFIG = new com.alibaba.fastjson.serializer.SerializeConfig();

    static {
        CONFIG.put(kd.bos.dataentity.entity.LocaleString.class, (serializer, object, fieldName, fieldType, features) ->
                serializer.write(java.util.Collections.singletonMap(LOCALE, ((kd.bos.dataentity.entity.LocaleString) object).getLocaleValue())));
    }

    /** Java serialization of the object (data entities with their references), as Base64 text. */
    public static String serializeToBase64(Object value) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deSerializeFromBase64(String text) {
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(text)))) {
            return in.readObject();
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return json == null ? null : JSON.parseObject(json, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String json, Class<?> type) {
        return json == null ? null : (List<T>) JSON.parseArray(json, type);
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value, CONFIG);
    }
}
