/*
 * The business-model tree F7 over properties (hrbm_bizmodeltreef7): the tree of clouds and apps
 * narrowed by cloud_filter/app_filter (BizObjectF7TreePlugin); a clicked app lists the properties
 * of the logic entities of its business objects that the serialized biz_obj_filter keeps. The
 * custom param isOpenAll (true) opens every tree node.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.entity.IBizObjEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class BizModelPropF7TreePlugin extends BizObjectF7TreePlugin {
    private final IBizObjEntityService bizObjEntityService = ServiceFactory.getService(IBizObjEntityService.class);

    @Override
    public TreeNode getRootNode() {
        TreeNode root = super.getRootNode();
        if (Boolean.TRUE.equals(getView().getFormShowParameter().getCustomParam("isOpenAll"))) {
            open(root);
        }
        return root;
    }

    private static void open(TreeNode node) {
        node.setIsOpened(true);
        if (node.getChildren() != null) {
            node.getChildren().forEach(BizModelPropF7TreePlugin::open);
        }
    }

    /** The business objects of the clicked app (none before a click) that biz_obj_filter keeps give the properties. */
    @Override
    protected QFilter buildCurrentFilter() {
        String bizObjFilterStr = (String) getView().getFormShowParameter().getCustomParam("biz_obj_filter");
        QFilter bizObjFilter = StringUtils.isEmpty(bizObjFilterStr) ? null : QFilter.fromSerializedString(bizObjFilterStr);
        DynamicObject[] bizObjs = bizObjEntityService.query("id", new QFilter[]{super.buildCurrentFilter(), bizObjFilter});
        List<Object> bizObjIds = Arrays.stream(bizObjs).map(DynamicObject::getPkValue).collect(Collectors.toList());
        return new QFilter("logicentity.bizobj.id", "in", bizObjIds);
    }
}
