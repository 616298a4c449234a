/*
 * Checks the command lines of the Export, Import and Reset tools by running their main methods:
 * usage output for -h and for no arguments, the -p passphrase passed on as the system property
 * "passphrase", and clearing of the lifecycle tables by -r. The tests share the database tables
 * and the JVM's system properties, so each test sets up what it needs before it asserts.
 */
package com.hp.systinet.platform.lifecycle.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.platform.lifecycle.export.l10n.L10nLifecycleExport;

import org.junit.Test;

/**
 * The three tools' command lines: help, passphrase and reset.
 */
public class ToolsTest extends LifecycleTestSupport {

    @Test
    public void eachToolPrintsUsageOnHelpAndWithoutArguments() throws Exception {
        // Each row gives the tool's class name for runTool, the suffix of its localized header and
        // syntax keys, and the key of its description text.
        String[][] tools = {{"Export", "export", "command_line_export"}, {"Import", "import", "command_line_import_migrate"},
                {"Reset", "reset", "command_line_reset"}};
        for (String[] tool : tools) {
            for (String[] args : new String[][] {{"-h"}, {}}) {
                // run[0] is the exit code as text, run[1] the printed output.
                String[] run = runTool(tool[0], args);
                // Collapsing whitespace makes the contains checks hold however the help text is
                // wrapped.
                run[1] = run[1].replaceAll("\\s+", " ");
                assertEquals(tool[0], "0", run[0]);
                // Without arguments the usage is printed before any parsing, so without the header.
                assertEquals(run[1], args.length > 0, run[1].startsWith(new L10nLifecycleExport("command_line_header_" + tool[1]).getString()));
                assertTrue(run[1], run[1].contains("Usage: " + new L10nLifecycleExport("command_line_syntax_" + tool[1])));
                assertTrue(run[1], run[1].contains(new L10nLifecycleExport(tool[2]).getString()));
                assertTrue(run[1], run[1].contains(new L10nLifecycleExport("command_line_help").getString()));
            }
        }
    }

    @Test
    public void eachToolHandsThePassphraseOverAsSystemProperty() throws Exception {
        // Cleared first, so a value left by an earlier test can't pass the first assertion.
        System.clearProperty("passphrase");
        // Each later run overwrites the property, so each assertion checks only the tool that was
        // just run.
        Reset.main(new String[] {"-p", "reset-secret", "-r"});
        assertEquals("reset-secret", System.getProperty("passphrase"));
        Import.main(new String[] {"-p", "import-secret", "-r"});
        assertEquals("import-secret", System.getProperty("passphrase"));
        Export.main(new String[] {"-p", "export-secret", "-e", temp.getRoot().getPath()});
        assertEquals("export-secret", System.getProperty("passphrase"));
    }

    @Test
    public void resetClearsEveryLifecycleTableAndOnlyWithItsOption() throws Exception {
        // The basic image fills every table in TABLES, so the later zero counts show real
        // clearing.
        Import.main(new String[] {"-i", BASIC_IMAGE});
        for (String table : TABLES) {
            assertTrue(table, count(table) > 0);
        }
        // Without -r the data stays, as LFC_PROCESS keeps its two rows.
        Reset.main(new String[] {"-p", "secret"});
        assertEquals(2, count("LFC_PROCESS"));

        Reset.main(new String[] {"-r"});
        for (String table : TABLES) {
            assertEquals(table, 0, count(table));
        }
        // Fails when an LFC table exists that TABLES doesn't list, which would leave it unchecked
        // above.
        assertEquals("every lifecycle table is checked", String.valueOf(TABLES.length),
                query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'LFC%'").get(0));
    }

    @Test
    public void importWithResetClearsTheLifecycleData() throws Exception {
        Import.main(new String[] {"-i", BASIC_IMAGE});
        // -r alone, with no image given, only clears.
        Import.main(new String[] {"-r"});
        for (String table : TABLES) {
            assertEquals(table, 0, count(table));
        }
    }
}
