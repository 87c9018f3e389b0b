/* Constants of the property rows (entryentity) of a logic entity. */
package kd.hdtc.hrbm.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public interface PropConstants {
    /** Every editable cell of a property row: locked on rows of another ISV and template rows. */
    Set<String> FIELD_SET = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
        "ename", "fieldtype", "epropkey", "must", "ebizrule", "fieldextattrname", "proplabelmul", "edescription")));

    /** The cells that a published (customised or synchronised) property row may no longer change. */
    Set<String> DEPT_FIELD_SET = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
        "fieldtype", "epropkey", "fieldextattrname")));
}
