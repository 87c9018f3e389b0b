/* Stand-in for the host platform's designer base-data property field item. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataPropField extends Field {
}
