/*
 * Models one voter as an abstract record. It stores a name and a required vote count, while the
 * principal category comes from the concrete nested subclass. getPrincipal combines the two, and
 * the three subclasses User, Group and Role each fix one category.
 */
package com.hp.systinet.platform.lifecycle.approval;

import com.hp.systinet.security.acl.PrincipalCategory;
import com.hp.systinet.security.role.Principal;

/**
 * A voter of a stage approval: a user, group or role with the votes it must give.
 */
public abstract class ApprovalStateDataRecord {

    private Long id;

    private String name;

    /**
     * An Integer, so it stays null when no count has been set.
     */
    private Integer requiredVotes;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRequiredVotes() {
        return requiredVotes;
    }

    public void setRequiredVotes(Integer requiredVotes) {
        this.requiredVotes = requiredVotes;
    }

    /**
     * Builds a new Principal on each call from the subclass's category and the stored name; a Role
     * record named "Provider" gives Principal(ROLE, "Provider").
     */
    public Principal getPrincipal() {
        return new Principal(getPrincipalCategory(), name);
    }

    /**
     * Each nested subclass returns one fixed constant, so the category cannot change after the
     * record is created.
     */
    protected abstract PrincipalCategory getPrincipalCategory();

    public static class User extends ApprovalStateDataRecord {
        protected PrincipalCategory getPrincipalCategory() {
            return PrincipalCategory.USER;
        }
    }

    public static class Group extends ApprovalStateDataRecord {
        protected PrincipalCategory getPrincipalCategory() {
            return PrincipalCategory.GROUP;
        }
    }

    public static class Role extends ApprovalStateDataRecord {
        protected PrincipalCategory getPrincipalCategory() {
            return PrincipalCategory.ROLE;
        }
    }
}
