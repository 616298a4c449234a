/*
 * Abstract base of history records, giving each one an id, a base uuid and an artifact uuid.
 * GovernanceApiImpl finds a single record by base uuid, and an artifact's records in ascending id
 * order.
 */
package com.hp.systinet.platform.lifecycle.history;

import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * A finished event in the lifecycle of an artifact.
 */
public abstract class GovernanceHistoryRecord {

    /**
     * getHistoryData sorts by this, so list order follows id order.
     */
    private Long id;

    private Uuid baseUuid;

    private Uuid artifactUuid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Uuid getBaseUuid() {
        return baseUuid;
    }

    public void setBaseUuid(Uuid baseUuid) {
        this.baseUuid = baseUuid;
    }

    public Uuid getArtifactUuid() {
        return artifactUuid;
    }

    public void setArtifactUuid(Uuid artifactUuid) {
        this.artifactUuid = artifactUuid;
    }
}
