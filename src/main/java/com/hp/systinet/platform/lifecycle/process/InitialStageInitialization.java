package com.hp.systinet.platform.lifecycle.process;

import com.hp.systinet.platform.lifecycle.GovernanceProcess;

/**
 * Sets up the initial stage of a process.
 */
public interface InitialStageInitialization {

    /**
     * Keeps the initial stage the process names; where it names none, or a stage it does not have,
     * its first stage becomes the initial one.
     */
    public void init(GovernanceProcess process);
}
