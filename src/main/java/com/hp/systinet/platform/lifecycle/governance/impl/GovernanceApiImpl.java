/*
 * Implements both governance interfaces on the Hibernate template. Each public method runs in a
 * read-write transaction that joins the caller's or starts a new one. Single lookups build a
 * detached criteria and return the first row or null through first, while list queries sort by id
 * ascending. migrateLFCStatus picks the newest approved approval from a history list and saves the
 * record with this class's own saveOrUpdateGovernanceRecord.
 */
package com.hp.systinet.platform.lifecycle.governance.impl;

import com.hp.systinet.persistence.spring.dao.hibernate.BasicHibernateDao;
import com.hp.systinet.platform.lifecycle.GovernanceRecord;
import com.hp.systinet.platform.lifecycle.RuntimeData;
import com.hp.systinet.platform.lifecycle.governance.GovernanceApi;
import com.hp.systinet.platform.lifecycle.governance.ManageGovernanceApi;
import com.hp.systinet.platform.lifecycle.history.ApprovalHistoryRecord;
import com.hp.systinet.platform.lifecycle.history.GovernanceHistoryRecord;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Governance records, runtime and history data on the database.
 */
@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
@SuppressWarnings("unchecked")
public class GovernanceApiImpl extends BasicHibernateDao implements GovernanceApi, ManageGovernanceApi {

    public GovernanceRecord getGovernanceRecord(Uuid artifactUuid) {
        // No order is given, so if several records share an artifact uuid, the one returned
        // depends on the database's row order.
        return (GovernanceRecord) first(DetachedCriteria.forClass(GovernanceRecord.class)
                .add(Restrictions.eq("artifactUuid", artifactUuid)));
    }

    public List<RuntimeData> getAllRuntimeData(Uuid artifactUuid) {
        // The alias joins each runtime entry to its record so the filter works on the record's
        // artifact uuid; a query on the abstract class returns entries of every mapped subclass.
        return getHibernateTemplate().findByCriteria(DetachedCriteria.forClass(RuntimeData.class)
                .createAlias("governanceRecord", "record").add(Restrictions.eq("record.artifactUuid", artifactUuid))
                .addOrder(Order.asc("id")));
    }

    public List<GovernanceHistoryRecord> getHistoryData(Uuid artifactUuid) {
        return getHibernateTemplate().findByCriteria(DetachedCriteria.forClass(GovernanceHistoryRecord.class)
                .add(Restrictions.eq("artifactUuid", artifactUuid)).addOrder(Order.asc("id")));
    }

    public <T extends RuntimeData> T getRuntimeDataEntity(Uuid baseUuid, Class<T> type) {
        // The criteria targets the requested subclass, so only its instances match; type.cast then
        // types the result, and null casts to null.
        return type.cast(first(DetachedCriteria.forClass(type).add(Restrictions.eq("baseUuid", baseUuid))));
    }

    public GovernanceHistoryRecord getHistoryDataEntity(Uuid baseUuid) {
        return (GovernanceHistoryRecord) first(DetachedCriteria.forClass(GovernanceHistoryRecord.class)
                .add(Restrictions.eq("baseUuid", baseUuid)));
    }

    public void saveOrUpdateGovernanceData(RuntimeData data) {
        getHibernateTemplate().saveOrUpdate(data);
    }

    public void migrateLFCStatus(GovernanceRecord record, List<GovernanceHistoryRecord> historyRecords) {
        // A null list returns at once; an empty list, or one without an approved approval, leaves
        // newest null and saves nothing.
        if (historyRecords == null) {
            return;
        }
        ApprovalHistoryRecord newest = null;
        for (GovernanceHistoryRecord historyRecord : historyRecords) {
            if (historyRecord instanceof ApprovalHistoryRecord) {
                ApprovalHistoryRecord approval = (ApprovalHistoryRecord) historyRecord;
                // An approved record replaces the pick when nothing is picked, when the pick has
                // no validFrom, or when its own validFrom is strictly later; for A valid from 10,
                // then B with none, then C from 20, A is picked, B is skipped, and C replaces A.
                if (ApprovalHistoryRecord.ApprovalStatus.APPROVED.equals(approval.getStatus())
                        && (newest == null || newest.getValidFrom() == null
                            || (approval.getValidFrom() != null && approval.getValidFrom().after(newest.getValidFrom())))) {
                    newest = approval;
                }
            }
        }
        if (newest != null) {
            // The record is saved whenever a pick exists, even if the state is unchanged.
            record.setState(newest.getApprovedState());
            saveOrUpdateGovernanceRecord(record);
        }
    }

    public void saveOrUpdateGovernanceRecord(GovernanceRecord record) {
        getHibernateTemplate().saveOrUpdate(record);
    }

    public void saveOrUpdateGovernanceHistoryRecord(GovernanceHistoryRecord historyRecord) {
        getHibernateTemplate().saveOrUpdate(historyRecord);
    }

    private Object first(DetachedCriteria criteria) {
        // Fetches at most one row, starting at index 0.
        List<?> found = getHibernateTemplate().findByCriteria(criteria, 0, 1);
        return found.isEmpty() ? null : found.get(0);
    }
}
