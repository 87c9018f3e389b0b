/*
 * Background task "hrdt_hrbm_dataupgraderetry": executes again the failed execution records in
 * primaryKeys. Each failed detail imports the rows of its entity from the published data package
 * of the record's number and version. A detail that fails again gets a fail record; the record
 * ends finished when every detail succeeded, failed otherwise. The upgrade lock is held meanwhile.
 */
package kd.hdtc.hrbm.business.domain.dataupgrade.task;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.dataupgrade.entity.IDataExecRecordEntityService;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public class DataUpgradeRetryTask extends AbstractTask implements DataUpgradeConstants {

    /**
     * Execution records are read with all their fields so that their entry details can be updated
     * and the record saved back whole.
     */
    private final IDataExecRecordEntityService execRecordService = ServiceFactory.getService(IDataExecRecordEntityService.class);

    private final IBaseEntityService failRecordService = CommonEntityServiceFactory.getEntityService(DATA_FAIL_RECORD_ENTITY);

    @Override
    @SuppressWarnings("unchecked")
    public void execute(RequestContext requestContext, Map<String, Object> map) {
        List<Object> primaryKeys = (List<Object>) map.get("primaryKeys");
        // The lock is taken before any record is touched and released when the try block closes
        // it, so the whole batch runs under it. The tips helper reports running while the lock is
        // held.
        try (DLock lock = DLock.create(LOCK_KEY)) {
            lock.lock();
            for (Object pk : primaryKeys) {
                DynamicObject record = execRecordService.queryOne("*", pk);
                // Keys with no record, and records not in failed state, are skipped, so a record
                // that has already finished is left alone.
                if (record != null && STATUS_FAILED.equals(record.getString("executestatus"))) {
                    retry(record);
                }
            }
        }
    }

    /**
     * Only failed details are imported again, and the others keep their state. failed starts false
     * and turns true on any detail that still fails, which decides the record's final status.
     */
    private void retry(DynamicObject record) {
        record.set("starttime", new Date());
        // Looked up once per record and shared by all its details. It is null when no published
        // package matches, which makes every retried detail fail with the same message.
        JSONObject data = findPackageData(record);
        boolean failed = false;
        for (DynamicObject detail : record.getDynamicObjectCollection("entryentity")) {
            if (!STATUS_FAILED.equals(detail.getString("detailstatus"))) {
                continue;
            }
            String error = importEntity(data, detail.getString("entitynumber"));
            // Old fail records of the detail are removed before its outcome is known, so after the
            // retry a detail has at most the one fail record written below.
            deleteFailRecords(detail.getLong("id"));
            if (error == null) {
                detail.set("detailstatus", STATUS_FINISHED);
            } else {
                failed = true;
                DynamicObject failRecord = BusinessDataServiceHelper.newDynamicObject(DATA_FAIL_RECORD_ENTITY);
                failRecord.set("execrecorddetail", detail.getLong("id"));
                failRecord.set("failresult", error);
                failRecordService.save(failRecord);
            }
        }
        // For example, if three details were failed and two now import, the third sets failed. The
        // record then stays failed while the two details become finished.
        record.set("executestatus", failed ? STATUS_FAILED : STATUS_FINISHED);
        record.set("endtime", new Date());
        execRecordService.save(record);
    }

    private void deleteFailRecords(long detailId) {
        // Each old fail record is deleted on its own, by primary key.
        for (DynamicObject old : failRecordService.query("id", new QFilter[]{new QFilter("execrecorddetail", "=", detailId)})) {
            DeleteServiceHelper.delete(DATA_FAIL_RECORD_ENTITY, new Object[]{old.getPkValue()});
        }
    }

    /** The data of the published package with the record's number and version, or null. */
    private JSONObject findPackageData(DynamicObject record) {
        // Matches on number, version id and published status. If several packages match, the first
        // one returned is used.
        QFilter filter = new QFilter("number", "=", record.getString("number"))
                .and(new QFilter("version", "=", record.getLong("version.id")))
                .and(new QFilter("publishstatus", "=", PUBLISHED));
        DynamicObject[] packages = CommonEntityServiceFactory.getEntityService(DATA_UPGRADE_ENTITY).query("datapackage", new QFilter[]{filter});
        if (packages.length == 0 || packages[0].getString("datapackage") == null) {
            return null;
        }
        // Parses the text written by the export service and keeps only its data object, which is
        // keyed by entity number.
        return JSON.parseObject(packages[0].getString("datapackage")).getJSONObject("data");
    }

    /** Imports the package rows of one entity; returns the failure text, or null on success. */
    private String importEntity(JSONObject data, String entityNumber) {
        if (data == null) {
            return "no published data package";
        }
        JSONArray rows = data.getJSONArray(entityNumber);
        if (rows == null) {
            return "the data package holds no data of " + entityNumber;
        }
        // Builds fresh objects from the package rows and saves them all together. An entity with
        // an empty list saves nothing and still counts as success.
        DynamicObject[] objects = new DynamicObject[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            objects[i] = BusinessDataServiceHelper.newDynamicObject(entityNumber);
            fill(objects[i], rows.getJSONObject(i));
        }
        SaveServiceHelper.save(objects);
        return null;
    }

    /**
     * Reverses the export's toMap. A JSON array fills the named sub-entry collection with new
     * rows, recursively, and any other value is set directly. Integer is widened to Long because
     * fastjson parses small whole numbers as Integer. Reference fields thus receive the primary
     * key that the export wrote in place of the object.
     */
    private static void fill(DynamicObject target, JSONObject values) {
        for (String name : values.keySet()) {
            Object value = values.get(name);
            if (value instanceof JSONArray) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                for (Object item : (JSONArray) value) {
                    fill(rows.addNew(), (JSONObject) item);
                }
            } else {
                target.set(name, value instanceof Integer ? Long.valueOf((Integer) value) : value);
            }
        }
    }
}
