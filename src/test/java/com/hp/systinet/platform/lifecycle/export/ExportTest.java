/*
 * Tests the Export and Import command-line mains and the export API, each test on a fresh database
 * from LifecycleTestSupport. Images are compared through contents, which maps the relative path of
 * each XML file in an image folder to a canonical form; attribute order, child order and text
 * therefore do not affect a comparison. The round-trip test checks that exporting, resetting and
 * importing again reproduces both the files and the table row counts.
 */
package com.hp.systinet.platform.lifecycle.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.systinet.platform.lifecycle.GovernanceProcess;
import com.hp.systinet.platform.lifecycle.GovernanceRecord;
import com.hp.systinet.platform.lifecycle.exceptions.LifecycleException;
import com.hp.systinet.platform.lifecycle.export.l10n.L10nLifecycleExport;
import com.hp.systinet.platform.lifecycle.export.marshaller.GovernanceProcessMarshaller;
import com.hp.systinet.platform.lifecycle.export.util.FilterNameStartsWith;
import com.hp.systinet.platform.lifecycle.export.util.MappedBeanAttributesComparator;
import com.hp.systinet.platform.lifecycle.governance.GovernanceApi;
import com.hp.systinet.platform.lifecycle.manualtask.ManualTaskData;
import com.hp.systinet.platform.lifecycle.process.ProcessApi;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.util.PropertiesUtil;
import com.hp.systinet.spring.BeanFactoryHelper;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.exolab.castor.xml.XMLContext;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Export -e of the database into an image, and the export API.
 */
public class ExportTest extends LifecycleTestSupport {

    /**
     * Base uuid of the artifact whose governance record the basic image holds; the expected record
     * folder paths are built from it.
     */
    private static final String ARTIFACT_1 = "33333333-0000-0000-0000-000000000001";

    @Test
    public void exportedImageImportsAndExportsAgainTheSame() throws Exception {
        Import.main(new String[] {"-i", BASIC_IMAGE});
        // Row counts per table after the first import, checked again at the end to prove that
        // reset and reimport restore the same rows.
        int[] counts = new int[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            counts[i] = count(TABLES[i]);
        }
        File image2 = temp.newFolder("image2");
        Export.main(new String[] {"-e", image2.getPath()});
        // Reset empties the database, so the next import starts from only what image2 holds.
        Reset.main(new String[] {"-r"});
        Import.main(new String[] {"-i", image2.getPath()});
        File image3 = temp.newFolder("image3");
        Export.main(new String[] {"-e", image3.getPath()});

        Map<String, String> files2 = contents(image2);
        // The exported basic image must come to exactly ten XML files.
        assertEquals(10, files2.size());
        assertTrue(files2.toString(), files2.containsKey("records/0e/artifact_" + ARTIFACT_1 + "/runtime_data/runtime_data_44444444-0000-0000-0000-0000000000011.xml"));
        // The record file refers to its process by base uuid rather than by database id. The
        // approvalStarted value is searched for anywhere in the image.
        assertTrue(files2.toString(), files2.get("records/0e/artifact_" + ARTIFACT_1 + "/governance_record_artifact_" + ARTIFACT_1 + ".xml")
                .contains("@process=" + PROCESS_1) && files2.toString().contains("@approvalStarted=1700000000000"));
        // A second export, made after the reimport, must match the first one file for file in
        // canonical form.
        assertEquals(files2, contents(image3));
        for (int i = 0; i < TABLES.length; i++) {
            assertEquals(TABLES[i], counts[i], count(TABLES[i]));
        }
    }

