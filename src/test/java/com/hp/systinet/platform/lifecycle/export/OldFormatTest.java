/*
 * Runs the import tool once before each test on the older-format image under
 * src/test/resources/images/old, keeping the text logOf captured during that run, and then reads
 * the resulting lifecycle rows back with query from LifecycleTestSupport. The value, history and
 * runtime helpers each run a one-parameter SELECT and return its first value, so each test just
 * names a column and a row.
 */
package com.hp.systinet.platform.lifecycle.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.systinet.policy.client.model.ResultCode;

/**
 * Import -i of an image written in the older format.
 */
public class OldFormatTest extends LifecycleTestSupport {

    /**
     * Artifact uuid of the first lifecycle record; the second record's root artifact is this uuid
     * as well.
     */
    private static final String A = "aaaaaaaa-0000-0000-0000-000000000001";

    /**
     * Set anew before each test, so only one test reads it, checking for the enum error line.
     */
    private String log;

    @Before
    public void importOldImage() throws Exception {
        log = logOf(() -> Import.main(new String[] {"-i", new File("src/test/resources/images/old").getAbsolutePath()}));
    }

    private String value(String sql, String parameter) throws Exception {
        // A query with no row fails here instead of giving null, so a null result means the row
        // exists with a NULL column.
        return query(sql, parameter).get(0);
    }

    private String history(String column, String name) throws Exception {
        // The name is a two-character suffix completing the last uuid group, e.g. "a1" gives
        // bbbbbbbb-0000-0000-0000-0000000000a1; the column is pasted into the SQL, so pass only
        // constant column names.
        return value("SELECT " + column + " FROM LFC_HISTORY WHERE baseUuid = ?", "bbbbbbbb-0000-0000-0000-0000000000" + name);
    }

    private String runtime(String column, String name) throws Exception {
        return value("SELECT " + column + " FROM LFC_RUNTIME_DATA WHERE baseUuid = ?", "cccccccc-0000-0000-0000-0000000000" + name);
    }

    @Test
    public void approvalCountersBecomePromotionUuids() throws Exception {
        String current = value("SELECT promotionUuid FROM LFC_RECORD WHERE artifactUuid = ?", A);
        assertNotNull(current);
        // The second record ends with no promotion, unlike the first.
        assertNull(value("SELECT promotionUuid FROM LFC_RECORD WHERE artifactUuid = ?", "aaaaaaaa-0000-0000-0000-000000000002"));
        // Same root artifact and start date: one promotion; another date: another one.
        assertEquals(current, history("promotionUuid", "a1"));
        assertEquals(current, history("promotionUuid", "b1"));
        // History a2 started on another date, so it has a promotion of its own, which a3 shares.
        String earlier = history("promotionUuid", "a2");
        assertNotNull(earlier);
        assertNotEquals(current, earlier);
        assertEquals(earlier, history("promotionUuid", "a3"));
        // Runtime data takes its counter's promotion; a manual task with counter -1 the newest
        // promotion of its state, else the record's current one.
        assertEquals(earlier, runtime("promotionUuid", "a1"));
        assertEquals(earlier, runtime("promotionUuid", "a2"));
        assertEquals(current, runtime("promotionUuid", "a3"));
    }

    @Test
    public void oldUuidsImportAsTheSameUuids() throws Exception {
        // Ordered by artifactUuid, so the list holds the first record's root and then the
        // second's, both A.
        assertEquals(Arrays.asList(A, A), query("SELECT rootArtifactUuid FROM LFC_RECORD ORDER BY artifactUuid"));
        // Timestamp.valueOf parses the column's text in the JVM's default time zone and getTime
        // gives epoch milliseconds, so the stored instant must match to the millisecond.
        assertEquals("1600000100000", String.valueOf(java.sql.Timestamp.valueOf(history("approvalStarted", "a1")).getTime()));
    }

    @Test
    public void oldValidationStatusesAndUnknownEnumNamesImport() throws Exception {
        // The column holds validation results as their enum ordinal in text.
        assertEquals(Arrays.asList(String.valueOf(ResultCode.UNKNOWN.ordinal()), "1"),
                query("SELECT lastValidationStatus FROM LFC_RECORD ORDER BY artifactUuid"));
        // The unknown name BOGUS leaves executionStatus NULL and is only logged, since the same
        // row's state still imports.
        assertNull(runtime("executionStatus", "a1"));
        assertEquals("Testing", runtime("state", "a1"));
        assertTrue(log, log.contains("[ERROR]") && log.contains("Enum with value = [BOGUS] is not allowed"));
    }

    @Test
    public void unknownApprovalStatusesAreResolved() throws Exception {
        // Each history row of the old image ends with a known status.
        assertEquals("APPROVED", history("status", "a1"));
        assertEquals("CANCELLED", history("status", "a2"));
        assertEquals("REJECTED", history("status", "a3"));
        assertEquals("Testing", value("SELECT state FROM LFC_RECORD WHERE artifactUuid = ?", A));
    }
}
