/*
 * Unchecked lifecycle exception whose message is the text resolved from the L10n object when the
 * exception is built.
 */
package com.hp.systinet.platform.lifecycle.exceptions;

import org.hp.systinet.localization.L10n;

/**
 * Lifecycle failure; its message is the localized text.
 */
public class LifecycleException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LifecycleException(L10n message) {
        super(message.getString());
    }

    public LifecycleException(L10n message, Throwable cause) {
        super(message.getString(), cause);
    }
}
