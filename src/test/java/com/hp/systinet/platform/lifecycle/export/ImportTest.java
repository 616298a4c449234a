/*
 * Tests the Import tool's main and the import API on a fresh database per test. They cover the row
 * counts after importing the basic image, the skipping of processes and records already stored,
 * forced merging with -f, reset with -r, partial images, errors on bad folders, and warnings for
 * policies the repository lacks. They also cover the process import callback and unmarshalling a
 * record with Castor outside Spring.
 */
package com.hp.systinet.platform.lifecycle.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.systinet.platform.lifecycle.GovernanceRecord;
import com.hp.systinet.platform.lifecycle.exceptions.LifecycleException;
import com.hp.systinet.platform.lifecycle.export.handler.ProcessUuidToIdFieldHandler;
import com.hp.systinet.platform.lifecycle.export.l10n.L10nLifecycleExport;
import com.hp.systinet.repository.util.PropertiesUtil;
import com.hp.systinet.soa.image.ImageEntryFactory;
import com.hp.systinet.soa.image.ImageEntryFile;
import com.hp.systinet.spring.BeanFactoryHelper;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.XMLContext;
import org.junit.Test;

/**
 * Import -i of an image into the database.
 */
public class ImportTest extends LifecycleTestSupport {

    @Test
    public void importStoresTheImageOnceAndLogsWhatItSkipsAgain() throws Exception {
        Import.main(new String[] {"-i", BASIC_IMAGE});
        // Expected rows per table, in the order of TABLES.
        int[] counts = {2, 5, 1, 1, 3, 4, 2, 2, 3, 2, 4, 2};
        for (int i = 0; i < TABLES.length; i++) {
            assertEquals(TABLES[i], counts[i], count(TABLES[i]));
        }
        // Runtime data of both kinds shares one table and is told apart by the kind column.
        assertEquals(Arrays.asList("AUTOMATIC_ACTION", "MANUAL_TASK"),
                query("SELECT kind FROM LFC_RUNTIME_DATA GROUP BY kind ORDER BY kind"));
        // Each record refers to its process by id, found through the process's base uuid.
        assertEquals(query("SELECT id FROM LFC_PROCESS WHERE baseUuid = ?", PROCESS_1),
                query("SELECT processId FROM LFC_RECORD WHERE artifactUuid = ?", "33333333-0000-0000-0000-000000000001"));
        // The record's state is the approved state of its approval history.
        assertEquals(Arrays.asList("Testing", "Approved"), query("SELECT state FROM LFC_RECORD ORDER BY artifactUuid"));

        // Importing the same image again stores nothing new. What it skips is reported on
        // System.err, which logOf captures.
        String log = logOf(() -> Import.main(new String[] {"-i", BASIC_IMAGE}));
        for (int i = 0; i < TABLES.length; i++) {
            assertEquals(TABLES[i], counts[i], count(TABLES[i]));
        }
        assertTrue(log, log.contains("[" + PROCESS_2 + "]: import was skipped, process was already added."));
        assertTrue(log, log.contains("[33333333-0000-0000-0000-000000000002]: import was skipped, record was already added."));
    }

    @Test
    public void forceMergesTheImportedProcessOverTheStoredOne() throws Exception {
        Import.main(new String[] {"-i", BASIC_IMAGE});
        query("UPDATE LFC_PROCESS SET name = ? WHERE baseUuid = ?", "Changed", PROCESS_1);
        // Without -f the stored process is kept, so the changed name stays.
        Import.main(new String[] {"-i", BASIC_IMAGE});
        assertEquals(Arrays.asList("Changed"), query("SELECT name FROM LFC_PROCESS WHERE baseUuid = ?", PROCESS_1));

        // With -f the image's process is merged over the stored one: the name comes back, and no
        // process or stage rows are duplicated.
        Import.main(new String[] {"-f", "-i", BASIC_IMAGE});
        assertEquals(Arrays.asList("Service Process"), query("SELECT name FROM LFC_PROCESS WHERE baseUuid = ?", PROCESS_1));
        assertEquals(2, count("LFC_PROCESS"));
        assertEquals(5, count("LFC_STAGE"));
    }

    @Test
    public void resetThenImportAndPartialImagesImportTheirOtherPart() throws Exception {
        Import.main(new String[] {"-i", BASIC_IMAGE});
        File processesOnly = temp.newFolder("processesOnly");
        copy("processes/process_" + PROCESS_2 + ".xml", processesOnly);
        // -r resets the database first, so only the single copied process is left and no records
        // come back.
        Import.main(new String[] {"-r", "-i", processesOnly.getPath()});
        assertEquals(Arrays.asList("Policy Process"), query("SELECT name FROM LFC_PROCESS"));
        assertEquals(0, count("LFC_RECORD"));

        File recordsOnly = temp.newFolder("recordsOnly");
        copy("records", recordsOnly);
        // A records-only image brings in records and their runtime data without any process rows.
        Import.main(new String[] {"-r", "-i", recordsOnly.getPath()});
        assertEquals(0, count("LFC_PROCESS"));
        assertEquals(2, count("LFC_RECORD"));
        assertEquals(4, count("LFC_RUNTIME_DATA"));
    }

