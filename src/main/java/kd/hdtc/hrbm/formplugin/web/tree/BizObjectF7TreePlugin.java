/*
 * Supplies the tree and list filter for the business object F7. The root comes from
 * getLeftF7TreeNode, optionally narrowed by serialized QFilters passed as the cloud_filter and
 * app_filter custom parameters. An empty parameter means no filter for that level. Only an app
 * node lists rows, matching app.id to the third segment of the path.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import com.google.common.base.Splitter;

import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 业务对象左侧树形插件，支持从云和应用进行默认过滤
 */
public class BizObjectF7TreePlugin extends BizModeF7TreePlugin {

    @Override
    public TreeNode getRootNode() {
        String cloudFilterStr = (String) this.getView().getFormShowParameter().getCustomParam("cloud_filter");
        String appFilterStr = (String) this.getView().getFormShowParameter().getCustomParam("app_filter");
        QFilter cloudFilter = StringUtils.isEmpty(cloudFilterStr) ? null : QFilter.fromSerializedString(cloudFilterStr);
        QFilter appFilter = StringUtils.isEmpty(appFilterStr) ? null : QFilter.fromSerializedString(appFilterStr);
        return bizObjDomainService.getLeftF7TreeNode(cloudFilter, appFilter);
    }

    @Override
    protected QFilter buildCurrentFilter() {
        String nodeId = getView().getPageCache().get("SELECT_NODE_ID_KEY");
        // Any other selection, including none, gives the condition 1 != 1, which no row meets.
        if (StringUtils.isEmpty(nodeId)) {
            return new QFilter("1", "!=", 1);
        }
        BizModelTypeEnum bizModelTypeEnum = getNodeTypeById(nodeId);
        if (bizModelTypeEnum == BizModelTypeEnum.APP) {
            List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
            String appId = nodeIdList.get(2);
            return new QFilter("app.id", "=", Long.parseLong(appId));
        } else {
            return new QFilter("1", "!=", 1);
        }
    }

    private BizModelTypeEnum getNodeTypeById(String nodeId) {
        List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
        return BizModelTypeEnum.getBizModelTypeByLevel(nodeIdList.size());
    }
}
