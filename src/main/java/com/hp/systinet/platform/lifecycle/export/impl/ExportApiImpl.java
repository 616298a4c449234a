/*
 * Writes governance processes, governance records and each record's runtime data and history data
 * as XML files into image directories below an export root, using one Castor marshaller for every
 * object. Bulk exports walk Hibernate scrollable results of UUIDs, load each entity through
 * ProcessApi or GovernanceApi, marshal it and then evict it from the Hibernate session through
 * ExportImportDao. Directory and file names come from PathGenerator, and directories come from
 * ImageEntryFactory with a configurable layout name. Each record gets its own artifact directory
 * holding the record file plus runtime-data and history-data subdirectories. Marshalling and I/O
 * failures are turned into LifecycleException with a localized message key.
 */
package com.hp.systinet.platform.lifecycle.export.impl;

import com.hp.systinet.platform.lifecycle.GovernanceProcess;
import com.hp.systinet.platform.lifecycle.GovernanceRecord;
import com.hp.systinet.platform.lifecycle.RuntimeData;
import com.hp.systinet.platform.lifecycle.exceptions.LifecycleException;
import com.hp.systinet.platform.lifecycle.export.ExportApi;
import com.hp.systinet.platform.lifecycle.export.dao.ExportImportDao;
import com.hp.systinet.platform.lifecycle.export.l10n.L10nLifecycleExport;
import com.hp.systinet.platform.lifecycle.export.marshaller.GovernanceProcessMarshaller;
import com.hp.systinet.platform.lifecycle.export.util.PathGenerator;
import com.hp.systinet.platform.lifecycle.governance.GovernanceApi;
import com.hp.systinet.platform.lifecycle.history.GovernanceHistoryRecord;
import com.hp.systinet.platform.lifecycle.process.ProcessApi;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.soa.image.ImageEntryDirectory;
import com.hp.systinet.soa.image.ImageEntryFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;
import org.hibernate.ScrollableResults;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * ExportApi implementation.
 */
@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
public class ExportApiImpl implements ExportApi, GovernanceProcessMarshaller {

	/**
	 * The logger is registered under the ExportApi interface name, so its output is configured by
	 * that category rather than by this class's name.
	 */
	private static final Log logger = LogFactory.getLog(ExportApi.class);
	
	/**
	 * Used by the record, runtime-data and history exports to load entities by artifact UUID;
	 * injection is optional.
	 */
	@Autowired(required=false)
	private GovernanceApi governanceApi;

	/**
	 * Supplies the scrollable UUID results for bulk exports and evicts exported entities from the
	 * Hibernate session.
	 */
	@Autowired(required=false)
	private ExportImportDao exportImportDao;

	/**
	 * A single marshaller instance is shared by all exports; each write first sets its writer and
	 * then marshals, so the two calls must stay paired in that order.
	 */
	@Autowired
	@Qualifier("platform.lifecycle.castor.marshaller")
	private Marshaller marshaller;
	
	@Autowired
	private ImageEntryFactory imageEntryFactory;
	
	@Autowired(required=false)
    private ProcessApi processApi;
	
	/**
	 * Layout names are passed to imageEntryFactory.createImage: processes default to "flat" and
	 * records to "hashed1"; the setters at the end of the class replace them.
	 */
	private String imageLayoutProcess = "flat";
	private String imageLayoutRecords = "hashed1";
	

	/**
	 * Processes are written before records, each from all persisted entities; both halves throw
	 * LifecycleException if the root path does not exist.
	 */
	public void exportGovernanceProcessesAndRecords(String path) {
		if (logger.isDebugEnabled()) {
			logger.debug("Export governance processes and records to directory: " + path);
		}
		
		exportGovernanceProcesses(path);
		exportGovernanceRecordsWithData(path);
	}
	