    @Test
    public void importStopsOnAMissingFolderOrRecordFile() throws Exception {
        String missing = new File(temp.getRoot(), "missing").getPath();
        try {
            Import.main(new String[] {"-i", missing});
            fail();
        } catch (LifecycleException e) {
            assertEquals(new L10nLifecycleExport("path_doesnt_exists").arg(missing).getString(), e.getMessage());
        }
        File image = temp.newFolder("image");
        // This record folder holds only a runtime_data subfolder and no record file, which stops
        // the import with the folder's name in the message.
        new File(image, "records/artifact_x/runtime_data").mkdirs();
        try {
            Import.main(new String[] {"-i", image.getPath()});
            fail();
        } catch (LifecycleException e) {
            assertEquals(new L10nLifecycleExport("path_doest_contain_record").arg("artifact_x").getString(), e.getMessage());
        }
        // Neither failure leaves any rows behind.
        for (String table : TABLES) {
            assertEquals(table, 0, count(table));
        }
    }

    @Test
    public void importWarnsOfValidationPoliciesTheRepositoryDoesNotHold() throws Exception {
        String policy = "22222222-0000-0000-0000-000000000001";
        // Import warns about the policy the basic image refers to, but still stores the stage data
        // that names it.
        String log = logOf(() -> Import.main(new String[] {"-i", BASIC_IMAGE}));
        assertTrue(log, log.contains("[WARN]") && log.contains("contains reference to policy (" + policy + ")"));
        assertEquals(Arrays.asList("1"), query("SELECT COUNT(*) FROM LFC_STAGE_DATA WHERE technicalPolicyUuid = ?", policy));

        // With this property set, the reimport after reset no longer mentions the policy. The
        // property is cleared in finally so that other tests don't see it.
        System.setProperty("lifecycle.repository.artifacts", policy);
        try {
            Import.main(new String[] {"-r"});
            assertFalse(logOf(() -> Import.main(new String[] {"-i", BASIC_IMAGE})).contains(policy));
        } finally {
            System.clearProperty("lifecycle.repository.artifacts");
        }
    }

    @Test
    public void processCallbacksDecideWhetherAndHowAProcessIsImported() throws Exception {
        BeanFactoryHelper.use();
        try {
            ImportApi importApi = (ImportApi) BeanFactoryHelper.getBean("platform.lifecycle.importApi");
            // The first file in the image's processes folder, which holds the process named
            // Service Process, as the last assertion shows.
            ImageEntryFile file = new ImageEntryFactory().getImage(BASIC_IMAGE + "/processes").files().get(0);
            // A status whose second argument is false makes the import skip the process; true
            // stores it.
            importApi.importGovernanceProcess(file, false, (imported, existing) -> new ImportApi.ContinuousStatus(imported, false));
            assertEquals(0, count("LFC_PROCESS"));

            importApi.importGovernanceProcess(file, false, (imported, existing) -> new ImportApi.ContinuousStatus(imported, true));
            query("UPDATE LFC_PROCESS SET name = ?", "Changed");
            // The callback receives the stored process as existing, here with the changed name.
            // Asking for merge(true) replaces it with the imported one.
            importApi.importGovernanceProcess(file, false, (imported, existing) -> {
                assertEquals("Changed", existing.getName());
                return new ImportApi.ContinuousStatus(imported, true).merge(true);
            });
            assertEquals(Arrays.asList("Service Process"), query("SELECT name FROM LFC_PROCESS"));
        } finally {
            BeanFactoryHelper.release();
        }
    }

    @Test
    public void outsideTheProgramARecordFindsItsProcessIdInTheProcessList() throws Exception {
        Mapping mapping = new Mapping();
        mapping.loadMapping(getClass().getResource("/com/hp/systinet/platform/lifecycle/export/lifecycle-mapping.xml"));
        XMLContext castor = new XMLContext();
        castor.addMapping(mapping);
        // Without Spring, the field handler needs the list of process uuids to turn a record's
        // process uuid into an id. PROCESS_1 sits at index 1, the id expected below.
        ProcessUuidToIdFieldHandler.setProcesses(Arrays.asList(PropertiesUtil.toUuid(PROCESS_2), PropertiesUtil.toUuid(PROCESS_1)));
        String artifact = "/records/0e/artifact_33333333-0000-0000-0000-000000000001/governance_record_artifact_33333333-0000-0000-0000-000000000001.xml";
        try (FileReader reader = new FileReader(BASIC_IMAGE + artifact)) {
            assertEquals(Long.valueOf(1), ((GovernanceRecord) castor.createUnmarshaller().unmarshal(reader)).getProcessId());
        }
    }
}
