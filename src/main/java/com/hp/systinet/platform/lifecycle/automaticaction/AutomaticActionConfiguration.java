package com.hp.systinet.platform.lifecycle.automaticaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of an automatic action: when it runs and its named parameters, which the
 * configuration views of each kind of action read.
 */
public class AutomaticActionConfiguration {

    private AutomaticActionEvent applyWhen;

    private Map<String, String> parameters = new HashMap<String, String>();

    public AutomaticActionEvent getApplyWhen() {
        return applyWhen;
    }

    public void setApplyWhen(AutomaticActionEvent applyWhen) {
        this.applyWhen = applyWhen;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * Events are compared by identity, which is exact for enum constants, and two null events
     * count as equal.
     */
    public boolean equals(Object other) {
        return other instanceof AutomaticActionConfiguration && applyWhen == ((AutomaticActionConfiguration) other).applyWhen
                && parameters.equals(((AutomaticActionConfiguration) other).parameters);
    }

    /**
     * Leaves out applyWhen but stays consistent with equals, since equal objects have equal maps;
     * setParameters must not be given null.
     */
    public int hashCode() {
        return parameters.hashCode();
    }
}