	/**
	 * Writes every process in the given collection into the processes subdirectory of the root
	 * path; nothing is loaded or evicted here.
	 */
	public void exportGovernanceProcesses(Collection<GovernanceProcess> processes, String path) {
		if (logger.isDebugEnabled()) {
			logger.debug("Export " + processes.size() + " governance processes to directory: " + path);
		}
		
		Validate.notNull(path, "Path to export governance processes must not be null.");
		
		// Only the root path is checked for existence; the processes subdirectory below it is
		// obtained from the image factory.
		checkFilePath(path);
		
		String processesPath = PathGenerator.getDirectoryPath(path, PathGenerator.DIRECTORY_PROCESSES);
		ImageEntryDirectory processesDirectory = imageEntryFactory.createImage(processesPath, imageLayoutProcess);		
			
		for (GovernanceProcess process : processes) {
			exportGovernanceProcess(process, processesDirectory);
		}		
	}

	/**
	 * The first column of each row is read as a process UUID; the process is loaded through
	 * ProcessApi, written, then evicted. The caller owns the cursor and must close it.
	 */
	public void exportGovernanceProcesses(ScrollableResults scrollableResults, String path) {
		if (logger.isDebugEnabled()) {
			logger.debug("Export governance processes to directory: " + path);
		}

		Validate.notNull(path, "Path to export governance processes must not be null.");

		checkFilePath(path);

		String processesPath = PathGenerator.getDirectoryPath(path, PathGenerator.DIRECTORY_PROCESSES);
		ImageEntryDirectory processesDirectory = imageEntryFactory.createImage(processesPath, imageLayoutProcess);

		while (scrollableResults.next()) {
			Uuid processUuid = (Uuid) scrollableResults.get(0);

			GovernanceProcess process = processApi.getProcess(processUuid);
			exportGovernanceProcess(process, processesDirectory);

			// Evicting after marshalling keeps processes loaded during a long scroll from piling
			// up in the session.
			exportImportDao.evictEntityFromHibernateSession(process);
		}
	}
	
	public void exportGovernanceProcesses(String path) {
		if (logger.isDebugEnabled()) {
			logger.debug("Export all persisted governance processes to directory: " + path);
		}
		// The finally block closes the cursor even when a process fails to export.
		ScrollableResults scrollableResults = exportImportDao.getScrollableResultsForAllProcesses();
		try {
			exportGovernanceProcesses(scrollableResults, path);
		} finally {
			scrollableResults.close();
		}
	}

	/**
	 * The file name is built from FILE_PROCESS and the process base UUID, so each process is
	 * written to its own file.
	 */
	private void exportGovernanceProcess(GovernanceProcess process, ImageEntryDirectory entryDirectory) {
		Validate.notNull(process, "Governance process object to export must not be null.");
		Validate.notNull(entryDirectory, "Entry directory to export governance process must not be null.");
		
		String fileName = PathGenerator.getFileName(PathGenerator.FILE_PROCESS, process.getBaseUuid());	
		
		if (logger.isDebugEnabled()) {
			logger.debug("Export governance process uuid "+process.getBaseUuid() + " to file " + fileName);
		}
		
		marshalObject(process, entryDirectory, fileName);
	}
	
	/**
	 * Same cursor handling as the process export: all governance record UUIDs are scrolled and the
	 * cursor is closed in finally.
	 */
	public void exportGovernanceRecordsWithData(String path) {

		if (logger.isDebugEnabled()) {
			logger.debug("Export all persisted governance records.");
		}

		ScrollableResults scrollableResults = exportImportDao.getScrollableResultsForAllGovernanceRecordsUuids();
		try {
			exportGovernanceRecordsWithData(scrollableResults, path);
		} finally {
			scrollableResults.close();
		}
	}

	/**
	 * Writes only the record files, each into its own artifact directory; runtime data and history
	 * data are not exported and nothing is evicted.
	 */
	public void exportGovernanceRecords(Collection<GovernanceRecord> records, String path) {

		Validate.notNull(records, "List of governance records must not be null.");

		if (logger.isDebugEnabled()) {
			logger.debug("Export " + records.size() + " governance records to directory: " + path);
		}

		Validate.notNull(path, "Path to export governance records must not be null.");

		checkFilePath(path);

		String recordsPath = PathGenerator.getDirectoryPath(path, PathGenerator.DIRECTORY_RECORDS);
		ImageEntryDirectory recordsDirectory = imageEntryFactory.createImage(recordsPath, imageLayoutRecords);

		for (GovernanceRecord record : records) {
			exportGovernanceRecord(record, recordsDirectory);
		}

	}

