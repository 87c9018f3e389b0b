/*
 * Limits on the fields that the list/search configuration may place in a list: only fields of the
 * types below can be common ("normal") filters of a list.
 */
package kd.hdtc.hrbm.formplugin.web.commonconfig.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ListExtFieldLimit {

    private static final Set<String> NORMAL_FILTER_FIELD_TYPES = new HashSet<>(Arrays.asList("ComboField",
            "MulComboField", "BillStatusField", "CheckBoxField", "BasedataField", "MulBasedataField", "AssistantField",
            "OrgField", "UserField", "DateField", "DateTimeField"));

    private ListExtFieldLimit() {
    }

    /** Whether a field of that type may be a common filter of a list; false for no type. */
    public static boolean supportNormalfilter(String fieldType) {
        return fieldType != null && NORMAL_FILTER_FIELD_TYPES.contains(fieldType);
    }
}
