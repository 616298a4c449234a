/*
 * Extends stage data with three voter sets, one each for users, groups and roles. Each set starts
 * empty, so callers can add to it at once without a null check.
 */
package com.hp.systinet.platform.lifecycle.approval;

import com.hp.systinet.platform.lifecycle.process.StateDefinitionData;

import java.util.HashSet;
import java.util.Set;

/**
 * Stage data of the old kind that names the voters of the stage's approval.
 */
public class ApprovalStateData extends StateDefinitionData {

    /**
     * The sets are typed by the common base; a record's principal category comes from its own
     * subclass, not from the set that holds it.
     */
    private Set<ApprovalStateDataRecord> userVoters = new HashSet<ApprovalStateDataRecord>();

    private Set<ApprovalStateDataRecord> groupVoters = new HashSet<ApprovalStateDataRecord>();

    private Set<ApprovalStateDataRecord> roleVoters = new HashSet<ApprovalStateDataRecord>();

    /**
     * Returns the live set, so a change made through it changes this stage data.
     */
    public Set<ApprovalStateDataRecord> getUserVoters() {
        return userVoters;
    }

    public void setUserVoters(Set<ApprovalStateDataRecord> userVoters) {
        this.userVoters = userVoters;
    }

    public Set<ApprovalStateDataRecord> getGroupVoters() {
        return groupVoters;
    }

    public void setGroupVoters(Set<ApprovalStateDataRecord> groupVoters) {
        this.groupVoters = groupVoters;
    }

    public Set<ApprovalStateDataRecord> getRoleVoters() {
        return roleVoters;
    }

    public void setRoleVoters(Set<ApprovalStateDataRecord> roleVoters) {
        this.roleVoters = roleVoters;
    }
}
