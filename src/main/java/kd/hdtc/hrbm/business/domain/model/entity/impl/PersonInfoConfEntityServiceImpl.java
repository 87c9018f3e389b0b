/* Person-information configurations, bound to their entity. */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.entity.IPersonInfoConfEntityService;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

public class PersonInfoConfEntityServiceImpl extends BaseEntityServiceImpl implements IPersonInfoConfEntityService {
    public PersonInfoConfEntityServiceImpl() {
        // Binds to hom_personinfoconf. Unlike the other entity services here, this entity number
        // does not carry the hrbm prefix.
        super("hom_personinfoconf");
    }

    @Override
    public DynamicObject queryOriginalByEntityObj(String entityNumber) {
        // Filters on entityobj equal to the given entity number and reads five fields. When
        // several rows match, only the first one returned is kept; when none match, the result is
        // null, not an empty row.
        DynamicObject[] rows = query("id,entityobj,exttype,ismgfileview,ispsfileview", new QFilter[]{new QFilter("entityobj", "=", entityNumber)});
        return rows.length == 0 ? null : rows[0];
    }
}
