/* Execution records of preset data packages. */
package kd.hdtc.hrbm.business.domain.dataupgrade.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IDataExecRecordEntityService extends IBaseEntityService {
}
