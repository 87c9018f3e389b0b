/*
 * Stand-in for the host platform's form metadata: the entity id and the design elements, built from
 * items such as {"type": "ListColumnAp", "listFieldId": "f", "name": "F", "visible": "..."} or
 * {"type": "CommonFilterColumnAp" | "FilterColumnAp" | "SchemeComboFilterColumnAp", "fieldName": "f"};
 * {"type": "FlexPanelAp", "key": "k", "items": [...]} holds its children, any other type with a key is a control.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.filter.CommonFilterColumnAp;
import kd.bos.metadata.filter.FilterColumnAp;
import kd.bos.metadata.filter.SchemeComboFilterColumnAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.list.ListColumnAp;

public class FormMetadata extends AbstractMetadata {
    private final String entityId;
    private final List<ControlAp> items = new ArrayList<>();

    /** A form of that entity with no design elements yet. */
    public FormMetadata(String entityId) {
        this(entityId, null);
    }

    public FormMetadata(String entityId, JSONArray items) {
        this.entityId = entityId;
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String type = item.getString("type");
            if ("ListColumnAp".equals(type)) {
                this.items.add(new ListColumnAp(item.getString("listFieldId"), item.getString("name"), item.getString("visible")));
            } else if ("CommonFilterColumnAp".equals(type)) {
                this.items.add(new CommonFilterColumnAp(item.getString("fieldName")));
            } else if ("SchemeComboFilterColumnAp".equals(type)) {
                this.items.add(new SchemeComboFilterColumnAp(item.getString("fieldName")));
            } else if ("FilterColumnAp".equals(type)) {
                this.items.add(new FilterColumnAp(item.getString("fieldName")));
            } else if (item.getString("key") != null) {
                ControlAp<?> ap = "FlexPanelAp".equals(type) ? new FlexPanelAp() : new ControlAp<>();
                ap.setKey(item.getString("key"));
                ap.setCustomeStyles(item.getString("customeStyles"));
                if (ap instanceof FlexPanelAp) {
                    ((FlexPanelAp) ap).getItems().addAll(new FormMetadata(null, item.getJSONArray("items")).getItems());
                }
                this.items.add(ap);
            }
        }
    }

    public String getEntityId() {
        return entityId;
    }

    private String modelType;
    private String bizappId;
    private String isv;

    /** The model type, app and developer of the form (its metadata's "modelType", "app", "isv"). */
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /** The design elements (typed as the caller holds them). */
    @SuppressWarnings("unchecked")
    public <T extends ControlAp> List<T> getItems() {
        return (List<T>) (List) items;
    }
}
