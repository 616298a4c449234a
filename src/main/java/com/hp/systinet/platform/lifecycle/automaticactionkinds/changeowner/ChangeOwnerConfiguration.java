/*
 * Reads the change-owner action's single flag from its configuration, parsing it again on each
 * call.
 */
package com.hp.systinet.platform.lifecycle.automaticactionkinds.changeowner;

import com.hp.systinet.platform.lifecycle.automaticaction.AutomaticActionConfiguration;

/**
 * View of a change-owner action's parameters.
 */
public class ChangeOwnerConfiguration {

    public static final String INCLUDE_SUBARTIFACTS = "includeSubartifacts";

    private final AutomaticActionConfiguration configuration;

    public ChangeOwnerConfiguration(AutomaticActionConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * True only when the parameter is "true" in any case; a missing parameter reads as false.
     */
    public boolean isIncludeSubartifacts() {
        return Boolean.parseBoolean(configuration.getParameters().get(INCLUDE_SUBARTIFACTS));
    }
}
