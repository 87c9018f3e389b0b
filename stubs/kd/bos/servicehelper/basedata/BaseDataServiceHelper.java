/*
 * Stand-in for the host platform's base-data helper: the control-strategy view schema of an
 * entity, from its metadata ("ctrlStrategySchema"); empty when the entity has none.
 */
package kd.bos.servicehelper.basedata;

import com.alibaba.fastjson.JSONObject;

import host.Meta;

public class BaseDataServiceHelper {
    public static String getCtrlStgyViewSchema(String entityNumber) {
        JSONObject json = Meta.form(entityNumber);
        String schema = json == null ? null : json.getString("ctrlStrategySchema");
        return schema == null ? "" : schema;
    }
}
