package com.hp.systinet.platform.lifecycle.export.dao;

import org.hibernate.ScrollableResults;

/**
 * Persistence helpers for bulk export and import, mainly for keeping the Hibernate session small.
 */
public interface ExportImportDao {

    /**
     * Remove object from ORM session
     *
     * @param object  object to remove
     */
    public void evictEntityFromHibernateSession(Object object);

    /**
     * Returns {@link ScrollableResults} for all GovernanceRecords uuids
     *
     * @return results
     */
    public ScrollableResults getScrollableResultsForAllGovernanceRecordsUuids();

    /**
     * Returns {@link ScrollableResults} for all GovernanceProcesses uuids
     *
     * @return results
     */
    public ScrollableResults getScrollableResultsForAllProcesses();

    /**
     * Flush and clear actual hibernate session
     */
    public void flushAndClearHibernateSession();

    /**
     * Executes SQL script specified in the classpath property
     *
     * @param classpath
     */
    public void runSQLScript(String classpath);

}
