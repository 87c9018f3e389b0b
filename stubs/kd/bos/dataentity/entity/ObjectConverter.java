/* Stand-in for the host platform's value converter: numbers, text and booleans to the asked type. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;

public class ObjectConverter {
    /** The value as that type; null (or empty text) stays null when nullable, else becomes the type's zero. */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Class<T> type, boolean nullable) {
        if (value == null || value instanceof String && ((String) value).trim().isEmpty()) {
            return nullable || !Number.class.isAssignableFrom(type) ? null : convert(0, type, false);
        }
        if (type.isInstance(value)) {
            return (T) value;
        }
        if (type == String.class) {
            return (T) String.valueOf(value);
        }
        if (type == Boolean.class) {
            return (T) Boolean.valueOf("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
        }
        BigDecimal number = new BigDecimal(value.toString().trim());
        if (type == Long.class) {
            return (T) Long.valueOf(number.longValueExact());
        }
        if (type == Integer.class) {
            return (T) Integer.valueOf(number.intValueExact());
        }
        if (type == BigDecimal.class) {
            return (T) number;
        }
        throw new IllegalArgumentException("cannot convert " + value + " to " + type.getName());
    }
}
