package com.hp.systinet.platform.lifecycle.process;

import com.hp.systinet.platform.lifecycle.GovernanceProcess;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Reads stored governance processes.
 */
public interface ProcessApi {

    /**
     * @return the process of the base uuid, or null
     */
    public GovernanceProcess getProcess(Uuid baseUuid);

    /**
     * @return the process of the id, or null
     */
    public GovernanceProcess getProcess(Long id);

    /**
     * @return the process of the base uuid, with its id, or null
     */
    public GovernanceProcess getProcessInfo(Uuid baseUuid);
}
