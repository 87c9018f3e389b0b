/* Business models of any kind, loaded by their kind and id. */
package kd.hdtc.hrbm.business.domain.model;

import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

public interface IBizModelDataDomainService {
    /** The model of that kind and id; the bean's model is null when there is none. */
    BizModelDataBean getBizModelInfoById(BizModelTypeEnum type, Long id);

    /** As getBizModelInfoById, but null unless the model exists and is not discarded. */
    BizModelDataBean getValidBizModelInfoById(BizModelTypeEnum type, long id);
}
