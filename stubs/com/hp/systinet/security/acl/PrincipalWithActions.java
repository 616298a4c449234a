/*
 * Stand-in for the maker's security library: a principal, by category and name, with the actions
 * granted to it.
 */
package com.hp.systinet.security.acl;

import java.util.List;

public class PrincipalWithActions {

    private final PrincipalCategory principalCategory;

    private final String principal;

    private final List<Action> actions;

    public PrincipalWithActions(PrincipalCategory principalCategory, String principal, List<Action> actions) {
        this.principalCategory = principalCategory;
        this.principal = principal;
        this.actions = actions;
    }

    public PrincipalCategory getPrincipalCategory() {
        return principalCategory;
    }

    /**
     * @return the principal's name
     */
    public String getPrincipal() {
        return principal;
    }

    public List<Action> getActions() {
        return actions;
    }
}
