/* Reads the development switches of the person-file platform. */
package kd.hdtc.hrbm.business.domain.baseconfig.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.baseconfig.IHPFSDevConfigDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Each call reads one switch through HRBaseServiceHelper bound to hpfs_devconfig, with no caching.
 */
public class HPFSDevConfigDomainServiceImpl implements IHPFSDevConfigDomainService {
    @Override
    public String getValueByKey(String key) {
        // Only businessvalue is selected, and the row is matched on businesskey.
        DynamicObject row = new HRBaseServiceHelper("hpfs_devconfig").queryOne("businessvalue", new QFilter("businesskey", "=", key));
        return row == null ? null : row.getString("businessvalue");
    }
}
