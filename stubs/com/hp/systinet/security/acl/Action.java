/*
 * Stand-in for the maker's security library: the actions an access list grants.
 */
package com.hp.systinet.security.acl;

public enum Action {
    READ, WRITE
}
