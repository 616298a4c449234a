/*
 * Extends the common history record with one approval's data. It holds when the approval began,
 * the stage it approved, its promotion and root artifact, its outcome, when it became valid and
 * who cancelled it. GovernanceApiImpl.migrateLFCStatus reads status, validFrom and approvedState
 * from it.
 */
package com.hp.systinet.platform.lifecycle.history;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;

import java.util.Date;

/**
 * History of one approval of an artifact's promotion to a stage.
 */
public class ApprovalHistoryRecord extends GovernanceHistoryRecord {

    /**
     * migrateLFCStatus only considers APPROVED; every other status is ignored there.
     */
    public enum ApprovalStatus {
        UNKNOWN, APPROVED, CANCELLED, REJECTED
    }

    private Uuid rootArtifactUuid;

    private Date approvalStarted;

    /**
     * The category migrateLFCStatus copies into the governance record's state.
     */
    private Category approvedState;

    private Uuid promotionUuid;

    /**
     * Null until set, and a null status never counts as approved.
     */
    private ApprovalStatus status;

    /**
     * Decides which approval is newest; an undated record loses to a dated one picked before it,
     * but any later approved record replaces it.
     */
    private Date validFrom;

    private String cancelledBy;

    public Uuid getRootArtifactUuid() {
        return rootArtifactUuid;
    }

    public void setRootArtifactUuid(Uuid rootArtifactUuid) {
        this.rootArtifactUuid = rootArtifactUuid;
    }

    public Date getApprovalStarted() {
        return approvalStarted;
    }

    public void setApprovalStarted(Date approvalStarted) {
        this.approvalStarted = approvalStarted;
    }

    public Category getApprovedState() {
        return approvedState;
    }

    public void setApprovedState(Category approvedState) {
        this.approvedState = approvedState;
    }

    public Uuid getPromotionUuid() {
        return promotionUuid;
    }

    public void setPromotionUuid(Uuid promotionUuid) {
        this.promotionUuid = promotionUuid;
    }

    public ApprovalStatus getStatus() {
        return status;
    }

    public void setStatus(ApprovalStatus status) {
        this.status = status;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public String getCancelledBy() {
        return cancelledBy;
    }

    public void setCancelledBy(String cancelledBy) {
        this.cancelledBy = cancelledBy;
    }
}
