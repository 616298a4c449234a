/*
 * Command-line tool that clears lifecycle data through the LifecycleResetTool bean when -r is
 * given. main holds the bean factory for the run and releases it in finally. Unlike Export,
 * running without the flag does nothing and prints no help. Unlike Import, no admin security
 * context is pushed around the reset.
 */
package com.hp.systinet.platform.lifecycle.export;

import com.hp.systinet.platform.lifecycle.export.l10n.L10nLifecycleExport;
import com.hp.systinet.platform.lifecycle.export.util.CommandLineAbstract;
import com.hp.systinet.platform.lifecycle.export.util.LifecycleResetTool;
import com.hp.systinet.spring.BeanFactoryHelper;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;

/**
 * Reset (clear) lifecycle
 */
public class Reset extends CommandLineAbstract {

    private Option resetOption;

    public Reset() {
        syntax =  new L10nLifecycleExport("command_line_syntax_reset").toString();

        // -r is a plain flag with no argument; its presence alone triggers the reset.
        resetOption = new Option("r", "reset", false, new L10nLifecycleExport("command_line_reset").getString());
        options.addOption(resetOption);
    }

    public void printHeader() {
        println(new L10nLifecycleExport("command_line_header_reset").getString());
    }    

    protected void process(final CommandLine line) {
        super.process(line);

        if (line.hasOption(resetOption.getOpt()))
        {
            final LifecycleResetTool resetTool = (LifecycleResetTool) BeanFactoryHelper.getBean("platform.lifecycle.resetTool");
            resetTool.reset();
        }
    }

    public static void main(String[] args) throws Exception {
        BeanFactoryHelper.use();

        try {
            Reset reset = new Reset();
            reset.process(args);
        }
        finally {
            BeanFactoryHelper.release();
        }
    }

}
