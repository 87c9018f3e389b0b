/* Extension cases matched through the extension-case management rows of the model. */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseDomainService;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;

public class ExtCaseDomainServiceImpl implements IExtCaseDomainService {

    @Override
    public DynamicObject getMatchedExtCase(BizModelDataBean bizModelDataBean, boolean isCurrentIsv) {
        if (bizModelDataBean == null || bizModelDataBean.getBizModel() == null) {
            return null;
        }
        DynamicObject bizModel = bizModelDataBean.getBizModel();
        // The management rows are looked up by the model's own entity name and primary key, so the
        // same code serves any model entity.
        DynamicObject[] manages = ServiceFactory.getService(IExtCaseManageDomainService.class).queryExtCaseManages(
                bizModel.getDynamicObjectType().getName(), Collections.singletonList(bizModel.getPkValue()));
        // Rows are checked in the order returned, and the first case with a matching currentisv
        // wins. Rows without a case are skipped, and no match gives null.
        for (DynamicObject manage : manages) {
            DynamicObject extCase = manage.getDynamicObject("extcase");
            if (extCase != null && extCase.getBoolean("currentisv") == isCurrentIsv) {
                return extCase;
            }
        }
        return null;
    }
}
