/* Person-file view cards: the usual logic-entity choice, then the file-view functions of the tab page. */
package kd.hdtc.hrbm.formplugin.web.card;

public class PersonFileBizModelCardJumpStrategy extends NormalBizModelCardJumpStrategy {
    public PersonFileBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }
}
