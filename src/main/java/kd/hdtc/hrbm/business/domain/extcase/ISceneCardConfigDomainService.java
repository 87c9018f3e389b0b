/* Scene cards: which cards a business model shows, and the functions a card recommends. */
package kd.hdtc.hrbm.business.domain.extcase;

import java.util.List;

import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigBean;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigRelFunctionBean;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

public interface ISceneCardConfigDomainService {
    /**
     * The enabled cards of one card group (classModel) for the model of that kind and id, in their
     * order: a card names the model kind it serves and, optionally, the model numbers it is
     * limited to. The list is mutable.
     */
    List<SceneCardConfigBean> getMatchedSceneCardConfigList(long bizModelId, BizModelTypeEnum type, String classModel);

    /** The functions of the card that apply to the model (a function may be limited to model numbers). */
    List<SceneCardConfigRelFunctionBean> getSceneCardConfigRelFunctionList(Long sceneCardConfigId, BizModelDataBean bizModelDataBean);
}
