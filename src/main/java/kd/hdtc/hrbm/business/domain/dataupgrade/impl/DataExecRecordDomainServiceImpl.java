/* Reads the execution records of preset data packages through their entity service. */
package kd.hdtc.hrbm.business.domain.dataupgrade.impl;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.dataupgrade.IDataExecRecordDomainService;
import kd.hdtc.hrbm.business.domain.dataupgrade.entity.IDataExecRecordEntityService;

/**
 * Every query selects the same FIELDS, so callers can read number, version, cloud and
 * executestatus on any record it returns.
 */
public class DataExecRecordDomainServiceImpl implements IDataExecRecordDomainService {

    private static final String FIELDS = "id, number, version, bizmodelcloud, executestatus";

    private final IDataExecRecordEntityService entityService = ServiceFactory.getService(IDataExecRecordEntityService.class);

    @Override
    public DynamicObject[] getExecRecordByVersionAndNumber(long versionId, String number) {
        QFilter filter = new QFilter("version", "=", versionId).and(new QFilter("number", "=", number));
        return entityService.query(FIELDS, new QFilter[]{filter});
    }

    @Override
    public DynamicObject[] getLatestVerExecRecords() {
        // Sorting by version index, descending, puts the newest version's records first. For
        // example, records whose versions have index 3, 3 and 2 make latest the index-3 version,
        // and the first two are returned. An empty store returns the empty array as it is.
        DynamicObject[] records = entityService.query(FIELDS, new QFilter[0], "version.index desc");
        if (records.length == 0) {
            return records;
        }
        long latest = records[0].getLong("version.id");
        // Filters by version id rather than index, so only records of exactly that version remain.
        return Arrays.stream(records).filter(dy -> dy.getLong("version.id") == latest).toArray(DynamicObject[]::new);
    }

    @Override
    public int count(QFilter[] filters) {
        return entityService.count(filters);
    }

    @Override
    public DynamicObject[] getDataExecRecordArrayById(List<Object> ids) {
        return entityService.query(FIELDS, new QFilter[]{new QFilter("id", "in", ids)});
    }
}
