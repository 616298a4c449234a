/*
 * Plain bean, with a getter and setter per field, for one artifact's place in a governance
 * process. It holds the current stage category, whether a promotion is running and since when, the
 * promotion's uuid, and the process by its id.
 */
package com.hp.systinet.platform.lifecycle;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;

import java.util.Date;

/**
 * Lifecycle state of one artifact in its governance process.
 */
public class GovernanceRecord {

    private Long id;

    /**
     * GovernanceApiImpl looks a record up by this property and returns the first match.
     */
    private Uuid artifactUuid;

    private Uuid rootArtifactUuid;

    /**
     * Exposed through getInTransition rather than an "is" getter; JavaBeans accepts the get prefix
     * for booleans as well.
     */
    private boolean inTransition;

    private Date promotionStarted;

    /**
     * GovernanceApiImpl.migrateLFCStatus overwrites this with the approved state of the newest
     * approved approval history record.
     */
    private Category state;

    private Uuid promotionUuid;

    /**
     * The process is held by its id, not as a GovernanceProcess reference, so loading a record
     * does not load its process.
     */
    private Long processId;

    /**
     * Ordinal of the ResultCode of the last validation.
     */
    private Integer lastValidationStatus;

    /**
     * Null until a value is set.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Uuid getArtifactUuid() {
        return artifactUuid;
    }

    public void setArtifactUuid(Uuid artifactUuid) {
        this.artifactUuid = artifactUuid;
    }

    public Uuid getRootArtifactUuid() {
        return rootArtifactUuid;
    }

    public void setRootArtifactUuid(Uuid rootArtifactUuid) {
        this.rootArtifactUuid = rootArtifactUuid;
    }

    public boolean getInTransition() {
        return inTransition;
    }

    public void setInTransition(boolean inTransition) {
        this.inTransition = inTransition;
    }

    public Date getPromotionStarted() {
        return promotionStarted;
    }

    public void setPromotionStarted(Date promotionStarted) {
        this.promotionStarted = promotionStarted;
    }

    public Category getState() {
        return state;
    }

    public void setState(Category state) {
        this.state = state;
    }

    public Uuid getPromotionUuid() {
        return promotionUuid;
    }

    public void setPromotionUuid(Uuid promotionUuid) {
        this.promotionUuid = promotionUuid;
    }

    public Long getProcessId() {
        return processId;
    }

    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    public Integer getLastValidationStatus() {
        return lastValidationStatus;
    }

    public void setLastValidationStatus(Integer lastValidationStatus) {
        this.lastValidationStatus = lastValidationStatus;
    }
}
