package org.ow2.petals.tools.webconsole.services.rmiinjector.model;

/**
 * The message exchange patterns the injector offers, with the text the UI shows.
 */
public enum Mep {

    /**
     * toPattern matches these texts exactly, so callers must send the same text.
     */
    IN_ONLY("InOnly"), IN_OPTIONAL_OUT("InOptionalOut"), IN_OUT("InOut"), ROBUST_IN_ONLY("RobustInOnly");

    private final String value;

    private Mep(final String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
