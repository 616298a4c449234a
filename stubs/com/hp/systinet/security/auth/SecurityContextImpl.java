/*
 * Stand-in for the maker's security library: the security context of a caller.
 */
package com.hp.systinet.security.auth;

public class SecurityContextImpl {
}
