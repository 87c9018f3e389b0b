/*
 * Parses the fields of a main entity, optionally joined with one more entity, for a query: one
 * QueryFieldBo per field (entity.field) and per field of a base-data field (entity.field.sub),
 * the entities, and per entity a tree of field nodes (base-data fields hold their sub-fields).
 */
package kd.hdtc.hrbm.business.domain.extcase.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryEntityBo;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryFieldBo;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * All parsing happens in the constructors. The getters return the internal collections without
 * copying them, so a change made by a caller shows up in later reads.
 */
public class QueryEntityParser {
    /**
     * Holds every field and sub-field of every parsed entity, in parse order.
     */
    private final List<QueryFieldBo> queryFieldBoList = new ArrayList<>();
    private final List<QueryEntityBo> queryEntityBoList = new ArrayList<>();
    /**
     * Keyed by entity number, in parse order. If the join entity has the same number as the main
     * one, its nodes replace the main entity's here. The field and entity lists keep both copies.
     */
    private final Map<String, List<TreeNode>> entityNumberAndFieldTreeNodeListMap = new LinkedHashMap<>();

    public QueryEntityParser(String mainEntityNumber) {
        parse(mainEntityNumber);
    }

    /**
     * The main entity is parsed first, so its fields come before the join entity's in every list.
     */
    public QueryEntityParser(String mainEntityNumber, String joinEntityNumber) {
        parse(mainEntityNumber);
        parse(joinEntityNumber);
    }

    private void parse(String entityNumber) {
        MainEntityType type = MetadataUtils.getMainEntityType(entityNumber);
        String entityName = type.getDisplayName().getLocaleValue();
        queryEntityBoList.add(new QueryEntityBo(entityNumber, entityName));
        List<TreeNode> nodes = new ArrayList<>();
        // Entry (collection) properties are skipped. Every property is cast to DynamicProperty, so
        // a property of another class throws ClassCastException.
        for (IDataEntityProperty p : type.getProperties().values()) {
            DynamicProperty prop = (DynamicProperty) p;
            if (prop.isCollection()) {
                continue;
            }
            // Top-level field: the parent number is the entity number and the parent name is
            // empty. For entity "e" and property "org", the full number is "e.org" and the full
            // name is just the display name.
            QueryFieldBo field = addField(entityNumber, entityName, entityNumber, "", prop, null);
            // The node's parent id is the entity number and its id is the field's full number.
            TreeNode node = new TreeNode(entityNumber, field.getFullFieldNumber(), field.getFullFieldName());
            // A base-data field is marked complex and expanded one level. Its referenced entity's
            // properties are taken from a new dynamic object of that entity.
            if (prop instanceof BasedataProp) {
                field.setComplexType(true);
                DynamicObjectType refType = BusinessDataServiceHelper.newDynamicObject(prop.getRefEntity()).getDynamicObjectType();
                for (IDataEntityProperty sub : refType.getProperties().values()) {
                    if (!((DynamicProperty) sub).isCollection()) {
                        // Sub-field of "e.org": the full number becomes "e.org.number" and the
                        // full name becomes the parent's display name, a dot, then the sub-field's
                        // display name. It records the parent's field type as the complex type it
                        // belongs to.
                        QueryFieldBo subField = addField(entityNumber, entityName, field.getFullFieldNumber(),
                                field.getFullFieldName() + ".", (DynamicProperty) sub, field.getFieldType());
                        // Sub-nodes hang under the base-data node by its id. Base-data sub-fields
                        // are not expanded further.
                        node.addChild(new TreeNode(node.getId(), subField.getFullFieldNumber(), subField.getFullFieldName()));
                    }
                }
            }
            nodes.add(node);
        }
        entityNumberAndFieldTreeNodeListMap.put(entityNumber, nodes);
    }

    /**
     * Every call appends the new field to queryFieldBoList, whether it is a top-level field or a
     * sub-field.
     */
    private QueryFieldBo addField(String entityNumber, String entityName, String parentNumber, String parentName,
            DynamicProperty prop, String belongComplexFieldType) {
        QueryFieldBo field = new QueryFieldBo();
        field.setEntityNumber(entityNumber);
        field.setEntityName(entityName);
        field.setFieldName(prop.getName());
        field.setFullFieldNumber(parentNumber + "." + prop.getName());
        field.setFullFieldName(parentName + prop.getDisplayName().getLocaleValue());
        // The type is the simple name of the property's runtime class, for example "BasedataProp".
        field.setFieldType(prop.getClass().getSimpleName());
        field.setBelongComplexFieldType(belongComplexFieldType);
        queryFieldBoList.add(field);
        return field;
    }

    public List<QueryFieldBo> getQueryFieldBoList() {
        return queryFieldBoList;
    }

    public List<QueryEntityBo> getQueryEntityBoList() {
        return queryEntityBoList;
    }

    /** The same map, with the same lists, on every call. */
    public Map<String, List<TreeNode>> getEntityNumberAndFieldTreeNodeListMap() {
        return entityNumberAndFieldTreeNodeListMap;
    }
}
