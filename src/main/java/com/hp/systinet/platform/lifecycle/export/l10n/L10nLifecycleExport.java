/*
 * Provides translated lifecycle export messages: the key and optional arguments go to the L10n
 * base, and getBundle loads the text for a locale from a bundle in this package.
 */
package com.hp.systinet.platform.lifecycle.export.l10n;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

/**
 * Translations for lifecycle export.
 */
public final class L10nLifecycleExport extends L10n {

    private static final long serialVersionUID = 2908741826830973127L;

    /**
     * The bundle is named after this class's package, so its message files must sit beside this
     * class.
     */
    private static final String BUNDLE_NAME = L10nLifecycleExport.class.getPackage().getName() + ".lifecycleexportmessages";

    public L10nLifecycleExport(String key) {
        super(key);
    }

    public L10nLifecycleExport(String key, Object... arguments) {
        super(key, arguments);
    }

    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
}
