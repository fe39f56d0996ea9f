/* Stand-in for the OpenSuit XML mapper (not served): an object checked once the whole file is mapped. */
package org.ow2.opensuit.xmlmap.interfaces;

public interface IInitializable {

    void initialize(IInitializationSupport initSupport, Object additionalSupport);
}
