/*
 * The business-model tree: cloud -> app -> business object (-> logic entity), node ids are dot
 * paths from the root ("root.cloudId.appId.bizObjId"), each node's parentid is its parent's path.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public interface IBizObjDomainService {

    /** The tree down to business objects, with logic entities below them when withLogicEntity; a null filter keeps all rows of its level. */
    TreeNode getLeftF7TreeNode(boolean withLogicEntity, QFilter cloudFilter, QFilter appFilter, QFilter bizObjFilter, QFilter logicEntityFilter);

    /** The tree of clouds and their apps. */
    TreeNode getLeftF7TreeNode(QFilter cloudFilter, QFilter appFilter);

    /** The nodes under root whose text contains the text, in tree order (a mutable list). */
    List<TreeNode> getSearchTreeResult(TreeNode root, String text);

    List<DynamicObject> getBizObjInfoByCloudId(Long cloudId);

    List<DynamicObject> getBizObjInfoByAppId(Long appId);
}
