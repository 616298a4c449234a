package com.hp.systinet.platform.lifecycle.governance;

import com.hp.systinet.platform.lifecycle.GovernanceRecord;
import com.hp.systinet.platform.lifecycle.RuntimeData;
import com.hp.systinet.platform.lifecycle.history.GovernanceHistoryRecord;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.List;

/**
 * Reads the governance data of artifacts.
 */
public interface GovernanceApi {

    /**
     * @return the record of the artifact, or null
     */
    public GovernanceRecord getGovernanceRecord(Uuid artifactUuid);

    /**
     * GovernanceApiImpl returns these in ascending id order, or an empty list.
     */
    public List<RuntimeData> getAllRuntimeData(Uuid artifactUuid);

    /**
     * GovernanceApiImpl returns these in ascending id order, or an empty list.
     */
    public List<GovernanceHistoryRecord> getHistoryData(Uuid artifactUuid);

    /**
     * @return the runtime data of the base uuid and type, or null
     */
    public <T extends RuntimeData> T getRuntimeDataEntity(Uuid baseUuid, Class<T> type);

    /**
     * @return the history record of the base uuid, or null
     */
    public GovernanceHistoryRecord getHistoryDataEntity(Uuid baseUuid);

    /**
     * Inserts new data or updates data already stored.
     */
    public void saveOrUpdateGovernanceData(RuntimeData data);

    /**
     * Sets the record's state to the approved state of the newest approved approval history record
     * of the list; a null list, or one without such a record, leaves the record as it is.
     */
    public void migrateLFCStatus(GovernanceRecord record, List<GovernanceHistoryRecord> historyRecords);
}
