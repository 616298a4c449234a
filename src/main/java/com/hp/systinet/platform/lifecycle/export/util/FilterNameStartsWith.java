/*
 * Accepts file names that begin with a fixed prefix, for use with File.list or listFiles. The
 * prefix is checked for null once, when the filter is built.
 */
package com.hp.systinet.platform.lifecycle.export.util;

import com.hp.systinet.platform.lifecycle.export.impl.ExportApiImpl;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File filter filtering files starting with specified prefix.
 */
public class FilterNameStartsWith implements FilenameFilter {

    private static final Log logger = LogFactory.getLog(ExportApiImpl.class);

    private String pattern;

    public boolean accept(File dir, String name) {
        if (logger.isDebugEnabled())
            logger.debug("Checking whether directory or file name '" + name + "' match pattern '" + pattern + "'.");

        // A null name throws IllegalArgumentException rather than NullPointerException.
        Validate.notNull(name, "Name must not be null");
        // The match is case-sensitive; for example, "Process_1.xml" does not match "process".
        return name.startsWith(pattern);
    }

    public FilterNameStartsWith(String pattern) {
        Validate.notNull(pattern, "Pattern must not be null");
        this.pattern = pattern;
    }
}
