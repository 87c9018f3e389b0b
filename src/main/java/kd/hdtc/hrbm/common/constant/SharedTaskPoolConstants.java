/* Constants of the shared task pool. */
package kd.hdtc.hrbm.common.constant;

import java.util.Arrays;
import java.util.List;

public interface SharedTaskPoolConstants {
    /** The shared task pool entity. */
    String SHARED_TASK_POOL_ENTITY = "hrbm_sharedtaskpool";

    /** Field types (host property class names) that a task list may filter or fast-search by. */
    List<String> FILTER_SUPPORT_PROP_LIST = Arrays.asList("TextProp", "MuliLangTextProp", "ComboProp",
            "BooleanProp", "DateTimeProp", "BasedataProp");
}
