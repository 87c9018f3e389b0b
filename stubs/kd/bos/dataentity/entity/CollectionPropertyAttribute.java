/* Stand-in for the host platform's ORM annotation of a collection property: its item type. */
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface CollectionPropertyAttribute {
    Class<?> collectionItemPropertyType() default Object.class;
}
