/* Reads the key/value configuration rows of hrbm_baseconfig. */
package kd.hdtc.hrbm.business.domain.baseconfig.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;

/**
 * Each call queries hrbm_baseconfig through the common entity service; this class caches nothing.
 */
public class BaseConfigDomainServiceImpl implements IBaseConfigDomainService {
    private static final String BASE_CONFIG_ENTITY = "hrbm_baseconfig";

    @Override
    public String getValueByKey(String key) {
        DynamicObject[] rows = CommonEntityServiceFactory.getEntityService(BASE_CONFIG_ENTITY)
                .query("number,value", new QFilter[]{new QFilter("number", "=", key)});
        // Only the first row returned is read, and no sort order is passed.
        return rows.length == 0 ? null : rows[0].getString("value");
    }

    @Override
    public java.util.Map<String, String> getValueByKeyList(java.util.List<String> keys) {
        java.util.Map<String, String> values = new java.util.HashMap<>();
        // All keys are fetched in one query with an "in" filter rather than one query per key.
        for (DynamicObject row : CommonEntityServiceFactory.getEntityService(BASE_CONFIG_ENTITY)
                .query("number,value", new QFilter[]{new QFilter("number", "in", keys)})) {
            // When several rows share a number, the last one read overwrites the earlier ones in
            // the map.
            values.put(row.getString("number"), row.getString("value"));
        }
        return values;
    }

    @Override
    public java.util.Set<String> getPropBlackList() {
        java.util.Set<String> keys = new java.util.HashSet<>();
        // A value of " a, ,b " yields {"a","b"}: the parts are trimmed and blank parts are
        // dropped.
        String value = getValueByKey("PROP_BLACK");
        if (value != null) {
            for (String key : value.split(",")) {
                if (!key.trim().isEmpty()) {
                    keys.add(key.trim());
                }
            }
        }
        return keys;
    }

    @Override
    public java.util.Set<String> getValueSetByKey(String key, String separator) {
        // A LinkedHashSet keeps the configured order, while getPropBlackList uses a HashSet with
        // no order.
        java.util.Set<String> values = new java.util.LinkedHashSet<>();
        String value = getValueByKey(key);
        if (value != null) {
            // Pattern.quote makes the separator literal, so "|" splits "a|b" into {"a","b"}
            // instead of acting as a regex alternation.
            for (String item : value.split(java.util.regex.Pattern.quote(separator))) {
                if (!item.trim().isEmpty()) {
                    values.add(item.trim());
                }
            }
        }
        return values;
    }
}
