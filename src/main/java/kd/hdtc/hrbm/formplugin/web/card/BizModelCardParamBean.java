/* What a scene-card jump strategy works from: the tree node, the card, the model and the extension case. */
package kd.hdtc.hrbm.formplugin.web.card;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;

public class BizModelCardParamBean {
    /**
     * The tree node the card was clicked on; NormalBizModelCardJumpStrategy sends it as the
     * "bizobj" parameter through String.valueOf, so a null id arrives as the text "null".
     */
    private Long currentNodeId;
    /**
     * Must be set before either jump step runs, because both read its "id" with getString and do
     * not check for null.
     */
    private DynamicObject sceneCardConfig;
    private Long logicEntityId;
    /**
     * May be null, or may hold no model; in that case isValidate shows an error and stops the
     * close callback before any tab page opens.
     */
    private BizModelDataBean bizModelDataBean;
    /**
     * A null case stops the close callback with an error; otherwise its id is passed on as
     * logicentity_extCaseKey.
     */
    private DynamicObject extCase;

    public Long getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Long currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    public DynamicObject getSceneCardConfig() {
        return sceneCardConfig;
    }

    public void setSceneCardConfig(DynamicObject sceneCardConfig) {
        this.sceneCardConfig = sceneCardConfig;
    }

    public Long getLogicEntityId() {
        return logicEntityId;
    }

    public void setLogicEntityId(Long logicEntityId) {
        this.logicEntityId = logicEntityId;
    }

    public BizModelDataBean getBizModelDataBean() {
        return bizModelDataBean;
    }

    public void setBizModelDataBean(BizModelDataBean bizModelDataBean) {
        this.bizModelDataBean = bizModelDataBean;
    }

    public DynamicObject getExtCase() {
        return extCase;
    }

    public void setExtCase(DynamicObject extCase) {
        this.extCase = extCase;
    }
}
