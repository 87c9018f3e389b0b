/* Execution records of preset data packages, bound to their entity. */
package kd.hdtc.hrbm.business.domain.dataupgrade.entity.impl;

import kd.hdtc.hrbm.business.domain.dataupgrade.entity.IDataExecRecordEntityService;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

/**
 * Inherits every query and save method from the base service. The only thing this class adds is
 * the entity it works on, which is fixed when it is constructed.
 */
public class DataExecRecordEntityServiceImpl extends BaseEntityServiceImpl implements IDataExecRecordEntityService {
    public DataExecRecordEntityServiceImpl() {
        super(DataUpgradeConstants.DATA_EXEC_RECORD_ENTITY);
    }
}
