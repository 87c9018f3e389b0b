/* Cadre roster publishing: which cadre file types a business model has been published to. */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;

public class SnapCadreRosterHelper {
    /** Publish records: entitynumber (the model number), cadrefiletype (hrbm_cadrefiletype). */
    private static final String PUBLISH_ENTITY = "hrbm_cadrefilepublish";

    /** The ids of the cadre file types the model was published to, each once. */
    public static Object[] getPublishCadreFileType(String bizModelNumber) {
        Set<Object> ids = new LinkedHashSet<>();
        for (DynamicObject row : CommonEntityServiceFactory.getEntityService(PUBLISH_ENTITY)
                .query("id,entitynumber,cadrefiletype", new QFilter[]{new QFilter("entitynumber", "=", bizModelNumber)})) {
            DynamicObject fileType = row.getDynamicObject("cadrefiletype");
            if (fileType != null) {
                ids.add(fileType.getPkValue());
            }
        }
        return ids.toArray();
    }
}
