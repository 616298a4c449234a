/*
 * Command-line tool that can clear lifecycle data and then load governance processes and records
 * from a file. When both -r and -i are given, the reset runs first, so the file is loaded into an
 * emptied lifecycle; -r alone only clears. The import runs under a pushed admin security context.
 * That context is popped in finally, so the context stack stays balanced when the import throws.
 * main holds the bean factory for the whole run and releases it in finally.
 */
package com.hp.systinet.platform.lifecycle.export;

import com.hp.systinet.platform.lifecycle.export.l10n.L10nLifecycleExport;
import com.hp.systinet.platform.lifecycle.export.util.CommandLineAbstract;
import com.hp.systinet.platform.lifecycle.export.util.LifecycleResetTool;
import com.hp.systinet.security.SecurityManagerImpl;
import com.hp.systinet.security.auth.AdminSecurityContext;
import com.hp.systinet.spring.BeanFactoryHelper;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;

/**
 * Import lifecycle
 */
public class Import extends CommandLineAbstract {

    private Option importOption;
    private Option resetOption;
    private Option forceOption;
    private Option migrateOption;

    public Import() {
        syntax =  new L10nLifecycleExport("command_line_syntax_import").toString();

        importOption = new Option("i", "import", true, new L10nLifecycleExport("command_line_import").getString());
        importOption.setArgName(new L10nLifecycleExport("command_line_import_path").getString());
        options.addOption(importOption);

        resetOption = new Option("r", "reset", false, new L10nLifecycleExport("command_line_import_reset").getString());
        options.addOption(resetOption);

        forceOption = new Option("f", "force", false, new L10nLifecycleExport("command_line_import_force").getString());
        options.addOption(forceOption);

        migrateOption = new Option("m", "migrate", false, new L10nLifecycleExport("command_line_import_migrate").getString());
        options.addOption(migrateOption);
    }

    protected void process(final CommandLine line) {
        super.process(line);

        // -f reaches the import as its removeSolutions argument and -m as migrate. Both are false
        // when the flag is absent.
        boolean force = line.hasOption(forceOption.getOpt());
        boolean migrate = line.hasOption(migrateOption.getOpt());

        if (line.hasOption(resetOption.getOpt()))
        {
            final LifecycleResetTool resetTool = (LifecycleResetTool) BeanFactoryHelper.getBean("platform.lifecycle.resetTool");
            resetTool.reset();
        }

        // Unlike Export, a missing -i prints no help; the command just ends after any reset.
        if (line.hasOption(importOption.getOpt()))
        {
            // The admin context is pushed before the bean lookup and the import, so both run as
            // admin. The finally below pops exactly this one entry.
            SecurityManagerImpl.instance().pushSecurityContext(new AdminSecurityContext());

            try
            {
                final ImportApi importApi = (ImportApi) BeanFactoryHelper.getBean("platform.lifecycle.importApi");
                importApi.importGovernanceProcessesAndRecords(line.getOptionValue(importOption.getOpt()), force, migrate);
            }
            finally
            {
                SecurityManagerImpl.instance().popSecurityContext();
            }
        }
    }

    public void printHeader() {
        println(new L10nLifecycleExport("command_line_header_import").getString());
    }

    public static void main(String[] args) throws Exception {
        BeanFactoryHelper.use();

        try {
            Import anImport = new Import();
            anImport.process(args);
        }
        finally {
            BeanFactoryHelper.release();
        }
    }
}
