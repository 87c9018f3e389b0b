/* Reads the data-upgrade records (preset data packages by version). */
package kd.hdtc.hrbm.business.domain.dataupgrade;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IDataUpgradeDomainService {

    DynamicObject[] getDataUpgradeRecordArray(String selectFields, QFilter[] filters, String orderBy);
}
