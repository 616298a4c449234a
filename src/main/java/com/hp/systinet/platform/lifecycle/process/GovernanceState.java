/*
 * One stage of a governance process. It holds the stage's category and owning process, the stage
 * reached by automatic promotion, its owner and access lists, the next stages, attached data and
 * voters. GovernanceProcess finds a stage by calling equals on its category.
 * getNextStatesCategories exposes the next-stage set as categories through a view backed by that
 * set, not a copy.
 */
package com.hp.systinet.platform.lifecycle.process;

import com.hp.systinet.platform.lifecycle.GovernanceProcess;
import com.hp.systinet.platform.lifecycle.approval.ApprovalStateDataRecord;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.security.role.Principal;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A stage of a governance process: where it may lead, its data, its security and its voters.
 */
public class GovernanceState {

    private Long id;

    /**
     * Set separately from the process's list of states; neither setter updates the other side.
     */
    private GovernanceProcess process;

    /**
     * GovernanceProcess.getState calls equals on this value, so it must be non-null for every
     * stage in a process's list.
     */
    private Category state;

    /**
     * Null until set.
     */
    private Category automaticPromotionNextState;

    private Principal principalOwner;

    /**
     * Both access sets start empty, and their getters return the live sets.
     */
    private Set<Principal> principalsWithReadOnlyAccess = new HashSet<Principal>();

    private Set<Principal> principalsWithReadWriteAccess = new HashSet<Principal>();

    /**
     * Backs the view from getNextStatesCategories; the getter returns the live set.
     */
    private Set<NextStage> nextStatesDefinitions = new HashSet<NextStage>();

    /**
     * May hold any StateDefinitionData subclass, such as ApprovalStateData or
     * AutomaticActionDefinitionData.
     */
    private Set<StateDefinitionData> stateData = new HashSet<StateDefinitionData>();

    /**
     * Voter records of the three principal kinds kept on the stage itself, apart from those in any
     * ApprovalStateData within stateData.
     */
    private Set<ApprovalStateDataRecord> voters = new HashSet<ApprovalStateDataRecord>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public GovernanceProcess getProcess() {
        return process;
    }

    public void setProcess(GovernanceProcess process) {
        this.process = process;
    }

    public Category getState() {
        return state;
    }

    public void setState(Category state) {
        this.state = state;
    }

    public Category getAutomaticPromotionNextState() {
        return automaticPromotionNextState;
    }

    public void setAutomaticPromotionNextState(Category automaticPromotionNextState) {
        this.automaticPromotionNextState = automaticPromotionNextState;
    }

    public Principal getPrincipalOwner() {
        return principalOwner;
    }

    public void setPrincipalOwner(Principal principalOwner) {
        this.principalOwner = principalOwner;
    }

    public Set<Principal> getPrincipalsWithReadOnlyAccess() {
        return principalsWithReadOnlyAccess;
    }

    public void setPrincipalsWithReadOnlyAccess(Set<Principal> principalsWithReadOnlyAccess) {
        this.principalsWithReadOnlyAccess = principalsWithReadOnlyAccess;
    }

    public Set<Principal> getPrincipalsWithReadWriteAccess() {
        return principalsWithReadWriteAccess;
    }

    public void setPrincipalsWithReadWriteAccess(Set<Principal> principalsWithReadWriteAccess) {
        this.principalsWithReadWriteAccess = principalsWithReadWriteAccess;
    }

    public Set<NextStage> getNextStatesDefinitions() {
        return nextStatesDefinitions;
    }

    public void setNextStatesDefinitions(Set<NextStage> nextStatesDefinitions) {
        this.nextStatesDefinitions = nextStatesDefinitions;
    }

    /**
     * @return the categories of the next stages; removing one through the iterator removes its
     * next stage
     */
    public Collection<Category> getNextStatesCategories() {
        // The view reads the field on every call, so after setNextStatesDefinitions an existing
        // view follows the new set; only an iterator already in progress stays on the old one.
        return new AbstractCollection<Category>() {
            public int size() {
                // The size is that of the next-stage set, one per NextStage element.
                return nextStatesDefinitions.size();
            }

            public Iterator<Category> iterator() {
                final Iterator<NextStage> nextStages = nextStatesDefinitions.iterator();
                return new Iterator<Category>() {
                    public boolean hasNext() {
                        return nextStages.hasNext();
                    }

                    public Category next() {
                        // Each category is read from its NextStage during iteration; the view
                        // stores none of its own.
                        return nextStages.next().getCategory();
                    }

                    public void remove() {
                        // Removes the whole NextStage from the backing set; add is not overridden,
                        // so AbstractCollection.add throws UnsupportedOperationException.
                        nextStages.remove();
                    }
                };
            }
        };
    }

    public Set<StateDefinitionData> getStateData() {
        return stateData;
    }

    public void setStateData(Set<StateDefinitionData> stateData) {
        this.stateData = stateData;
    }

    public Set<ApprovalStateDataRecord> getVoters() {
        return voters;
    }

    public void setVoters(Set<ApprovalStateDataRecord> voters) {
        this.voters = voters;
    }
}
