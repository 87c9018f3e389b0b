/* Editor controls of the batch-modify dialog: one per field type, keyed by the type's lowercased name. */
package kd.hdtc.hrbm.common.constant.datafix;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DFBatchModifyConstants {
    public static final List<String> MIDDLE_BATCH_MODIFY_FIELD_LIST = Collections.unmodifiableList(Arrays.asList(
        "bigintfield", "integerfield", "amountfield", "decimalfield", "largetextfield", "telephonefield",
        "emailfield", "datefield", "mulilangtextfield", "timefield", "checkboxfield", "mulcombofield",
        "combofield", "textareafield", "textfield", "datetimefield", "basedatafield", "mulbasedatafield",
        "admindivisionfield"));

    /** The editors whose value is checked against the field's maximum length. */
    public static final List<String> TEXT_FIELD_LIST = Collections.unmodifiableList(Arrays.asList(
        "textfield", "textareafield", "largetextfield", "mulilangtextfield"));

    private DFBatchModifyConstants() {
    }
}
