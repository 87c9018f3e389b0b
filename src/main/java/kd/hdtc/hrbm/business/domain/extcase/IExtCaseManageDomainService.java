/* Extension-case management: which extension cases apply to which business models. */
package kd.hdtc.hrbm.business.domain.extcase;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IExtCaseManageDomainService {

    /** The management rows of these models (basedatatype = the models' entity number). */
    DynamicObject[] queryExtCaseManages(String bizModelEntity, List<Object> bizModelIds);
}
