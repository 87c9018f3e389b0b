/* Blood relations of data-fix fields, bound to their entity. */
package kd.hdtc.hrbm.business.domain.datafix.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBloodRelationEntityService;
import kd.hdtc.hrbm.common.constant.datafix.DataFixConstants;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

/**
 * The constructor binds the inherited query helpers to the blood-relation entity.
 */
public class DFBloodRelationEntityServiceImpl extends BaseEntityServiceImpl implements IDFBloodRelationEntityService {
    public DFBloodRelationEntityServiceImpl() {
        super(DataFixConstants.DF_BLOOD_RELATION_ENTITY);
    }

    @Override
    public DynamicObject queryByNumber(String number) {
        // Selects only id and number, so the returned row carries no other field of the relation.
        DynamicObject[] rows = query("id,number", new QFilter[]{new QFilter("number", "=", number)});
        // The first matching row, or null when no relation has that number.
        return rows.length == 0 ? null : rows[0];
    }
}
