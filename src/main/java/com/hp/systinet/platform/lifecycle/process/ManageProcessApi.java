package com.hp.systinet.platform.lifecycle.process;

import com.hp.systinet.platform.lifecycle.GovernanceProcess;

/**
 * Stores governance processes.
 */
public interface ManageProcessApi {

    /**
     * Saves a new process or updates the stored one, going by its id.
     */
    public void saveOrUpdateProcess(GovernanceProcess process);

    /**
     * Copies the process onto the stored one of the same id.
     */
    public void mergeProcess(GovernanceProcess process);
}
