/*
 * Replacement for a sibling product's metadata generation: writes the list settings of each field
 * into the entity's metadata in the registry (host.Meta), as list form design elements: a list
 * column (ListColumnAp), a common filter (CommonFilterColumnAp) and a scheme filter
 * (FilterColumnAp). A flag that is off removes the element. Normal metadata is written to
 * "items", an extension to "extItems". Unknown entities and fields fail with a message.
 */
package kd.hdtc.hrdbs.business.application.service.metadata.impl;

import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Meta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldListParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

public class DynamicMetadataApplicationServiceImpl implements IDynamicMetadataApplicationService {

    @Override
    public MetadataGenResult generate(MetadataGenParam param) {
        MetadataGenResult result = new MetadataGenResult();
        BaseParam base = param.getBaseParam();
        String number = base == null ? null : base.getMetadataNumber();
        JSONObject old = number == null ? null : Meta.form(number);
        if (old == null) {
            result.addMsg("元数据" + number + "不存在");
            return result;
        }
        Map<String, IDataEntityProperty> fields = Meta.entityType(Meta.entityOf(number)).getAllFields();
        JSONObject json = old.clone();
        String key = base.getType() == MetadataGenTypeEnum.EXTEND_METADATA ? "extItems" : "items";
        JSONArray items = json.getJSONArray(key) == null ? new JSONArray() : (JSONArray) json.getJSONArray(key).clone();
        if (param.getFieldParamList() != null) {
            for (FieldParam field : param.getFieldParamList()) {
                if (!fields.containsKey(field.getNumber())) {
                    result.addMsg(number + "中不存在字段" + field.getNumber());
                    continue;
                }
                FieldListParam list = field.getFieldListParam();
                String column = list.getFieldListNumber() == null ? field.getNumber() : list.getFieldListNumber();
                String name = list.getFieldListName() == null ? field.getName() : list.getFieldListName();
                put(items, "ListColumnAp", "listFieldId", column, list.isVisible(), name);
                put(items, "CommonFilterColumnAp", "fieldName", field.getNumber(), list.isNormalQueryFilter(), name);
                put(items, "FilterColumnAp", "fieldName", field.getNumber(), list.isSchemeFilter(), name);
            }
        }
        if (result.isSuccess()) {
            json.put(key, items);
            Meta.register(number, json);
            host.Host.log(null, "list metadata " + number + " (" + key + "): " + host.Meta.listSettings(json));
        }
        return result;
    }

    private static void put(JSONArray items, String type, String idKey, String id, boolean on, String name) {
        items.removeIf(o -> o instanceof Map && type.equals(((Map<?, ?>) o).get("type")) && id.equals(((Map<?, ?>) o).get(idKey)));
        if (on) {
            JSONObject item = new JSONObject(true);
            item.put("type", type);
            item.put(idKey, id);
            item.put("name", name);
            if ("ListColumnAp".equals(type)) {
                item.put("visible", "default");
            }
            items.add(item);
        }
    }
}
