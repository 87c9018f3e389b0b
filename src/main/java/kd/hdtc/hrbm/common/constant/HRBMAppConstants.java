/* Application-wide constants of the business-model designer. */
package kd.hdtc.hrbm.common.constant;

public interface HRBMAppConstants {
    /** The lowest index (eindex) handed to a property added by hand. */
    int THREE_HUNDRED = 300;

    /** The highest property index (eindex) a logic entity may use. */
    int PROP_MAX_INDEX = 2000;

    /** The model types (bos_entityobject.modeltype) of bills and base data. */
    java.util.List<String> BASEDATA_TYPE_LIST = java.util.Arrays.asList("BillFormModel", "BaseFormModel");
}
