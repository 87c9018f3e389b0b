/* A business model of the tree (cloud, app, business object or logic entity) with its kind. */
package kd.hdtc.hrbm.business.domain.model.bean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

public class BizModelDataBean {
    private final BizModelTypeEnum bizModelType;
    private final DynamicObject bizModel;

    public BizModelDataBean(BizModelTypeEnum bizModelType, DynamicObject bizModel) {
        this.bizModelType = bizModelType;
        this.bizModel = bizModel;
    }

    public BizModelTypeEnum getBizModelType() {
        return bizModelType;
    }

    public DynamicObject getBizModel() {
        return bizModel;
    }
}
