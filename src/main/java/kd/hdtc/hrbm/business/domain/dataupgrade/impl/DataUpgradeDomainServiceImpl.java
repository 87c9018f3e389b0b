/* Reads the data-upgrade records from their entity. */
package kd.hdtc.hrbm.business.domain.dataupgrade.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.dataupgrade.IDataUpgradeDomainService;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;

/**
 * Passes straight through to the data-upgrade entity service. The tips helper calls it with a null
 * order to list the published packages by number and version.
 */
public class DataUpgradeDomainServiceImpl implements IDataUpgradeDomainService {

    @Override
    public DynamicObject[] getDataUpgradeRecordArray(String selectFields, QFilter[] filters, String orderBy) {
        return CommonEntityServiceFactory.getEntityService(DataUpgradeConstants.DATA_UPGRADE_ENTITY)
                .query(selectFields, filters, orderBy);
    }
}
