/*
 * Stand-in for the maker's security library: the kinds of principal.
 */
package com.hp.systinet.security.acl;

public enum PrincipalCategory {
    USER, GROUP, ROLE
}
