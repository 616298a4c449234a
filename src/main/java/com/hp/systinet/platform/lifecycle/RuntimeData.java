/*
 * Abstract base for the data kept while a promotion runs. Each entry holds its own base uuid for
 * lookup, the governance record it belongs to, the stage category and the promotion uuid.
 */
package com.hp.systinet.platform.lifecycle;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;

/**
 * Data of a governance record's running promotion.
 */
public abstract class RuntimeData {

    private Long id;

    /**
     * GovernanceApiImpl.getRuntimeDataEntity finds an entry of a given subclass by this value,
     * taking the first match.
     */
    private Uuid baseUuid;

    /**
     * getAllRuntimeData joins through this reference and filters on the record's artifact uuid, so
     * an entry without a record is never returned there.
     */
    private GovernanceRecord governanceRecord;

    private Category state;

    private Uuid promotionUuid;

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

    public GovernanceRecord getGovernanceRecord() {
        return governanceRecord;
    }

    public void setGovernanceRecord(GovernanceRecord governanceRecord) {
        this.governanceRecord = governanceRecord;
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
}
