/* Cadre-file card: the usual logic-entity choice, then the cadre functions of the tab page. */
package kd.hdtc.hrbm.formplugin.web.card.sihc;

import kd.hdtc.hrbm.formplugin.web.card.BizModelCardParamBean;
import kd.hdtc.hrbm.formplugin.web.card.NormalBizModelCardJumpStrategy;

public class CadreFileBizModelCardJumpStrategy extends NormalBizModelCardJumpStrategy {
    public CadreFileBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }
}
