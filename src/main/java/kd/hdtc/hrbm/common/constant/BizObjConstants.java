/* Entity numbers of the business-model tree and of publishing, and the business-object types that are business models. */
package kd.hdtc.hrbm.common.constant;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

public interface BizObjConstants {
    String CLOUD_ENTITY = "hrbm_cloud";
    String APP_ENTITY = "hrbm_app";
    String BIZ_OBJ_ENTITY = "hrbm_bizobj";
    String LOGIC_ENTITY = "hrbm_logicentity";
    String BIZ_MODEL_RECORD_ENTITY = "hrbm_bizmodelrecord";
    String BIZ_MODEL_PUBLISH_ENTITY = "hrbm_bizmodelpublish";
    String EXT_CASE_MANAGE_ENTITY = "hrbm_extcasemanage";
    String CONFIG_REL_MAPPING_ENTITY = "hrbm_configrelmapping";

    /** Business-object types: base data and bill. */
    String BIZ_OBJ_TYPE_BASEDATA = "basedata";
    String BIZ_OBJ_TYPE_BILL = "bill";

    /** The business-object types whose objects carry business models. */
    Set<String> BIZ_MODEL_TYPE_SET = ImmutableSet.of(BIZ_OBJ_TYPE_BASEDATA, BIZ_OBJ_TYPE_BILL);
}
