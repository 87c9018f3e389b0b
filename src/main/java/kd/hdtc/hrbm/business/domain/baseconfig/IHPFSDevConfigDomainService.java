/* Development switches of the person-file platform (hpfs_devconfig: businesskey -> businessvalue). */
package kd.hdtc.hrbm.business.domain.baseconfig;

public interface IHPFSDevConfigDomainService {
    /** The value of the switch, or null when it is not configured. */
    String getValueByKey(String key);
}
