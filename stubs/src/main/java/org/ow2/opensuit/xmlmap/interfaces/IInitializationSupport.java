/* Stand-in for the OpenSuit XML mapper (not served): collects what an initialized object finds wrong. */
package org.ow2.opensuit.xmlmap.interfaces;

public interface IInitializationSupport {

    void addValidationMessage(Object source, String field, int level, String message);
}
