/*
 * Cards that add information to the person model: first a question dialog (salary-file model type,
 * sub-info-set query, or the information type) whose answers lead to a new sub logic entity.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import kd.hdtc.hrbm.common.enums.SceneCardConfigEnum;

public class QuestBizModelCardJumpStrategy extends NormalBizModelCardJumpStrategy {
    private static final String RETURN_ACTION_ID = "addsonlogicentity_card";

    public QuestBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    @Override
    protected String getJumpFormId() {
        String cardId = getParamBean().getSceneCardConfig().getString("id");
        if (SceneCardConfigEnum.HR_ADD_SALARY_FILE_ATT.getStrId().equals(cardId)) {
            return "hrbm_fileattachquest";
        }
        if (SceneCardConfigEnum.HR_ADD_HCF.getStrId().equals(cardId)) {
            return "hrbm_hcfquest";
        }
        return "hrbm_schedulequest";
    }

    @Override
    public String getReturnActionId() {
        return RETURN_ACTION_ID;
    }
}
