/*
 * Command-line tool that writes governance processes and records to a file. main takes the shared
 * bean factory for the whole run and releases it in finally, so a failing export still releases
 * it. The tool registers a single option, -e, which takes the target path as its argument.
 * process(CommandLine) hands that path to the ExportApi bean, which it looks up by name.
 */
package com.hp.systinet.platform.lifecycle.export;

import com.hp.systinet.platform.lifecycle.export.l10n.L10nLifecycleExport;
import com.hp.systinet.platform.lifecycle.export.util.CommandLineAbstract;
import com.hp.systinet.spring.BeanFactoryHelper;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;

/**
 * Export lifecycle
 */
public class Export extends CommandLineAbstract {

    private Option exportOption;

    public Export() {
        syntax =  new L10nLifecycleExport("command_line_syntax_export").toString();

        exportOption = new Option("e", "export", true, new L10nLifecycleExport("command_line_export").getString());
        exportOption.setArgName(new L10nLifecycleExport("command_line_export_path").getString());
        options.addOption(exportOption);
    }

    protected void process(final CommandLine line) {
        super.process(line);

        // Without -e there is nothing to export, so the usage help is printed instead.
        if (line.hasOption(exportOption.getOpt()))
        {
            final ExportApi exportApi = (ExportApi) BeanFactoryHelper.getBean("platform.lifecycle.exportApi");
            exportApi.exportGovernanceProcessesAndRecords(line.getOptionValue(exportOption.getOpt()));
        }
        else
        {
            help();
        }
    }

    public void printHeader() {
        println(new L10nLifecycleExport("command_line_header_export").getString());
    }

    public static void main(String[] args) throws Exception {
        BeanFactoryHelper.use();

        try {
            Export export = new Export();
            export.process(args);
        }
        finally {
            BeanFactoryHelper.release();
        }
    }

}