    @Test
    public void imagesKeepTheirTextOnAMachineOfAnotherCharset() throws Exception {
        Import.main(new String[] {"-i", BASIC_IMAGE});
        // A name with a non-ASCII character, to check that it survives export and import in JVMs
        // whose default charset is ISO-8859-1.
        query("UPDATE LFC_PROCESS SET name = ? WHERE baseUuid = ?", "\u00dcbergang", PROCESS_1);
        // DB_CLOSE_DELAY=-1 keeps the H2 database open in this JVM, so it is shut down to let the
        // separate tool JVM open the database file.
        query("SHUTDOWN");
        File image = temp.newFolder("image");
        assertEquals("0", runTool("Export", "-e", image.getPath())[0]);
        // contents decodes every file as UTF-8, so this match shows that export wrote the name in
        // UTF-8 whatever the tool JVM's charset.
        assertTrue(contents(image).get("processes/process_" + PROCESS_1 + ".xml").contains("@name=\u00dcbergang"));
        assertEquals("0", runTool("Import", "-r", "-i", image.getPath())[0]);
        // Reading the name back after an import with reset in the other JVM shows that the text
        // also survives the import side.
        assertEquals(Arrays.asList("\u00dcbergang"), query("SELECT name FROM LFC_PROCESS WHERE baseUuid = ?", PROCESS_1));
    }

    @Test
    public void exportStopsOnAMissingFolder() throws Exception {
        File missing = new File(temp.getRoot(), "missing");
        try {
            // A missing target folder is an error; export does not create it, as the final
            // assertion checks.
            Export.main(new String[] {"-e", missing.getPath()});
            fail();
        } catch (LifecycleException e) {
            // The expected text is built from the same localized message key, so the assertion
            // does not depend on the wording.
            assertEquals(new L10nLifecycleExport("path_doesnt_exists").arg(missing.getPath()).getString(), e.getMessage());
        }
        assertFalse(missing.exists());
    }

    @Test
    public void exportApiWritesTheGivenObjectsOnly() throws Exception {
        Import.main(new String[] {"-i", BASIC_IMAGE});
        File image = temp.newFolder("image");
        File noImage = temp.newFolder("noImage");
        // Opens the shared Spring context for the API beans; the finally block releases it so that
        // later tests start without it.
        BeanFactoryHelper.use();
        try {
            ExportApi exportApi = (ExportApi) BeanFactoryHelper.getBean("platform.lifecycle.exportApi");
            ProcessApi processApi = (ProcessApi) BeanFactoryHelper.getBean("platform.lifecycle.processApi");
            GovernanceApi governanceApi = (GovernanceApi) BeanFactoryHelper.getBean("platform.lifecycle.governanceApi");
            GovernanceProcess process = processApi.getProcess(PropertiesUtil.toUuid(PROCESS_1));
            GovernanceRecord record = governanceApi.getGovernanceRecord(PropertiesUtil.toUuid(ARTIFACT_1));
            // Only the given process and record are written. The sorted keys of contents place the
            // processes folder before records.
            exportApi.exportGovernanceProcesses(Collections.singleton(process), image.getPath());
            exportApi.exportGovernanceRecords(Collections.singleton(record), image.getPath());
            String recordFolder = "records/0e/artifact_" + ARTIFACT_1 + "/";
            assertEquals(Arrays.asList("processes/process_" + PROCESS_1 + ".xml", recordFolder + "governance_record_artifact_" + ARTIFACT_1 + ".xml"),
                    new ArrayList<String>(contents(image).keySet()));

            ManualTaskData task = new ManualTaskData();
            task.setBaseUuid(PropertiesUtil.newUuid());
            // A manual task built here with a fresh base uuid is exported as runtime data and
            // named by that uuid.
            exportApi.exportRuntimeData(record, Collections.singleton(task), image.getPath());
            exportApi.exportHistoryData(record, governanceApi.getHistoryData(record.getArtifactUuid()), image.getPath());
            // Runtime and history data written into a folder the record was never exported to must
            // leave that folder empty, as the noImage check asserts.
            exportApi.exportRuntimeData(record, Collections.singleton(task), noImage.getPath());
            exportApi.exportHistoryData(record, governanceApi.getHistoryData(record.getArtifactUuid()), noImage.getPath());
            assertTrue(contents(image).containsKey(recordFolder + "runtime_data/runtime_data_" + task.getBaseUuid() + ".xml"));
            assertTrue(contents(image).containsKey(recordFolder + "history_data/history_data_66666666-0000-0000-0000-000000000001.xml"));
            // The process, the record, one runtime file and one history file.
            assertEquals(4, contents(image).size());
            assertEquals(0, noImage.list().length);

            StringWriter writer = new StringWriter();
            ((GovernanceProcessMarshaller) exportApi).marshalGovernanceProcess(process, writer);
            assertEquals(contents(image).get("processes/process_" + PROCESS_1 + ".xml"), canonical(writer.toString()));
        } finally {
            BeanFactoryHelper.release();
        }
    }

