/* Stand-in for the host platform's designer entity item (entity, entry or field): id, key, name. */
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractElement;

public abstract class EntityItem<T> extends AbstractElement {
}
