/* Stand-in for the host platform's designer entry entity item. */
package kd.bos.metadata.entity;

public class EntryEntity extends EntityItem<Object> {
}
