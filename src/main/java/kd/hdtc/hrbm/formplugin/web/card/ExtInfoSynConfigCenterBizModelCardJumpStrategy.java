/* Configuration-centre sync card: the usual logic-entity choice, then the sync functions of the tab page. */
package kd.hdtc.hrbm.formplugin.web.card;

public class ExtInfoSynConfigCenterBizModelCardJumpStrategy extends NormalBizModelCardJumpStrategy {
    public ExtInfoSynConfigCenterBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }
}
