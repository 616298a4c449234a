/*
 * Base class for command-line tools. The constructor registers the help and passphrase options,
 * and subclasses add their own options and set syntax. process(String[]) parses the arguments with
 * a POSIX parser. process(CommandLine) then prints the subclass header, exits through help when -h
 * is given, and stores a -p value as a system property. All output goes to standard output through
 * one shared stream whose close does nothing.
 */
package com.hp.systinet.platform.lifecycle.export.util;

import com.hp.systinet.platform.lifecycle.export.l10n.L10nLifecycleExport;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;
import org.systinet.getopt.PassphraseUtil;

public abstract class CommandLineAbstract {

    protected Options options = new Options();

    protected String syntax;

    private Option helpOption =
            new Option("h", "help", false, new L10nLifecycleExport("command_line_help").getString());
    private Option passOption;

    public CommandLineAbstract() {
        options.addOption(helpOption);
        
        // This option takes one argument, and its description is the second element of the
        // passphrase help array.
        passOption = new Option("p", "passphrase", true, PassphraseUtil.getPassphraseHelp()[1]);
        passOption.setArgName(new L10nLifecycleExport("command_line_passphrase").getString());
        options.addOption(passOption);
    }

    /**
     * Method helps print command line help.
     */
    public void help() {
        HelpFormatter hf = new HelpFormatter();
        hf.defaultSyntaxPrefix = "Usage: ";
        hf.defaultOptPrefix = " -";
        PrintWriter writer = new PrintWriter(UnclosablePrintStream.INSTANCE);
        hf.printHelp(syntax, options);
        writer.flush();
        // Ends the JVM with status 0, so the caller never continues after help; this is how both
        // -h and an empty argument list end the run.
        System.exit(0);
    }

    /**
     * Convenience method to get command line arguments.
     */
    protected void process(CommandLine line) {
        printHeader();
        
        // check help option is presented
        if (line.hasOption(helpOption.getOpt()))
            help();

        // check passphrase option is presented
        if (line.hasOption(passOption.getOpt())) {
            // Stores the -p value through PassphraseUtil as a system property.
            PassphraseUtil.setPassphraseSystemProperty(line.getOptionValue(passOption.getOpt()));
        }
    }

    /**
     * Method is responsible to parse command line arguments.
     *
     * @param args command line arguments.
     * @throws Exception in case that anything goes wrong
     */
    public void process(String[] args) throws Exception {
        // With no arguments the tool shows usage and exits before any parsing.
        if (args.length == 0)
            help();
        process(new PosixParser().parse(options, args));
    }

    public abstract void printHeader();

    protected static void println(String text) {
        UnclosablePrintStream.INSTANCE.println(text);
    }

    private static final class UnclosablePrintStream extends PrintStream {

        static final UnclosablePrintStream INSTANCE = new UnclosablePrintStream();

        UnclosablePrintStream() {
            super(System.out);
        }

        /**
         * Does nothing, so closing a wrapper around INSTANCE never closes System.out.
         */
        @Override
        public void close() {
            
        }
    }
}
