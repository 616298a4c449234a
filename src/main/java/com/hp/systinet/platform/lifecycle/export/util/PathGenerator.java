package com.hp.systinet.platform.lifecycle.export.util;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.io.File;

import org.apache.commons.lang.Validate;

/**
 * Class contain list of necessary constants for file structure of import/export directory
 */
public class PathGenerator {

    public final static String DIRECTORY_PROCESSES = "processes";
    public final static String DIRECTORY_RECORDS = "records";

    public final static String DIRECTORY_ARTIFACT = "artifact";

    public final static String DIRECTORY_RUNTIME_DATA = "runtime_data";

    public final static String DIRECTORY_HISTORY_DATA = "history_data";

    public final static String FILE_PROCESS = "process";

    public final static String FILE_RUNTIME_DATA = "runtime_data";

    public final static String FILE_HISTORY_DATA = "history_data";

    public final static String FILE_GOVERNANCE_RECORD = "governance_record_artifact";

    public final static String XML_FILE = ".xml";

    /**
     * Method creates directory path on the filesystem
     *
     * @param path to the base directory
     * @param name of the directory
     * @return direcotry path in structure
     */
    public static String getDirectoryPath(String path, String name) {
        // For example, ("/exp", "processes") gives "/exp/processes" on Unix.
        return path + File.separator + name;
    }


    /**
     * Method creates path for file on the filesystem
     *
     * @param path to the base directory
     * @param name of the file
     * @param uuid in the name of file
     * @return path in structure
     */
    public static String getFilePathAndName(String path, String name, Uuid uuid) {
        Validate.notNull(uuid, "Uuid must not be null.");

        // For example, ("/exp", "process", id) gives "/exp/process_" + id + ".xml". The file part
        // must stay identical to getFileName.
        return path + File.separator + name + "_" + uuid.toString() + XML_FILE;
    }

    /**
     * Method creates name for file on the filesystem
     *
     * @param name of the file
     * @param uuid in the name of file
     * @return file name in structure
     */
    public static String getFileName(String name, Uuid uuid) {
        Validate.notNull(uuid, "Uuid must not be null.");

        // DIRECTORY_RUNTIME_DATA and FILE_RUNTIME_DATA share the same text. Only this ".xml"
        // suffix tells the file apart from the directory.
        return name + "_" + uuid.toString() + XML_FILE;
    }

    /**
     * Method creates directory path on the filesystem
     *
     * @param path to the base directory
     * @param name of the direcotry
     * @return direcotry path in structure
     */
    public static String getDirectoryPath(String path, String name, Uuid uuid) {
        Validate.notNull(uuid, "Uuid must not be null.");

        return path + File.separator + getDirectoryName(name, uuid);
    }

    /**
     * Method creates name of the directory.
     *
     * @param name of the directory
     * @param uuid in the direcotry name
     * @return direcotry name in structure
     */
    public static String getDirectoryName(String name, Uuid uuid) {
        Validate.notNull(uuid, "Uuid must not be null.");

        // Directory names get the same "_" + uuid suffix as files but no extension. For example,
        // "records_" + id.
        return name + "_" + uuid.toString();
    }
}
