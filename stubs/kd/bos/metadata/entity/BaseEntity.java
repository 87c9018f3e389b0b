/* Stand-in for the host platform's designer main entity item. */
package kd.bos.metadata.entity;

public class BaseEntity extends EntityItem<Object> {
}
