/*
 * Reads, stores and sets up governance processes through the Hibernate template of its base DAO.
 * The class-level annotation makes each public method run in a read-write transaction, which joins
 * the caller's transaction when one is already open.
 */
package com.hp.systinet.platform.lifecycle.process.impl;

import com.hp.systinet.persistence.spring.dao.hibernate.BasicHibernateDao;
import com.hp.systinet.platform.lifecycle.GovernanceProcess;
import com.hp.systinet.platform.lifecycle.process.InitialStageInitialization;
import com.hp.systinet.platform.lifecycle.process.ManageProcessApi;
import com.hp.systinet.platform.lifecycle.process.ProcessApi;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Governance processes on the database.
 */
@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
public class ProcessApiImpl extends BasicHibernateDao implements ProcessApi, ManageProcessApi, InitialStageInitialization {

    public GovernanceProcess getProcess(Uuid baseUuid) {
        // An equality criterion on baseUuid. When nothing matches, the list is empty and null is
        // returned; when several rows match, the first one is returned.
        List<?> processes = getHibernateTemplate().findByCriteria(
                DetachedCriteria.forClass(GovernanceProcess.class).add(Restrictions.eq("baseUuid", baseUuid)));
        return processes.isEmpty() ? null : (GovernanceProcess) processes.get(0);
    }

    public GovernanceProcess getProcess(Long id) {
        // HibernateTemplate.get returns null when no row has the id.
        return (GovernanceProcess) getHibernateTemplate().get(GovernanceProcess.class, id);
    }

    public GovernanceProcess getProcessInfo(Uuid baseUuid) {
        return getProcess(baseUuid);
    }

    public void saveOrUpdateProcess(GovernanceProcess process) {
        getHibernateTemplate().saveOrUpdate(process);
    }

    public void mergeProcess(GovernanceProcess process) {
        // Hibernate merge copies the state onto the persistent instance with the same id; the
        // argument itself stays detached.
        getHibernateTemplate().merge(process);
    }

    public void init(GovernanceProcess process) {
        // Only a missing initial stage is filled, taking the first listed stage. An initial stage
        // that is already set is kept as it is, and a process without stages keeps none.
        if (process.getInitialState() == null && !process.getStates().isEmpty()) {
            process.setInitialStage(process.getStates().get(0).getState());
        }
    }
}
