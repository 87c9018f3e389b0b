/* Extension cases (rows of hrbm_extcase): which case applies to a business model. */
package kd.hdtc.hrbm.business.domain.extcase;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;

public interface IExtCaseDomainService {
    /**
     * The extension case that the management rows assign to the model and whose developer flag
     * (currentisv) is isCurrentIsv, or null.
     */
    DynamicObject getMatchedExtCase(BizModelDataBean bizModelDataBean, boolean isCurrentIsv);
}
