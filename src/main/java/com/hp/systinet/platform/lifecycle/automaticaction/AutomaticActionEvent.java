package com.hp.systinet.platform.lifecycle.automaticaction;

/**
 * When an automatic action runs.
 */
public enum AutomaticActionEvent {
    /**
     * AutomaticActionConfiguration.equals compares these with ==, which is exact for enum
     * constants.
     */
    ENTERING_STAGE, LEAVING_STAGE
}
