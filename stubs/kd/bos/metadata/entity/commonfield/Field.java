/* Stand-in for the host platform's field of entity metadata: key and caption. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.AbstractElement;

public class Field extends kd.bos.metadata.entity.EntityItem<Object> {
}
