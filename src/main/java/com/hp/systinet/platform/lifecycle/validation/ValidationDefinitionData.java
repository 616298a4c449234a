/*
 * Stage data that holds only the uuid of the technical policy to validate against, not the policy
 * itself; import stores that uuid even when the repository lacks the policy.
 */
package com.hp.systinet.platform.lifecycle.validation;

import com.hp.systinet.platform.lifecycle.process.StateDefinitionData;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Stage data that validates artifacts against a technical policy.
 */
public class ValidationDefinitionData extends StateDefinitionData {

    private Uuid technicalPolicyUuid;

    public Uuid getTechnicalPolicyUuid() {
        return technicalPolicyUuid;
    }

    public void setTechnicalPolicyUuid(Uuid technicalPolicyUuid) {
        this.technicalPolicyUuid = technicalPolicyUuid;
    }
}
