/*
 * Stand-in for the OpenSuit XML mapper (not served): an array field filled from the elements that
 * map to its component type (direct children only, or any descendant), at least minOccurs of them.
 */
package org.ow2.opensuit.xmlmap.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlChildren {
    boolean direct();

    int minOccurs();
}