    @Test
    public void comparatorOnTheMappingTellsRecordsApart() throws Exception {
        BeanFactoryHelper.use();
        try {
            XMLContext castor = (XMLContext) BeanFactoryHelper.getBean("platform.lifecycle.castor.context");
            // The comparator takes GovernanceRecord's attributes from the Castor class descriptor
            // of the context's mapping, limited to TYPES_BASIC.
            MappedBeanAttributesComparator comparator = new MappedBeanAttributesComparator(castor.getInternalContext()
                    .getXMLClassDescriptorResolver().resolve(GovernanceRecord.class), MappedBeanAttributesComparator.TYPES_BASIC);
            GovernanceRecord record = new GovernanceRecord();
            record.setArtifactUuid(PropertiesUtil.toUuid(ARTIFACT_1));
            record.setState(new Category("Testing"));
            GovernanceRecord same = new GovernanceRecord();
            same.setArtifactUuid(PropertiesUtil.toUuid(ARTIFACT_1));
            same.setState(new Category("Testing"));
            // compare is true when the mapped attributes are equal. Changing the state or the last
            // validation status makes it false, and a null argument throws
            // IllegalArgumentException.
            assertTrue(comparator.compare(record, same));
            same.setState(new Category("Production"));
            assertFalse(comparator.compare(record, same));
            same.setState(new Category("Testing"));
            same.setLastValidationStatus(1);
            assertFalse(comparator.compare(record, same));
            try {
                comparator.compare(record, null);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        } finally {
            BeanFactoryHelper.release();
        }
    }

    @Test
    public void nameFilterAcceptsNamesStartingWithItsPatternAndRefusesNull() {
        FilterNameStartsWith filter = new FilterNameStartsWith("process");
        // Only the name prefix is checked here; the folder argument is passed as null.
        assertTrue(filter.accept(null, "process_1.xml"));
        assertFalse(filter.accept(null, "runtime_data_1.xml"));
        try {
            new FilterNameStartsWith(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * @return each file of the image by its path, as canonical XML
     */
    private static Map<String, String> contents(File image) throws Exception {
        // The TreeMap keeps keys sorted, so the order in which Files.walk visits files does not
        // matter, and key lists come out in path order.
        Map<String, String> contents = new TreeMap<String, String>();
        try (Stream<Path> paths = Files.walk(image.toPath())) {
            // Only XML files are kept; folders and other files are skipped. The stream is adapted
            // to an Iterable so that the loop body may throw checked exceptions.
            for (Path path : (Iterable<Path>) paths.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                // Keys are relative to the image root, and bytes are decoded as UTF-8 whatever the
                // platform charset.
                contents.put(image.toPath().relativize(path).toString(), canonical(new String(Files.readAllBytes(path), "UTF-8")));
            }
        }
        return contents;
    }

    /**
     * @return the elements and values of the XML, with the children of each element sorted
     */
    private static String canonical(String xml) throws Exception {
        return canonical(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement());
    }

    private static String canonical(Element element) {
        List<String> parts = new ArrayList<String>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            // Attributes become "@name=value" parts. Text content is never read, so only
            // attributes and child elements count.
            parts.add("@" + attributes.item(i).getNodeName() + "=" + attributes.item(i).getNodeValue());
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                parts.add(canonical((Element) child));
            }
        }
        // Sorting makes the order of attributes and children irrelevant. For <a y="2"
        // x="1"><b/></a> the parts sort to "<b[]>", "@x=1", "@y=2", because '<' comes before '@',
        // which gives "<a[<b[]>, @x=1, @y=2]>".
        Collections.sort(parts);
        return "<" + element.getTagName() + parts + ">";
    }
}
