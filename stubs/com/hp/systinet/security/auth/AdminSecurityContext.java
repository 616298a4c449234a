/*
 * Stand-in for the maker's security library: the administrator's security context.
 */
package com.hp.systinet.security.auth;

public class AdminSecurityContext extends SecurityContextImpl {
}