	/**
	 * For each artifact UUID the record is loaded, its file written, then its runtime data and
	 * history data written, and finally the record is evicted. The record must be written first
	 * because the later two steps use the artifact directory it returns.
	 */
	public void exportGovernanceRecordsWithData(ScrollableResults scrollableResults, String path) {
		Validate.notNull(scrollableResults, "Scrollable result of governance records must not be null.");

		if (logger.isDebugEnabled()) {
			logger.debug("Export governance records to directory: " + path);
		}

		Validate.notNull(path, "Path to export governance records must not be null.");
		checkFilePath(path);

		String recordsPath = PathGenerator.getDirectoryPath(path, PathGenerator.DIRECTORY_RECORDS);

		ImageEntryDirectory recordsDirectory = imageEntryFactory.createImage(recordsPath, imageLayoutRecords);

		while (scrollableResults.next()) {
			Uuid artifactUuid = (Uuid) scrollableResults.get(0);

			GovernanceRecord record = governanceApi.getGovernanceRecord(artifactUuid);
			ImageEntryDirectory recordDirectory = exportGovernanceRecord(record, recordsDirectory);

			// list of persisted runtime data
			exportRuntimeData(record, recordDirectory);

			// list of persisted history data
			exportHistoryData(record, recordDirectory);

			// remove from session
			exportImportDao.evictEntityFromHibernateSession(record);
		}
	}

	/**
	 * Creates the artifact directory named from DIRECTORY_ARTIFACT and the artifact UUID, writes
	 * the record file into it and returns that directory so callers can add the runtime-data and
	 * history-data subdirectories.
	 */
	private ImageEntryDirectory exportGovernanceRecord(GovernanceRecord record, ImageEntryDirectory entryDirectory) {
		Validate.notNull(record, "Governance record object to export must not be null.");
		Validate.notNull(entryDirectory, "Entry directory to export governance record must not be null.");
		
		String governanceRecordDirectoryName = PathGenerator.getDirectoryName(PathGenerator.DIRECTORY_ARTIFACT, record.getArtifactUuid());
		ImageEntryDirectory governanceRecordEntryDirectory = entryDirectory.createEntryDirectory(governanceRecordDirectoryName);		
		
		String fileName = PathGenerator.getFileName(PathGenerator.FILE_GOVERNANCE_RECORD, record.getArtifactUuid());		
		if (logger.isDebugEnabled()) {
			logger.debug("Export governance record for artifact uuid "+record.getArtifactUuid()+ " to file " + fileName);
		}
		marshalObject(record, governanceRecordEntryDirectory, fileName);

		return governanceRecordEntryDirectory;
	}

	/**
	 * Loads all runtime data of the record's artifact through GovernanceApi and hands it to the
	 * collection overload; the returned list is not used by the caller shown here.
	 */
	private List<RuntimeData> exportRuntimeData(GovernanceRecord record, ImageEntryDirectory directory) {
		Validate.notNull(record, "Governance record object whose runtime data will be exported must not be null.");
		Validate.notNull(directory, "Directory entry to export runtime data must not be null.");
		
		if (logger.isDebugEnabled()) {
			logger.debug("Export all persisted runtime data for governance record with atrifact uuid " + record.getArtifactUuid()+ " to directory " + directory.getName());
		}
		
		List<RuntimeData> runtimeData = governanceApi.getAllRuntimeData(record.getArtifactUuid());

		exportRuntimeData(record, runtimeData, directory );
		
		return runtimeData;
		
	}
	
