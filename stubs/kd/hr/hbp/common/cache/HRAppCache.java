/* Replacement for a sibling product's application cache: named regions shared by all forms of the run. */
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRAppCache {
    private static final Map<String, Map<String, Object>> REGIONS = new ConcurrentHashMap<>();

    public static IHRAppCache get(String region) {
        final Map<String, Object> values = REGIONS.computeIfAbsent(region, k -> new ConcurrentHashMap<>());
        return new IHRAppCache() {
            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }

            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }

            @Override
            public void remove(String key) {
                values.remove(key);
            }
        };
    }

    /** Forgets every region (a new run). */
    public static void clear() {
        REGIONS.clear();
    }
}
