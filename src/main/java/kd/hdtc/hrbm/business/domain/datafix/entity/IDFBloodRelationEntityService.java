/* Blood relations of data-fix fields: which field's values follow from which. */
package kd.hdtc.hrbm.business.domain.datafix.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IDFBloodRelationEntityService extends IBaseEntityService {

    /** The blood relation numbered "entity.fieldkey", or null. */
    DynamicObject queryByNumber(String number);
}
