/*
 * Chooses how a business model scene card jumps by mapping scene card config ids to strategy
 * constructors. The map is an immutable Guava map built once when the class loads. Each key is an
 * enum id string, and several ids can share one strategy class. generate reads the id from the
 * parameter's scene card config, calls the matching constructor with the same parameter, and so
 * returns a new strategy each time. Ids not in the map fall back to
 * NormalBizModelCardJumpStrategy. ImmutableMap.Builder.build throws IllegalArgumentException on a
 * repeated key, so each enum id may be put only once or the class will fail to load.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Function;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.common.enums.SceneCardConfigEnum;
import kd.hdtc.hrbm.formplugin.web.card.hrmp.AddActivityBizModelCardJumpStrategy;
import kd.hdtc.hrbm.formplugin.web.card.hrmp.ModifyActivityBizModelCardJumpStrategy;
import kd.hdtc.hrbm.formplugin.web.card.sihc.CadreFileBizModelCardJumpStrategy;

/**
 * @Description 业务模型卡片跳转策略工厂类
 */
public class BizModelCardJumpStrategyFactory {

    private static final Log LOG = LogFactory.getLog(BizModelCardJumpStrategyFactory.class);
    /**
     * 跳转策略类实例维护
     * key: 场景卡片配置的id
     * value: 跳转策略实例的创建方法
     */
    private static final Map<String, Function<BizModelCardParamBean, IBizModelCardJumpStrategy>> SERVICE_MAP =
        ImmutableMap.<String, Function<BizModelCardParamBean, IBizModelCardJumpStrategy>>builder()
            .put(SceneCardConfigEnum.HR_ADD_SALARY_FILE_ATT.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_PERSON.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_PERSON_ENTRY.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_PART_ENTRY.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_REG_ENTRY.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_DISPAT_ENTRY.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_DISPBACK_ENTRY.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_QUIT_ENTRY.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_HCF.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_PERSON_ENTRY_EXT.getStrId(), QuestBizModelCardJumpStrategy::new)

            .put(SceneCardConfigEnum.HR_ADD_MGPERSON_FILE.getStrId(), PersonFileBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_PSPERSON_FILE.getStrId(), PersonFileBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_BATCHMENU_FILE.getStrId(), PersonFileBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_EMPLOY_PERSON.getStrId(), EmployBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.SIHC_ADD_MGCADRE_FILE.getStrId(), CadreFileBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_PERSON_BILL.getStrId(), PersonBillAddCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_IMPORT_EXT_BILL.getStrId(), PersonBillImportCardJumpStrategy::new)

            // --------------------考勤规则--------------------

            .put(SceneCardConfigEnum.WTC_RULE.getStrId(), WTCRuleBizModelCardJumpStrategy::new)

            // ---------------------活动规则-----------------------

            //新增活动对象规则
            .put(SceneCardConfigEnum.HRMP_ADD_ACTIVITY_OBJ_RULE.getStrId(),
                AddActivityBizModelCardJumpStrategy::new)

            //编辑活动对象规则
            .put(SceneCardConfigEnum.HRMP_MODIFY_ACTIVITY_OBJ_RULE.getStrId(),
                ModifyActivityBizModelCardJumpStrategy::new)

            //新增活动规则
            .put(SceneCardConfigEnum.HRMP_ADD_ACTIVITY_RULE.getStrId(),
                ModifyActivityBizModelCardJumpStrategy::new)

            //编辑活动规则
            .put(SceneCardConfigEnum.HRMP_MODIFY_ACTIVITY_RULE.getStrId(),
                ModifyActivityBizModelCardJumpStrategy::new)

            //配置中心-同步配置项

            .put(SceneCardConfigEnum.HRCC_SYN_CONFIGITEM_RULE.getStrId(), ExtInfoSynConfigCenterBizModelCardJumpStrategy::new)

            .put(SceneCardConfigEnum.COMM_ADD_ENTRY_RULE.getStrId(),BizModelCommEntryCardJumpStrategy::new)

            .build();

    /**
     * 根据卡片配置生成跳转策略类
     *
     * @param param 参数封装实体
     * @return {@link IBizModelCardJumpStrategy}
     */
    public static IBizModelCardJumpStrategy generate(BizModelCardParamBean param) {

        // The card config must not be null here, and its id is read as a string and compared with
        // the getStrId values used as keys.
        if (SERVICE_MAP.containsKey(param.getSceneCardConfig().getString("id"))) {
            // For example, the HR_ADD_PERSON id finds QuestBizModelCardJumpStrategy::new, so this
            // line runs new QuestBizModelCardJumpStrategy(param).
            return SERVICE_MAP.get(param.getSceneCardConfig().getString("id")).apply(param);
        }
        // Every scene card without its own entry, including a null or unknown id, gets the normal
        // strategy.
        return new NormalBizModelCardJumpStrategy(param);
    }

}