	private void exportRuntimeData(GovernanceRecord record, Collection<RuntimeData> runtimeData,
			ImageEntryDirectory governanceRecordEntryDirectory) {
		Validate.notNull(runtimeData, "Runtime data list must not be null.");
		Validate.notNull(record, "Governance record object whose runtime data will be exported must not be null.");
		Validate.notNull(governanceRecordEntryDirectory, "Entry directory to export runtime data must not be null.");
		

		// The subdirectory is requested before the loop, so a record with no runtime data still
		// gets a runtime-data directory entry.
		ImageEntryDirectory runtimeDataEntryDirectory = governanceRecordEntryDirectory.createEntryDirectory(PathGenerator.DIRECTORY_RUNTIME_DATA);
		
		if (logger.isDebugEnabled()) {
			logger.debug("Export " + runtimeData.size() + " runtime data for governance record with atrifact uuid " + record.getArtifactUuid()+ " to directory " + runtimeDataEntryDirectory.getName());
		}
		
		// Each item is evicted right after its file is written, which keeps the session small for
		// records with many runtime data entries.
		for (RuntimeData data : runtimeData) {
			exportRuntimeData(data, runtimeDataEntryDirectory);

			// remove from session
			exportImportDao.evictEntityFromHibernateSession(data);			
		}
		
	}
	
	/**
	 * One file per runtime data item, named from FILE_RUNTIME_DATA and the item's base UUID.
	 */
	private void exportRuntimeData(RuntimeData data, ImageEntryDirectory runtimeDataEntryDirectory) {
		Validate.notNull(data, "Runtime data object to export must not be null.");
		Validate.notNull(runtimeDataEntryDirectory, "Path to export runtime data must not be null.");

		String fileName = PathGenerator.getFileName(PathGenerator.FILE_RUNTIME_DATA, data.getBaseUuid());

		if (logger.isDebugEnabled()) {
			logger.debug("Export runtime data to file " + fileName);
		}
				
		marshalObject(data, runtimeDataEntryDirectory, fileName);
	}
	
	/**
	 * Loads the record's history through GovernanceApi and hands it to the collection overload,
	 * which writes and evicts each entry.
	 */
	private List<GovernanceHistoryRecord> exportHistoryData(GovernanceRecord record, ImageEntryDirectory governanceRecordEntryDirectory ) {
		Validate.notNull(record, "Governance record object whose history data will be exported must not be null.");
		Validate.notNull(governanceRecordEntryDirectory, "Directory entry to export history data must not be null.");
		
		if (logger.isDebugEnabled()) {
			logger.debug("Export all persisted history data for governance record with atrifact uuid " + record.getArtifactUuid() + ".");
		}
		List<GovernanceHistoryRecord> historyData = governanceApi.getHistoryData(record.getArtifactUuid());							

		exportHistoryData(record, historyData, governanceRecordEntryDirectory );

		return historyData;		
	}
	
	private void exportHistoryData(GovernanceRecord record, Collection<GovernanceHistoryRecord> historyData,
			ImageEntryDirectory governanceRecordEntryDirectory) {
		
		Validate.notNull(historyData, "History data list must not be null.");
		Validate.notNull(record, "Governance record object whose history data will be exported must not be null.");
		Validate.notNull(governanceRecordEntryDirectory, "Directory entry to export history data must not be null.");
		
		if (logger.isDebugEnabled()) {
			logger.debug("Export " + historyData.size() + " history data for governance record with atrifact uuid " + record.getArtifactUuid() + ".");
		}
		
		// As with runtime data, the history-data subdirectory is requested even when the history
		// list is empty.
		ImageEntryDirectory historyDataEntryDirectory = governanceRecordEntryDirectory.createEntryDirectory(PathGenerator.DIRECTORY_HISTORY_DATA);		
		
		for (GovernanceHistoryRecord historyRecord : historyData) {
			exportHistoryData(historyRecord, historyDataEntryDirectory);

			// remove from session
			exportImportDao.evictEntityFromHibernateSession(historyRecord);
		}		
	}
	
