/*
 * Limits the F7 list to logic entity relation records whose bizmodel belongs to the tree node
 * cached under SELECT_NODE_ID_KEY. buildCurrentFilter turns that node's path into a logic entity
 * filter, and getLogicEntityRelIdList turns the matching logic entities into relation ids. Those
 * ids become an in condition on bizmodel. The tree is requested with a render level of 3.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import com.google.common.base.Splitter;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.LogicEntityRelService;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.IAppEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 左侧树按云、应用、业务对象过滤逻辑实体关系的插件
 */
public class BizModelAndDFSceneInfoTreePlugin extends BizModeF7TreePlugin {
    private IAppEntityService appEntityService = ServiceFactory.getService(IAppEntityService.class);
    private ILogicEntityEntityService logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);
    private LogicEntityRelService logicEntityRelService = ServiceFactory.getService(LogicEntityRelService.class);
    protected final IBizObjDomainService bizObjDomainService = ServiceFactory.getService(IBizObjDomainService.class);

    @Override
    protected TreeNode getRootNode() {
        // 传递参数
        this.getView().getFormShowParameter().setCustomParam("biz_model_render_level", "3");
        return super.getRootNode();
    }

    @Override
    protected QFilter buildCurrentFilter() {
        // Path segments are read by position: index 1 for a cloud node, 2 for an app node and 3
        // for a business object node. A business object node therefore needs at least four
        // segments.
        String nodeId = getView().getPageCache().get("SELECT_NODE_ID_KEY");
        QFilter qFilter = null;
        if (StringUtils.isEmpty(nodeId)) {
            // The condition 1 != 1 matches no row, so no logic entity is found and the final in
            // list is empty.
            qFilter = new QFilter("1", "!=", 1);
        } else {
            BizModelTypeEnum bizModelTypeEnum = getNodeTypeById(nodeId);
            if (bizModelTypeEnum == BizModelTypeEnum.BIZ_OBJ) {
                List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
                String bizObjId = nodeIdList.get(3);
                qFilter = new QFilter("bizobj.id", "=", Long.parseLong(bizObjId));
            } else if (bizModelTypeEnum == BizModelTypeEnum.APP) {
                List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
                String appId = nodeIdList.get(2);
                qFilter = new QFilter("bizobj.app.id", "=", Long.parseLong(appId));
            } else if (bizModelTypeEnum == BizModelTypeEnum.CLOUD) {
                List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
                String cloudId = nodeIdList.get(1);
                QFilter cFilter = new QFilter("cloud", "=", Long.valueOf(cloudId));
                DynamicObject[] appArray = appEntityService.query("id", new QFilter[]{cFilter});
                List<Long> appIdList = Arrays.stream(appArray).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                qFilter = new QFilter("bizobj.app.id", "in", appIdList);
            } else {
                qFilter = new QFilter("1", "!=", 1);
            }
        }

        List<Long> logicEntityRelIdList = getLogicEntityRelIdList(qFilter);
        return new QFilter("bizmodel", "in", logicEntityRelIdList);
    }

    /**
     * Runs two queries: the logic entities matching the filter supply their ids, and the relation
     * records for those ids supply the ids returned.
     */
    private List<Long> getLogicEntityRelIdList(QFilter qFilter) {
        DynamicObject[] logicEntityDynamicObjects = logicEntityEntityService.query("number", new QFilter[]{qFilter});
        List<Long> logicEntityIdList = Stream.of(logicEntityDynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());

        DynamicObject[] logicEntityRelDynamicObjects = logicEntityRelService.queryByLogicEntityIds(logicEntityIdList);
        return Stream.of(logicEntityRelDynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    private BizModelTypeEnum getNodeTypeById(String nodeId) {
        List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
        return BizModelTypeEnum.getBizModelTypeByLevel(nodeIdList.size());
    }

}
