/*
 * Keeps the normal jump behaviour for the new-hire scene, but isValidate always returns true, so
 * the inherited validation check always passes.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import kd.bos.form.IFormView;

/**
 * @Description 新增录用人员场景的跳转策略实现类
 */
public class EmployBizModelCardJumpStrategy extends NormalBizModelCardJumpStrategy {
    public EmployBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    @Override
    protected boolean isValidate(IFormView view) {
        // 不做校验
        return true;
    }

}
