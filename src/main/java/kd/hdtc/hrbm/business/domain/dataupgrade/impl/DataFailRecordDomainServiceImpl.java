/* Reads the failure results of execution-record details from their entity. */
package kd.hdtc.hrbm.business.domain.dataupgrade.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.dataupgrade.IDataFailRecordDomainService;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;

/**
 * Looks the entity service up on every call and passes the fields, filters and order through
 * unchanged, so the caller decides what is selected and how the rows are sorted.
 */
public class DataFailRecordDomainServiceImpl implements IDataFailRecordDomainService {

    @Override
    public DynamicObject[] getDataFailRecordArray(String selectFields, QFilter[] filters, String orderBy) {
        return CommonEntityServiceFactory.getEntityService(DataUpgradeConstants.DATA_FAIL_RECORD_ENTITY)
                .query(selectFields, filters, orderBy);
    }
}
