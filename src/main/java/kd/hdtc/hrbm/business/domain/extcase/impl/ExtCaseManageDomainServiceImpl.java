/* Extension-case management rows by business model. */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.common.constant.BizObjConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;

/**
 * Reads extension-case management rows for one business-model kind and a set of model ids.
 */
public class ExtCaseManageDomainServiceImpl implements IExtCaseManageDomainService {

    @Override
    public DynamicObject[] queryExtCaseManages(String bizModelEntity, List<Object> bizModelIds) {
        // A row matches only if its basedatatype equals the model entity number and its bizmodel
        // is one of the given ids.
        QFilter filter = new QFilter("basedatatype", "=", bizModelEntity).and(new QFilter("bizmodel", "in", bizModelIds));
        // Only id, basedatatype, bizmodel and extcase are loaded; any other field read from the
        // result is not filled.
        return CommonEntityServiceFactory.getEntityService(BizObjConstants.EXT_CASE_MANAGE_ENTITY)
                .query("id, basedatatype, bizmodel, extcase", new QFilter[]{filter});
    }
}
