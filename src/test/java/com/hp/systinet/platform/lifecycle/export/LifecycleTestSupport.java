/*
 * Gives each test an H2 database file in its own temporary folder and points the system property
 * lifecycle.db.url at it. Helpers run SQL, copy parts of the basic image, capture System.err and
 * start a tool in a separate JVM. The database is shut down after each test, before the temporary
 * folder is removed.
 */
package com.hp.systinet.platform.lifecycle.export;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Gives each test its own database and runs the tools as their users do.
 */
public abstract class LifecycleTestSupport {

    /**
     * Resolved against the working directory once, when the class loads.
     */
    protected static final String BASIC_IMAGE = new File("src/test/resources/images/basic").getAbsolutePath();

    protected static final String PROCESS_1 = "11111111-0000-0000-0000-000000000001";

    protected static final String PROCESS_2 = "11111111-0000-0000-0000-000000000002";

    /**
     * The order matters: ImportTest lists its expected counts in this same order.
     */
    protected static final String[] TABLES = {"LFC_PROCESS", "LFC_STAGE", "LFC_STAGE_READ_ONLY", "LFC_STAGE_READ_WRITE",
            "LFC_NEXT_STAGE", "LFC_STAGE_DATA", "LFC_ACTION_PARAMETER", "LFC_ACTION_ARTIFACT_TYPE", "LFC_VOTER",
            "LFC_RECORD", "LFC_RUNTIME_DATA", "LFC_HISTORY"};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected String dbUrl;

    @Before
    public void useOwnDatabase() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the database open between the short-lived connections that query
        // opens, until SHUTDOWN.
        dbUrl = "jdbc:h2:" + temp.newFolder("db").getAbsolutePath() + "/lifecycle;DB_CLOSE_DELAY=-1";
        System.setProperty("lifecycle.db.url", dbUrl);
    }

    @After
    public void closeDatabase() throws Exception {
        // Needed because of the close delay: shutting down releases the database file before the
        // temporary folder rule deletes it.
        query("SHUTDOWN");
    }

    /**
     * Runs the statement with the parameters and returns the first column of its rows.
     */
    protected List<String> query(String sql, Object... parameters) throws Exception {
        // A new connection per call, closed in finally, so no connection outlives its statement.
        Connection connection = DriverManager.getConnection(dbUrl, "sa", "");
        try {
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            List<String> column = new ArrayList<String>();
            // execute returns true only for statements that produce rows; updates and SHUTDOWN
            // yield an empty list.
            if (statement.execute()) {
                for (ResultSet rows = statement.getResultSet(); rows.next(); ) {
                    column.add(rows.getString(1));
                }
            }
            return column;
        } finally {
            connection.close();
        }
    }

    /**
     * Copies a file or folder of the basic image into the folder.
     */
    protected static void copy(String basicImagePart, File to) throws Exception {
        final Path from = Paths.get(BASIC_IMAGE, basicImagePart);
        // The target keeps the part's relative path, so copying "processes/x.xml" into a folder
        // creates processes/x.xml inside it.
        final Path target = to.toPath().resolve(basicImagePart);
        // Files.walk lists the start path and each folder before its contents. Folders are copied
        // as empty folders, and parent folders are created first for each entry.
        Files.walk(from).forEach(path -> {
            try {
                Files.createDirectories(target.resolve(from.relativize(path)).getParent());
                Files.copy(path, target.resolve(from.relativize(path)));
            } catch (IOException e) {
                // The forEach lambda cannot throw checked exceptions, so IOException is wrapped.
                throw new UncheckedIOException(e);
            }
        });
    }

    protected int count(String table) throws Exception {
        // COUNT(*) comes back from query as text and is parsed here.
        return Integer.parseInt(query("SELECT COUNT(*) FROM " + table).get(0));
    }

    /**
     * Runs the action and returns what it logged.
     */
    protected static String logOf(ThrowingRunnable action) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Everything the action writes to System.err goes to an autoflushing stream over a buffer.
        // The original stream is restored even when the action throws.
        System.setErr(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    /**
     * Like Runnable but allowed to throw, so that tool mains can be passed as lambdas.
     */
    protected interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Runs a tool in a JVM of its own, as the README starts it, on a machine whose charset is
     * ISO-8859-1, and returns its exit code and standard output.
     */
    protected String[] runTool(String tool, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Dlifecycle.db.url=" + dbUrl, "-Dfile.encoding=ISO-8859-1"));
        // add.opens must hold JVM options separated by spaces; they are passed on to the child
        // JVM.
        command.addAll(Arrays.asList(System.getProperty("add.opens").split(" ")));
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), getClass().getPackage().getName() + "." + tool));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Reading all standard output before waitFor keeps the child from blocking on a full pipe.
        // The \A delimiter makes next() return the whole stream.
        String out = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new String[] {String.valueOf(process.waitFor()), out};
    }
}
