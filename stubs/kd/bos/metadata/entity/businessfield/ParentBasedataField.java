/* Stand-in for the host platform's designer parent base-data field item. */
package kd.bos.metadata.entity.businessfield;

public class ParentBasedataField extends BasedataField {
}
