/*
 * Resets lifecycle data by running the reset.sql script through the injected ExportImportDao. The
 * work runs in a read-write transaction that joins an active one or starts a new one. The DAO is
 * field-injected, so instances must come from a Spring context.
 */
package com.hp.systinet.platform.lifecycle.export.util;

import com.hp.systinet.platform.lifecycle.export.dao.ExportImportDao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
public class LifecycleResetTool {

    private static final Log logger = LogFactory.getLog(LifecycleResetTool.class);

    @Autowired
    private ExportImportDao exportImportDao;

    /**
     * Method to reset lifecycle.
     */
    public void reset() {
        if (logger.isDebugEnabled()) logger.debug("Reseting lifecycle data.");
        
        exportImportDao.runSQLScript("reset.sql");

        if (logger.isDebugEnabled()) logger.debug("Lifecycle data has been reset.");
    }


}
