/*
 * Stand-in for the maker's security library: a per-thread stack of security contexts.
 */
package com.hp.systinet.security;

import com.hp.systinet.security.auth.SecurityContextImpl;

import java.util.ArrayDeque;
import java.util.Deque;

public final class SecurityManagerImpl {

    private static final SecurityManagerImpl INSTANCE = new SecurityManagerImpl();

    private final ThreadLocal<Deque<SecurityContextImpl>> contexts = new ThreadLocal<Deque<SecurityContextImpl>>() {
        protected Deque<SecurityContextImpl> initialValue() {
            return new ArrayDeque<SecurityContextImpl>();
        }
    };

    public static SecurityManagerImpl instance() {
        return INSTANCE;
    }

    public void pushSecurityContext(SecurityContextImpl context) {
        contexts.get().push(context);
    }

    public SecurityContextImpl popSecurityContext() {
        return contexts.get().pop();
    }
}
