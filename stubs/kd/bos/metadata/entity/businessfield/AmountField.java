/* Stand-in for the host platform's designer field item of this kind. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.DecimalField;

public class AmountField extends DecimalField {
}
