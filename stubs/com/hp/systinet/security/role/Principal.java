/*
 * Stand-in for the maker's security library: a user, group or role, equal on category and name.
 */
package com.hp.systinet.security.role;

import com.hp.systinet.security.acl.PrincipalCategory;

import java.io.Serializable;

public class Principal implements Serializable {

    private static final long serialVersionUID = 1L;

    private PrincipalCategory principalCategory;

    private String name;

    public Principal() {
    }

    public Principal(PrincipalCategory principalCategory, String name) {
        this.principalCategory = principalCategory;
        this.name = name;
    }

    public static Principal getRolePrincipal(String name) {
        return new Principal(PrincipalCategory.ROLE, name);
    }

    public PrincipalCategory getPrincipalCategory() {
        return principalCategory;
    }

    public void setPrincipalCategory(PrincipalCategory principalCategory) {
        this.principalCategory = principalCategory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean equals(Object other) {
        return other instanceof Principal && principalCategory == ((Principal) other).principalCategory
                && String.valueOf(name).equals(String.valueOf(((Principal) other).name));
    }

    public int hashCode() {
        return String.valueOf(principalCategory).hashCode() * 31 + String.valueOf(name).hashCode();
    }

    public String toString() {
        return principalCategory + ":" + name;
    }
}