	/**
	 * One file per history entry, named from FILE_HISTORY_DATA and the entry's base UUID.
	 */
	private void exportHistoryData(GovernanceHistoryRecord historyRecord, ImageEntryDirectory historyDataEntryDirectory) {
		Validate.notNull(historyRecord, "History data object to export must not be null.");
		Validate.notNull(historyDataEntryDirectory, "Directory entry to export history data must not be null.");
		
		String fileName = PathGenerator.getFileName(PathGenerator.FILE_HISTORY_DATA, historyRecord.getBaseUuid());		
		
		if (logger.isDebugEnabled()) {
			logger.debug("Export history data to file " + fileName);
		}
				
		marshalObject(historyRecord, historyDataEntryDirectory, fileName);
		
	}


	/**
	 * Adds runtime data to an image that already exists: getImage is used instead of createImage,
	 * and when the records image is absent the method only logs at debug level and returns. Unlike
	 * the bulk path it neither checks the root path on disk nor evicts the written entities.
	 */
	public void exportRuntimeData(GovernanceRecord record,  Collection<? extends RuntimeData> runtimeData, String imageRootPath) {
		Validate.notNull(runtimeData, "Runtime data list must not be null.");
		Validate.notNull(record, "Governance record object whose runtime data will be exported must not be null.");

		Validate.notNull(imageRootPath, "Path to image root must not be null.");

		String recordsPath = PathGenerator.getDirectoryPath(imageRootPath, PathGenerator.DIRECTORY_RECORDS);

		ImageEntryDirectory recordsDirectory = imageEntryFactory.getImage(recordsPath);
		if (recordsDirectory == null) {
			logger.debug("There is no image for governance records at path " + recordsPath + ".");
			return;
		}
		
		String governanceRecordDirectoryName = PathGenerator.getDirectoryName(PathGenerator.DIRECTORY_ARTIFACT, record.getArtifactUuid());
		ImageEntryDirectory governanceRecordEntryDirectory = recordsDirectory.createEntryDirectory(governanceRecordDirectoryName);
		
		// Covers the case where the image directory returns no artifact directory; the runtime
		// data is then skipped silently.
		if (governanceRecordEntryDirectory == null) {
			logger.debug("There is no image directory for governance record with uuid " + record.getArtifactUuid() + ".");
			return;
		}		

		ImageEntryDirectory runtimeDataEntryDirectory = governanceRecordEntryDirectory.createEntryDirectory(PathGenerator.DIRECTORY_RUNTIME_DATA);
		
		if (logger.isDebugEnabled()) {
			logger.debug("Export " + runtimeData.size() + " runtime data for governance record with atrifact uuid " + record.getArtifactUuid()+ " to directory " + runtimeDataEntryDirectory.getName());
		}
		
		for (RuntimeData data : runtimeData) {
			exportRuntimeData(data, runtimeDataEntryDirectory);
		}
	}

	
	/**
	 * Mirrors the runtime-data overload above for history entries: it works only on an existing
	 * records image, returns quietly when the image or artifact directory is missing, and does not
	 * evict.
	 */
	public void exportHistoryData(GovernanceRecord record,  Collection<? extends GovernanceHistoryRecord>  historyData, String imageRootPath) {
		Validate.notNull(historyData, "History data list must not be null.");
		Validate.notNull(record, "Governance record object whose history data will be exported must not be null.");
		Validate.notNull(imageRootPath, "Path to image root must not be null.");		
		
		String recordsPath = PathGenerator.getDirectoryPath(imageRootPath, PathGenerator.DIRECTORY_RECORDS);

		ImageEntryDirectory recordsDirectory = imageEntryFactory.getImage(recordsPath);
		if (recordsDirectory == null) {
			logger.debug("There is no image for governance records at path " + recordsPath + ".");
			return;
		}
		
		String governanceRecordDirectoryName = PathGenerator.getDirectoryName(PathGenerator.DIRECTORY_ARTIFACT, record.getArtifactUuid());
		ImageEntryDirectory governanceRecordEntryDirectory = recordsDirectory.createEntryDirectory(governanceRecordDirectoryName);
		
		if (governanceRecordEntryDirectory == null) {
			logger.debug("There is no image directory for governance record with uuid " + record.getArtifactUuid() + ".");
			return;
		}		
				
		if (logger.isDebugEnabled()) {
			logger.debug("Export " + historyData.size() + " history data for governance record with atrifact uuid " + record.getArtifactUuid() + ".");
		}		

		ImageEntryDirectory historyDataEntryDirectory = governanceRecordEntryDirectory.createEntryDirectory(PathGenerator.DIRECTORY_HISTORY_DATA);
		
		for (GovernanceHistoryRecord historyRecord : historyData) {
			exportHistoryData(historyRecord, historyDataEntryDirectory);

		}
	}

	
	/**
	 * Opens the entry file, marshals the object through the shared marshaller and closes both the
	 * writer and the stream in finally. IOException, including one raised while closing, maps to
	 * the cant_load_mapping_or_create_write key with the file name; MarshalException and
	 * ValidationException map to their own keys with the object as argument.
	 */
	private void marshalObject(Object object, ImageEntryDirectory entryDirectory, String fileName) throws LifecycleException {
		try {
			OutputStream outputStream = entryDirectory.createEntryFile(fileName);
			// Written in UTF-8, the encoding that the marshaller declares in the XML.
			OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
			try {
				marshaller.setWriter(writer);
				marshaller.marshal(object);
			} finally {
				// The writer is closed first so its buffered characters are flushed into the
				// stream before the stream itself is closed.
				writer.close();
				outputStream.close();
			}
		} catch (IOException ioe) {
			logger.error("Can't create ouput file " + fileName, ioe);
			throw new LifecycleException((new L10nLifecycleExport("cant_load_mapping_or_create_write")).arg(fileName));
		} catch (MarshalException me) {
			logger.error("Can't marshal object.", me);
			throw new LifecycleException((new L10nLifecycleExport("cant_marshal_object")).arg(object));
		} catch (ValidationException ve) {
			logger.error("Can't marshal object due to validation error.", ve);
			throw new LifecycleException((new L10nLifecycleExport("cant_marshal_object_validation")).arg(object));
		}
	}

