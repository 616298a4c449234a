/*
 * Hibernate data access for lifecycle export and import: session housekeeping, scrolling cursors
 * over every record and process, and running a classpath SQL script. The scroll methods project a
 * single uuid column, so callers can walk large tables without loading whole entities. evict and
 * flushAndClear let a long-running caller keep the session from growing.
 */
package com.hp.systinet.platform.lifecycle.export.dao;

import com.hp.systinet.persistence.spring.dao.hibernate.BasicHibernateDao;
import com.hp.systinet.platform.lifecycle.GovernanceProcess;
import com.hp.systinet.platform.lifecycle.GovernanceRecord;

import org.hibernate.HibernateException;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.Property;
import org.springframework.orm.hibernate3.HibernateCallback;

public class ExportImportDaoImpl extends BasicHibernateDao implements ExportImportDao {

    public void evictEntityFromHibernateSession(Object object) {
        getHibernateTemplate().evict(object);
    }

    public ScrollableResults getScrollableResultsForAllGovernanceRecordsUuids() {
        return (ScrollableResults) getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) throws HibernateException {
                // Each row holds only the artifactUuid value, not the GovernanceRecord entity.
                return
                        session.createCriteria(GovernanceRecord.class).
                                setProjection(Property.forName("artifactUuid")).
                                scroll();
            }
        });
    }

    public ScrollableResults getScrollableResultsForAllProcesses() {
        return (ScrollableResults) getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) throws HibernateException {
                // Here the projected column is baseUuid, so each row is a process uuid rather than
                // a GovernanceProcess.
                return
                        session.createCriteria(GovernanceProcess.class).
                                setProjection(Property.forName("baseUuid")).
                                scroll();
            }
        });
    }

    public void flushAndClearHibernateSession() {
        // The flush comes first so pending changes are written to the database before clear drops
        // them from the session.
        getHibernateTemplate().flush();
        getHibernateTemplate().clear();
    }

    public void runSQLScript(String classpath) {
        // The path is resolved through this class's class loader; getResourceAsStream returns null
        // when no such resource exists.
        runSQLScript(this.getClass().getClassLoader().
                        getResourceAsStream(classpath)
        );
    }
}
