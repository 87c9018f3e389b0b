/* Reads the execution records of preset data packages. */
package kd.hdtc.hrbm.business.domain.dataupgrade;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IDataExecRecordDomainService {

    DynamicObject[] getExecRecordByVersionAndNumber(long versionId, String number);

    /** The execution records of the highest version that has any. */
    DynamicObject[] getLatestVerExecRecords();

    int count(QFilter[] filters);

    DynamicObject[] getDataExecRecordArrayById(List<Object> ids);
}
