/*
 * Scene cards read from hrbm_scenecardconfig: classmodel (the card group), bizmodeltype (the level
 * of the model kind served), scope (comma-separated model numbers, empty for all), enable, index;
 * the recommended functions are its entry rows (pagenumber, paramrule, recommenddesc,
 * functionname, relcard, relmodelcard, scope).
 */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigBean;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigRelFunctionBean;
import kd.hdtc.hrbm.business.domain.extcase.entity.ISceneCardConfigEntityService;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

/**
 * Filters scene cards, and each card's recommended-function rows, by the number of one business
 * model, using the scope rule in inScope for both.
 */
public class SceneCardConfigDomainServiceImpl implements ISceneCardConfigDomainService {
    /**
     * Created once per instance and shared by the card query and the lookup by id.
     */
    private final ISceneCardConfigEntityService sceneCardConfigEntityService = ServiceFactory.getService(ISceneCardConfigEntityService.class);

    @Override
    public List<SceneCardConfigBean> getMatchedSceneCardConfigList(long bizModelId, BizModelTypeEnum type, String classModel) {
        List<SceneCardConfigBean> result = new ArrayList<>();
        // When the model cannot be loaded (null bean or null model), the empty list is returned
        // and no card query runs.
        BizModelDataBean dataBean = ServiceFactory.getService(IBizModelDataDomainService.class).getBizModelInfoById(type, bizModelId);
        if (dataBean == null || dataBean.getBizModel() == null) {
            return result;
        }
        // The model kind's level is compared as text, so level 3 matches a stored "3".
        QFilter filter = new QFilter("enable", "=", "1").and("classmodel", "=", classModel)
                .and("bizmodeltype", "=", String.valueOf(type.getLevel()));
        // Cards arrive sorted by index and the result keeps that order; scope is read only for the
        // check below and is not copied into the bean.
        for (DynamicObject card : sceneCardConfigEntityService.query("id,number,name,description,scope", new QFilter[]{filter}, "index")) {
            if (inScope(card.getString("scope"), dataBean.getBizModel().getString("number"))) {
                SceneCardConfigBean bean = new SceneCardConfigBean();
                bean.setId(card.getString("id"));
                bean.setNumber(card.getString("number"));
                bean.setName(card.getString("name"));
                bean.setDescription(card.getString("description"));
                result.add(bean);
            }
        }
        return result;
    }

    @Override
    public List<SceneCardConfigRelFunctionBean> getSceneCardConfigRelFunctionList(Long sceneCardConfigId, BizModelDataBean bizModelDataBean) {
        List<SceneCardConfigRelFunctionBean> result = new ArrayList<>();
        // A missing card, or a missing bean or model, gives an empty list.
        DynamicObject card = sceneCardConfigEntityService.queryById(sceneCardConfigId);
        if (card == null || bizModelDataBean == null || bizModelDataBean.getBizModel() == null) {
            return result;
        }
        String modelNumber = bizModelDataBean.getBizModel().getString("number");
        // Each entry row is checked against its own scope, separately from the card's scope.
        for (DynamicObject row : card.getDynamicObjectCollection("entryentity")) {
            if (!inScope(row.getString("scope"), modelNumber)) {
                continue;
            }
            SceneCardConfigRelFunctionBean bean = new SceneCardConfigRelFunctionBean();
            bean.setPageNumber(row.getString("pagenumber"));
            bean.setParamRule(row.getString("paramrule"));
            bean.setRecommendDesc(row.getLocaleString("recommenddesc"));
            bean.setFunctionName(row.getLocaleString("functionname"));
            // Copies the row's relmodelcard collection into a new list, so the bean's list is
            // separate from the row's, though the elements are shared.
            bean.setRelModelCardList(new ArrayList<>(row.getDynamicObjectCollection("relmodelcard")));
            DynamicObject relCard = row.getDynamicObject("relcard");
            // relcard is optional; without it the bean's relcard id is null.
            bean.setRelCardId(relCard == null ? null : relCard.getLong("id"));
            result.add(bean);
        }
        return result;
    }

    /**
     * A null or blank scope matches every model. Otherwise the scope is split on commas and
     * entries are not trimmed, so "A01,A02" matches "A02" but "A01, A02" does not. A null number
     * matches only a blank scope.
     */
    private static boolean inScope(String scope, String number) {
        return scope == null || scope.trim().isEmpty() || Arrays.asList(scope.split(",")).contains(number);
    }
}
