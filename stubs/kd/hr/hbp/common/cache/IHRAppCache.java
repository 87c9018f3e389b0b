/* Replacement for a sibling product's application cache region. */
package kd.hr.hbp.common.cache;

public interface IHRAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
