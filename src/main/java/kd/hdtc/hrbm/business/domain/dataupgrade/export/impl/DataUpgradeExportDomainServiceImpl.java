/*
 * The data package of a data-upgrade record is JSON: its number, its version and, for each entity
 * its entry rows name, the rows of that entity as they stand in the store.
 */
package kd.hdtc.hrbm.business.domain.dataupgrade.export.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrbm.business.domain.dataupgrade.export.IDataUpgradeExportDomainService;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * Both public methods load the record the same way and build the same JSON through buildPackage.
 * They differ only in where the text goes: back onto the record's datapackage field, or into a
 * file handed to the view.
 */
public class DataUpgradeExportDomainServiceImpl implements IDataUpgradeExportDomainService {

    /**
     * Bound to the data-upgrade entity when the instance is created. It is used to read the record
     * and, for publishing, to save it back.
     */
    private final IBaseEntityService dataUpgradeService = CommonEntityServiceFactory.getEntityService(DataUpgradeConstants.DATA_UPGRADE_ENTITY);

    @Override
    public void exportDataForPublish(Long dataUpgradeId, IFormView view) {
        // The entry rows must be loaded with the record because buildPackage walks entryentity,
        // while number and version feed the package header. An id that finds no record ends the
        // call quietly, with nothing saved.
        DynamicObject record = dataUpgradeService.queryOne("id, number, version, entryentity", dataUpgradeId);
        if (record == null) {
            return;
        }
        // The retry task reads this field back and parses its data object, so the key layout built
        // here is the one it expects.
        record.set("datapackage", buildPackage(record));
        dataUpgradeService.save(record);
    }

    @Override
    public void exportData(Long dataUpgradeId, IFormView view) {
        DynamicObject record = dataUpgradeService.queryOne("id, number, version, entryentity", dataUpgradeId);
        if (record == null) {
            return;
        }
        String content = buildPackage(record);
        // The file sits in a fixed folder under the JVM temp directory and is named
        // number_version.json. For example, a record numbered P01 of version V2 gives P01_V2.json,
        // and a second export of the same record overwrites it.
        Path file = Paths.get(System.getProperty("java.io.tmpdir"), "hrbm_datapackage",
                record.getString("number") + "_" + record.getString("version.number") + ".json");
        try {
            // createDirectories does nothing if the folder already exists, so repeated exports do
            // not fail here. I/O errors are rethrown unchecked because the interface declares
            // none.
            Files.createDirectories(file.getParent());
            Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        view.download(file.toUri().toString());
    }

    /**
     * Each entry row names one entity, whose rows are all loaded with every field (the empty
     * filter array puts no limit on them) and turned into maps. LinkedHashMap keeps the entities
     * in entry order, and an entity named twice keeps only its last list.
     */
    private String buildPackage(DynamicObject record) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (DynamicObject entry : record.getDynamicObjectCollection("entryentity")) {
            String entityNumber = entry.getString("entitynumber");
            List<Object> rows = new ArrayList<>();
            for (DynamicObject row : BusinessDataServiceHelper.load(entityNumber, "*", new QFilter[0])) {
                rows.add(toMap(row));
            }
            data.put(entityNumber, rows);
        }
        Map<String, Object> pack = new LinkedHashMap<>();
        pack.put("number", record.getString("number"));
        pack.put("version", record.getString("version.number"));
        pack.put("data", data);
        // WriteDateUseDateFormat writes dates as formatted text instead of epoch milliseconds.
        return JSON.toJSONString(pack, SerializerFeature.WriteDateUseDateFormat);
    }

    /**
     * Converts one row into a plain map that fastjson can write. Sub-entry collections recurse
     * into lists of maps, references to other objects shrink to their primary key, and
     * multilingual text becomes its value in the current locale. Every other value is kept as it
     * is.
     */
    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String name : row.getDynamicObjectType().getProperties().keySet()) {
            Object value = row.get(name);
            if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    rows.add(toMap(item));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof ILocaleString) {
                value = ((ILocaleString) value).getLocaleValue();
            }
            map.put(name, value);
        }
        return map;
    }
}
