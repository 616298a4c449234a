/*
 * Write side of governance data: saves or updates a governance record or a history record.
 * GovernanceApiImpl implements it together with the read interface.
 */
package com.hp.systinet.platform.lifecycle.governance;

import com.hp.systinet.platform.lifecycle.GovernanceRecord;
import com.hp.systinet.platform.lifecycle.history.GovernanceHistoryRecord;

/**
 * Stores the governance data of artifacts.
 */
public interface ManageGovernanceApi {

    public void saveOrUpdateGovernanceRecord(GovernanceRecord record);

    public void saveOrUpdateGovernanceHistoryRecord(GovernanceHistoryRecord historyRecord);
}
