/*
 * Builds the filter for the model F7 list from the tree node cached under SELECT_NODE_ID_KEY,
 * matching through the business object or app of the hrbm_logicentity reference. The node type
 * comes from the segment count of the dot-separated path, and that type decides which segment is
 * read. The tree is requested with a render level of 3 before the parent builds the root.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import com.google.common.base.Splitter;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.entity.IAppEntityService;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 模型类F7左侧树过滤插件
 */
public class BizModelF7TreeDFPlugin extends BizModeF7TreePlugin {
    IAppEntityService appEntityService = ServiceFactory.getService(IAppEntityService.class);

    @Override
    protected TreeNode getRootNode() {
        // 传递参数
        this.getView().getFormShowParameter().setCustomParam("biz_model_render_level", "3");
        return super.getRootNode();
    }

    @Override
    protected QFilter buildCurrentFilter() {
        // No selected node, or a node type other than business object, app or cloud, yields the
        // condition 1 != 1. The list then stays empty until a supported node is chosen.
        String nodeId = getView().getPageCache().get("SELECT_NODE_ID_KEY");
        if (StringUtils.isEmpty(nodeId)) {
            return new QFilter("1", "!=", 1);
        }
        BizModelTypeEnum bizModelTypeEnum = getNodeTypeById(nodeId);
        if (bizModelTypeEnum == BizModelTypeEnum.BIZ_OBJ) {
            List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
            String bizObjId = nodeIdList.get(3);
            return new QFilter("hrbm_logicentity.bizobj.id", "=", Long.parseLong(bizObjId));
        } else if (bizModelTypeEnum == BizModelTypeEnum.APP) {
            List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
            String appId = nodeIdList.get(2);
            return new QFilter("hrbm_logicentity.bizobj.app.id", "=", Long.parseLong(appId));
        } else if (bizModelTypeEnum == BizModelTypeEnum.CLOUD) {
            List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
            String cloudId = nodeIdList.get(1);
            QFilter cFilter = new QFilter("cloud", "=", Long.valueOf(cloudId));
            DynamicObject[] appArray = appEntityService.query("id", new QFilter[]{cFilter});
            List<Long> appIdList = Arrays.stream(appArray).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            return new QFilter("hrbm_logicentity.bizobj.app.id", "in", appIdList);
        } else {
            return new QFilter("1", "!=", 1);
        }
    }

    private BizModelTypeEnum getNodeTypeById(String nodeId) {
        List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
        return BizModelTypeEnum.getBizModelTypeByLevel(nodeIdList.size());
    }

}
