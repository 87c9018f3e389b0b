/* Constants of the logic-entity edit page and its property grid. */
package kd.hdtc.hrbm.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;

public interface LogicEntityConstants {
    /** Field types whose extension attribute (fieldextattrname) must be filled before a save. */
    List<String> MUST_INPUT_LIST = Collections.unmodifiableList(Arrays.asList(
        FieldTypeEnum.BASEDATAFIELD.getType(), FieldTypeEnum.HISBASEDATAFIELD.getType(),
        FieldTypeEnum.BASEDATAPROPFIELD.getType(), FieldTypeEnum.AMOUNTFIELD.getType(),
        FieldTypeEnum.COMBOFIELD.getType(), FieldTypeEnum.BILLSTATUSFIELD.getType(),
        FieldTypeEnum.ASSISTANTFIELD.getType(), FieldTypeEnum.HRPERSONFIELD.getType()));
}
