/* The key/value configuration of the application (entity hrbm_baseconfig: number = key, value). */
package kd.hdtc.hrbm.business.domain.baseconfig;

public interface IBaseConfigDomainService {

    /** The configured value of a key, or null when the key is not configured. */
    String getValueByKey(String key);

    /** The configured values of the keys, keyed by key; keys not configured are left out. */
    java.util.Map<String, String> getValueByKeyList(java.util.List<String> keys);

    /** Property keys never taken over from a template (key "PROP_BLACK", comma-separated). */
    java.util.Set<String> getPropBlackList();

    /** The configured value of a key split by the separator (trimmed, no blanks); empty when not configured. */
    java.util.Set<String> getValueSetByKey(String key, String separator);
}