	/**
	 * Marshals a process to a caller-supplied writer and always closes that writer in finally, so
	 * the caller must not reuse it afterwards; a failure while closing is only logged and does not
	 * replace an earlier exception.
	 */
	public void marshalGovernanceProcess(GovernanceProcess governanceProcess, Writer writer) throws LifecycleException{
		try {
			marshaller.setWriter(writer);
			marshaller.marshal(governanceProcess);
		} catch (IOException ioe) {
			logger.error("Can't write ouput stream ", ioe);
			throw new LifecycleException((new L10nLifecycleExport("cant_marshal_object")).arg(governanceProcess));
		} catch (MarshalException me) {
			logger.error("Can't marshal object.", me);
			throw new LifecycleException((new L10nLifecycleExport("cant_marshal_object")).arg(governanceProcess));
		} catch (ValidationException ve) {
			logger.error("Can't marshal object due to validation error.", ve);
			throw new LifecycleException((new L10nLifecycleExport("cant_marshal_object_validation")).arg(governanceProcess));
		} finally {
			try {
				writer.close();
			} catch (IOException ex) {
				logger.error("Can't close writer.", ex);
			}
		}		
	}
		
	/**
	 * Checks only that the path exists; whether it is a directory or writable is left to the image
	 * factory.
	 */
	private void checkFilePath(String path) {
		File pathFile = new File(path);
		if (!pathFile.exists()) {
			logger.debug("Path " + path + " doesnt exists.");
			throw new LifecycleException((new L10nLifecycleExport("path_doesnt_exists")).arg(path));
		}
	}

	/**
	 * The new layout name takes effect on the next call that creates a processes image.
	 */
	public void setImageLayoutProcess(String imageLayoutProcess) {
		this.imageLayoutProcess = imageLayoutProcess;
	}

	public void setImageLayoutRecords(String imageLayoutRecords) {
		this.imageLayoutRecords = imageLayoutRecords;
	}
	
}
