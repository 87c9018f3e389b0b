/*
 * Business-model records of publish records, and their delivery (CICD) package: a JSON file with
 * one entry per record (its model's entity number, id, number and name) that the view downloads.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelRecordDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.IBizModelPublishEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IBizModelRecordEntityService;
import kd.hdtc.hrbm.common.constant.BizObjConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

public class BizModelRecordDomainServiceImpl implements IBizModelRecordDomainService {

    private final IBizModelPublishEntityService bizModelPublishEntityService = ServiceFactory.getService(IBizModelPublishEntityService.class);
    private final IBizModelRecordEntityService bizModelRecordEntityService = ServiceFactory.getService(IBizModelRecordEntityService.class);

    @Override
    public List<Object> getBizModelRecordIdsByIds(List<Object> publishIds) {
        // Reads only the logicentity multi-select field of the given publish records. Each row of
        // that collection points at one logic entity through fbasedataid.
        DynamicObject[] publishes = bizModelPublishEntityService.query("logicentity", new QFilter[]{new QFilter("id", "in", publishIds)});
        // Flattens every publish's logic-entity rows into one id list and drops duplicates. For
        // example, publishes holding {1,2} and {2,3} give [1,2,3].
        List<Object> logicEntityIds = Arrays.stream(publishes)
                .flatMap(publish -> publish.getDynamicObjectCollection("logicentity").stream())
                .map(row -> row.get("fbasedataid.id")).distinct().collect(Collectors.toList());
        // Keeps only records whose basedatatype is the logic-entity entity and whose bizmodel is
        // one of those ids. They are returned as primary keys.
        QFilter filter = new QFilter("basedatatype", "=", BizObjConstants.LOGIC_ENTITY).and(new QFilter("bizmodel", "in", logicEntityIds));
        return Arrays.stream(bizModelRecordEntityService.query("id", new QFilter[]{filter}))
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Override
    public boolean downloadRecordByIds(List<Object> recordIds, IFormView view) {
        // Null or empty input returns false before any query or file is made. Every other call
        // either returns true or throws.
        if (CollectionUtils.isEmpty(recordIds)) {
            return false;
        }
        JSONArray models = new JSONArray();
        // Loads the records by primary key. Their bizmodel id, number and name are read through
        // the reference, so no second query is needed per record.
        for (DynamicObject record : bizModelRecordEntityService.query("basedatatype, bizmodel", recordIds.toArray())) {
            // The true flag keeps insertion order, so each entry's keys appear as record, entity,
            // id, number, name.
            JSONObject model = new JSONObject(true);
            model.put("record", record.getPkValue());
            model.put("entity", record.getString("basedatatype"));
            model.put("id", record.get("bizmodel.id"));
            model.put("number", record.getString("bizmodel.number"));
            model.put("name", record.getString("bizmodel.name"));
            models.add(model);
        }
        try {
            // Each call creates a new temp file named hrbm_cicd_ with a .json suffix, writes the
            // array to it as UTF-8, and hands the file's URI to the view to download.
            Path file = Files.createTempFile("hrbm_cicd_", ".json");
            Files.write(file, JSON.toJSONString(models).getBytes(StandardCharsets.UTF_8));
            view.download(file.toUri().toString());
        } catch (IOException e) {
            // An IO failure is rethrown unchecked, so this method never reports it by returning
            // false.
            throw new UncheckedIOException(e);
        }
        return true;
    }
}
