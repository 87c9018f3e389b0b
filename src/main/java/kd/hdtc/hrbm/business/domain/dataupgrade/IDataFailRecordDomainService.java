/* Reads the failure results of execution-record details. */
package kd.hdtc.hrbm.business.domain.dataupgrade;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IDataFailRecordDomainService {

    DynamicObject[] getDataFailRecordArray(String selectFields, QFilter[] filters, String orderBy);
}
