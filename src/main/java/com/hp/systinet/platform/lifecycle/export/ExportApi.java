package com.hp.systinet.platform.lifecycle.export;

import com.hp.systinet.platform.lifecycle.GovernanceProcess;
import com.hp.systinet.platform.lifecycle.GovernanceRecord;
import com.hp.systinet.platform.lifecycle.RuntimeData;
import com.hp.systinet.platform.lifecycle.history.GovernanceHistoryRecord;

import java.util.Collection;

import org.hibernate.ScrollableResults;

/**
 * File-based export of lifecycle data; the ScrollableResults overloads let callers stream large
 * result sets instead of loading whole collections.
 */
public interface ExportApi {

    /**
     * Export all governance processes into file with specified path.
     * @param filePath
     */
    public void exportGovernanceProcesses(String filePath);

    public void exportGovernanceProcesses(Collection<GovernanceProcess> processes, String filePath);

    /**
     * The caller owns the scrollable results; they come from the DAO projections of process base
     * uuids.
     */
    public void exportGovernanceProcesses(ScrollableResults scrollableResults, String filePath);

    /**
     * Export all governance records with their runtime and history data.
     * @param filePath
     */
    public void exportGovernanceRecordsWithData(String filePath);

    public void exportGovernanceRecords(Collection<GovernanceRecord> records, String filePath);

    /**
     * The scrollable results carry record artifact uuids, not whole records.
     */
    public void exportGovernanceRecordsWithData(ScrollableResults scrollableResults, String filePath);

    /**
     * Export runtime data for record.
     * @param record
     * @param runtimeDatas
     * @param filePath
     */
    public void exportRuntimeData(GovernanceRecord record, Collection<? extends RuntimeData> runtimeDatas, String filePath);

    /**
     * Export history data for record.
     * @param record
     * @param historyRecords
     * @param filePath
     */
    public void exportHistoryData(GovernanceRecord record, Collection<? extends GovernanceHistoryRecord> historyRecords, String filePath);
    
    /**
     * Write in a file processes and records
     * @param filePath
     */
    public void exportGovernanceProcessesAndRecords(String filePath);
}
