/* Business models of any kind: each kind is a row of its own entity. */
package kd.hdtc.hrbm.business.domain.model.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.constant.BizObjConstants;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;

public class BizModelDataDomainServiceImpl implements IBizModelDataDomainService {

    @Override
    public BizModelDataBean getBizModelInfoById(BizModelTypeEnum type, Long id) {
        // A null type returns null with no query. A null id still returns a bean, but its model
        // row is null.
        if (type == null) {
            return null;
        }
        // entityOf chooses the entity from the type, and the query reads only five fields of the
        // row with that id.
        DynamicObject bizModel = id == null ? null
                : CommonEntityServiceFactory.getEntityService(entityOf(type)).queryOne("id,number,name,enable,isv", id);
        return new BizModelDataBean(type, bizModel);
    }

    @Override
    public BizModelDataBean getValidBizModelInfoById(BizModelTypeEnum type, long id) {
        BizModelDataBean bean = getBizModelInfoById(type, id);
        // The primitive id is boxed, so the lookup always queries. Null comes back for a null
        // type, a missing row, or a row whose discard flag is true.
        if (bean == null || bean.getBizModel() == null || bean.getBizModel().getBoolean("discard")) {
            return null;
        }
        return bean;
    }

    /**
     * Maps CLOUD, APP and BIZ_OBJ to their own entities, and every other constant to the
     * logic-entity entity. getBizModelInfoById checks the type for null first, because a switch on
     * null throws.
     */
    private static String entityOf(BizModelTypeEnum type) {
        switch (type) {
            case CLOUD:
                return BizObjConstants.CLOUD_ENTITY;
            case APP:
                return BizObjConstants.APP_ENTITY;
            case BIZ_OBJ:
                return BizObjConstants.BIZ_OBJ_ENTITY;
            default:
                return BizObjConstants.LOGIC_ENTITY;
        }
    }
}
