package com.hp.systinet.platform.lifecycle.export.impl;

import com.hp.systinet.platform.lifecycle.GovernanceProcess;
import com.hp.systinet.platform.lifecycle.GovernanceRecord;
import com.hp.systinet.platform.lifecycle.RuntimeData;
import com.hp.systinet.platform.lifecycle.approval.ApprovalStateData;
import com.hp.systinet.platform.lifecycle.approval.ApprovalStateDataRecord;
import com.hp.systinet.platform.lifecycle.automaticaction.AutomaticActionConfiguration;
import com.hp.systinet.platform.lifecycle.automaticaction.AutomaticActionEvent;
import com.hp.systinet.platform.lifecycle.automaticaction.domain.AutomaticActionDefinitionData;
import com.hp.systinet.platform.lifecycle.automaticactionkinds.changeacl.ChangeAclConfiguration;
import com.hp.systinet.platform.lifecycle.automaticactionkinds.changeowner.ChangeOwnerConfiguration;
import com.hp.systinet.platform.lifecycle.exceptions.LifecycleException;
import com.hp.systinet.platform.lifecycle.export.ImportApi;
import com.hp.systinet.platform.lifecycle.export.dao.ExportImportDao;
import com.hp.systinet.platform.lifecycle.export.handler.ApprovalCounterToPromotionUuidHandler;
import com.hp.systinet.platform.lifecycle.export.l10n.L10nLifecycleExport;
import com.hp.systinet.platform.lifecycle.export.util.PathGenerator;
import com.hp.systinet.platform.lifecycle.governance.GovernanceApi;
import com.hp.systinet.platform.lifecycle.governance.ManageGovernanceApi;
import com.hp.systinet.platform.lifecycle.history.ApprovalHistoryRecord;
import com.hp.systinet.platform.lifecycle.history.GovernanceHistoryRecord;
import com.hp.systinet.platform.lifecycle.process.GovernanceState;
import com.hp.systinet.platform.lifecycle.process.InitialStageInitialization;
import com.hp.systinet.platform.lifecycle.process.ManageProcessApi;
import com.hp.systinet.platform.lifecycle.process.NextStage;
import com.hp.systinet.platform.lifecycle.process.ProcessApi;
import com.hp.systinet.platform.lifecycle.process.StateDefinitionData;
import com.hp.systinet.platform.lifecycle.validation.ValidationDefinitionData;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.structures.ArtifactType;
import com.hp.systinet.security.SecurityManagerImpl;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.PrincipalCategory;
import com.hp.systinet.security.acl.PrincipalWithActions;
import com.hp.systinet.security.auth.SecurityContextImpl;
import com.hp.systinet.security.role.Principal;
import com.hp.systinet.soa.image.ImageEntryDirectory;
import com.hp.systinet.soa.image.ImageEntryFactory;
import com.hp.systinet.soa.image.ImageEntryFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of the {@link ImportApi}.
 *
 * @see ImportApi
 */
@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
public class ImportApiImpl implements ImportApi {
    private static final List<Action> RO_ACTION = Arrays.asList(Action.READ);
    private static final List<Action> RW_ACTION = Arrays.asList(Action.READ, Action.WRITE);

    @Autowired @Qualifier("security.adminContext")
    private SecurityContextImpl ADMIN_SECURITY_CONTEXT;
    private static final Log logger = LogFactory.getLog(ImportApi.class);
    @Autowired(required = false)
    private GovernanceApi governanceApi;
    @Autowired(required = false)
    private ProcessApi processApi;   
    @Autowired(required = false)
    private ManageGovernanceApi manageGovernanceApi;
    @Autowired @Qualifier("platform.lifecycle.castor.unmarshaller")
    private Unmarshaller unmarshaller;
    @Autowired(required = false)
    private RepositoryService repositoryService;
    @Autowired
    private ExportImportDao exportImportDao;
    @Autowired
    private ImageEntryFactory imageEntryFactory;
    @Autowired
    private ManageProcessApi manageProcessApi;
    @Autowired
    private InitialStageInitialization initialStageInitialization;
    
    /**
     * Checks if the file exists.
     * 
     * @param path
     * 			the path to the file.
     * @throws LifecycleException
     * 			if the file doesn't exists.
     */
    private void checkFilePath(String path) {
    	if(!testFilePath(path)) {
    		logger.debug("Path " + path + " doesnt exists.");
    		throw new LifecycleException(new L10nLifecycleExport("path_doesnt_exists").arg(path));
    	}
    }
    
    /**
     * Tests if the file exists.
     * 
     * @param path
     * 			the path to the file.
     * @return
     * 			<code>true</code> if the file exists, <code>false</code> otherwise.
     */
    private boolean testFilePath(String path) {
    	File pathFile = new File(path);
    	return pathFile.exists();
    }
    
    /**
     * Unmarshal an object from the provided file. Method throws an exception if the file can't
     * be unmarshaled.
     * 
     * @param entryFile
     * 			the file with marshaled object. 
     * @return
     * 			The unmarshaled object.
     * @throws LifecycleException
     */
    private Object unmarshalObject(ImageEntryFile entryFile) throws LifecycleException {
    	try {
    		InputStream  inputStream = entryFile.getInputStream();
    		// Read in UTF-8, the encoding in which the export writes the images.
    		InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
    		try {
    			return unmarshaller.unmarshal(reader);
    		} finally {
    			reader.close();
    			inputStream.close();
    		}
    	} catch (FileNotFoundException fnfe) {
    		logger.error("Can't read input file " + entryFile.getName(), fnfe);
    		throw new LifecycleException(new L10nLifecycleExport("cant_read_input_file", 
    				entryFile.getName()), fnfe);
    	} catch (MarshalException me) {
    		logger.error("Can't unmarshal object [" + entryFile.getName() + "].", me);
    		throw new LifecycleException(new L10nLifecycleExport("cant_unmarshal_object", 
    				entryFile.getName()), me);
    	} catch (ValidationException ve) {
    		logger.error("Can't unmarshal object due to validation error [" + entryFile.getName() + "].", ve);
    		throw new LifecycleException(new L10nLifecycleExport("cant_unmarshal_object_validation", 
    				entryFile.getName()), ve);
    	} catch (IOException ioe){
    		logger.error("Can't read input file " + entryFile.getName(), ioe);
    		throw new LifecycleException(new L10nLifecycleExport("cant_read_input_file", 
    				entryFile.getName()), ioe);
    	}
    }
    
    /**
     * Gets all image entry files from given directory with files names that starts
     * with given pattern.
     * 
     * @param entryDirectory
     * 			the entry directory from which the files should be get.
     * @param pattern
     * 			requested files start name pattern.
     * @return
     * 			The list of files matching given pattern.
     */
    private List<ImageEntryFile> getImageEntryFileForPattern(ImageEntryDirectory entryDirectory, String pattern) {
    	List<ImageEntryFile> files = new ArrayList<ImageEntryFile>();
    	for (ImageEntryFile entryFile : entryDirectory.files()) {
    		// Matching is by name prefix only, so a file named, for example, "processes.xml" also
    		// matches the "process" pattern.
    		if (entryFile.getName().startsWith(pattern)) {
    			files.add(entryFile);
    		}
    	}
    	return files;
    }
    
    /**
     * Gets all image entry directories from given directory with names that starts
     * with given pattern.
     * 
     * @param entryDirectory
     * 			the entry directory from which the directories should be get.
     * @param pattern
     * 			requested directories start name pattern.
     * @return
     * 			The list of directories matching given pattern.
     */
    private List<ImageEntryDirectory> getImageEntryDirectoryForPattern(ImageEntryDirectory entryDirectory, String pattern) {
    	List<ImageEntryDirectory> files = new ArrayList<ImageEntryDirectory>();
    	for (ImageEntryDirectory entry : entryDirectory.dirs()) {
    		if (entry.getName().startsWith(pattern)) {
    			files.add(entry);
    		}
    	}
    	return files;
    }    

	/**
	 * @see ImportApi#importGovernanceProcessesAndRecords(java.lang.String, boolean, boolean)
	 */
	public void importGovernanceProcessesAndRecords(String path, boolean force, boolean migrate) {
		if (logger.isDebugEnabled()) {
			logger.debug("Import governance processes and records from directory: " + path);
		}
		// Processes are imported first so that records can refer to processes that already exist.
		importGovernanceProcesses(path, force, migrate);
		importGovernanceRecords(path);
    }

	/**
	 * @see ImportApi#importGovernanceProcesses(java.lang.String, boolean, boolean)
	 */
	public void importGovernanceProcesses(String path, boolean force, boolean migrate) {
		// The admin context is pushed for the whole process import and popped in finally, so an
		// exception during any process still restores the caller's context.
		pushAdminSecurityContext();
        try {
            if (logger.isDebugEnabled()) {
                    logger.debug("Import governance processes from directory: " + path);
            }
            Validate.notNull(path, "Path from which governance processes should be imported must not be null.");
            checkFilePath(path);
            String processesPath = PathGenerator.getDirectoryPath(path, PathGenerator.DIRECTORY_PROCESSES);
            if (! testFilePath(processesPath)) {
                    logger.debug("There is no image for governance processes at path " + processesPath + ".");
                    return;
            }
            ImageEntryDirectory processesDirectory = imageEntryFactory.getImage(processesPath);
            for (ImageEntryFile entryFile : getImageEntryFileForPattern(processesDirectory,
                            PathGenerator.FILE_PROCESS)) {
                    importGovernanceProcess(entryFile, force, migrate);
            }
        } finally {
            popSecurityContext();
        }
	}

	/**
	 * @see ImportApi#importGovernanceProcess(com.hp.systinet.soa.image.ImageEntryFile, boolean, boolean)
	 */
	public void importGovernanceProcess(ImageEntryFile entryFile, final boolean force, boolean migrate) {
        importGovernanceProcess(entryFile,migrate, new GovernanceProcessCallback() {
            public ContinuousStatus onImport(GovernanceProcess newOne, GovernanceProcess oldOne) {
                // An import proceeds when there is no existing process with the same base uuid, or
                // when force is set; force also switches to merging into the existing row.
                ContinuousStatus cs = new ContinuousStatus(newOne, oldOne == null || force);
                if(force)
                    cs.merge(true);
                return cs;
            }
        });
    }

    public void importGovernanceProcess(ImageEntryFile entryFile, boolean migrate, GovernanceProcessCallback... callbacks) {
        if (logger.isDebugEnabled()) {
            logger.debug("Import governance process from file: " + entryFile.getName());
        }
        Validate.notNull(entryFile, "Entry file from which governance process should be imorted must not be null.");
        GovernanceProcess process = (GovernanceProcess) unmarshalObject(entryFile);
        logger.info("Importing governance process: \"" + process.getName() + "\", [" + process.getBaseUuid() + "]");
        // This check only logs warnings, so it is skipped entirely when warnings are off; its
        // result is not used.
        if (logger.isWarnEnabled()) {
            checkPolicyExistence(process);
        }

        // Dangling next-state references must be pruned before security migration and saving,
        // because later steps look states up by category.
        adjustGovernanceProcess(process);
        if (migrate) {
            adjustGovernanceProcessSecurity(process);
        }
        GovernanceProcess existedProcess = processApi.getProcess(process.getBaseUuid());
        if (existedProcess != null) {
            // Reusing the existing id turns the save into an update of the stored process rather
            // than a second row for the same base uuid.
            process.setId(existedProcess.getId());
        }
        boolean doImport = true;
        boolean merge = false;

        // Every callback runs. The process proceeds only if all of them agree, but merge and the
        // imported instance come from the last callback, and each callback receives the process
        // returned by the one before it.
        for (GovernanceProcessCallback gpc : callbacks) {
            ContinuousStatus stat = gpc.onImport(process, existedProcess);
            doImport = doImport && stat.isProceed();
            merge = stat.isMerge();
            process = stat.getImported();
        }
        if (doImport) {
            // Merge is used only for an already persisted process; a new process with merge
            // requested is saved normally.
            if (merge && process.getId() != null) {
                manageProcessApi.mergeProcess(process);
            } else {
                manageProcessApi.saveOrUpdateProcess(process);
            }
            // Flushing and clearing after each process writes it to the database and keeps the
            // Hibernate session from growing over large imports.
            flushAndClearHibernateSession();
        } else {
            logger.info("Governance process \"" + process.getName() + "\" [" + process.getBaseUuid()
                    + "]: import was skipped, process was already added.");
        }
    }

    /**
	 * @see ImportApi#importGovernanceRecords(java.lang.String)
	 */
	public void importGovernanceRecords(String path) {
		if (logger.isDebugEnabled()) {
			logger.debug("Import governance records from directory: " + path);
		}
		Validate.notNull(path, "Path from which governance records should be imported must not be null.");
		checkFilePath(path);
		String recordsPath = PathGenerator.getDirectoryPath(path, PathGenerator.DIRECTORY_RECORDS);
		if (! testFilePath(recordsPath)) {
			logger.debug("There is no image for governance records at path " + recordsPath + ".");
			return;
		}
		ImageEntryDirectory recordsDirectory = imageEntryFactory.getImage(recordsPath);
		ApprovalCounterToPromotionUuidHandler.reset();
		for (ImageEntryDirectory directory : getImageEntryDirectoryForPattern(recordsDirectory, 
				PathGenerator.DIRECTORY_ARTIFACT)) {
			importGovernanceRecordData(directory);
		}
	}

	/**
	 * @see ImportApi#importGovernanceRecordData(com.hp.systinet.soa.image.ImageEntryDirectory).
	 */
	public void importGovernanceRecordData(ImageEntryDirectory directory) {
		if (logger.isDebugEnabled()) {
			logger.debug("Import governance record, runtime and history data from directory: " + directory.getName());
		}
		Validate.notNull(directory, "Entry directory from which governance record's data should be imported " +
				"must not be null.");
		List<ImageEntryFile> governanceRecordFile = 
			getImageEntryFileForPattern(directory, PathGenerator.FILE_GOVERNANCE_RECORD);
		// A record directory must contain exactly one governance record file; none or several
		// fails the whole import.
		if (governanceRecordFile.size() != 1) {
			logger.debug("There is no unique governance record's file to import in the directory " 
					+ directory.getName() + ".");
			throw new LifecycleException(new L10nLifecycleExport("path_doest_contain_record").arg(directory.getName()));
		}
		GovernanceRecord record = importGovernanceRecord(governanceRecordFile.get(0));
		// History is imported before the lifecycle status is set because the migration uses these
		// history entries. The list is null when there is no history directory.
		List<GovernanceHistoryRecord> ghrs = importHistoryData(record.getArtifactUuid(), directory);
		importRuntimeData(record, directory);
		setLifecycleStatus(record, ghrs);
		// Each record directory is flushed and cleared separately, so the session holds one
		// record's data at a time.
		flushAndClearHibernateSession();
	}
	
	/**
	 * Set the lifecycle state to the record to match declared state on artifact and lifecycle history. 
	 * 
     * @param record
     * 			the governance record to migrate.
     * @param ghrs
     * 			the lifecycle related governance history records of the governance record.
     */
	private void setLifecycleStatus(GovernanceRecord record, List<GovernanceHistoryRecord> ghrs) {
		governanceApi.migrateLFCStatus(record, ghrs);
	}

	/**
	 * @see ImportApi#importGovernanceRecord(com.hp.systinet.soa.image.ImageEntryFile)
	 */    
	public GovernanceRecord importGovernanceRecord(ImageEntryFile entryFile) {
		if (logger.isDebugEnabled()) {
			logger.debug("Import governance record from file: " + entryFile.getName());
		}
		Validate.notNull(entryFile, "Entry file from which governance record should be imported must not be null.");
		GovernanceRecord record = (GovernanceRecord) unmarshalObject(entryFile);
		logger.info("Importing governance record: [" + record.getArtifactUuid() + "]");
		GovernanceRecord existedRecord = governanceApi.getGovernanceRecord(record.getArtifactUuid());
		// An existing record takes precedence: the imported one is discarded and the stored one is
		// returned, so its runtime and history data attach to the stored record.
		if (existedRecord == null) {
			manageGovernanceApi.saveOrUpdateGovernanceRecord(record);
		} else {
            record = existedRecord;
            logger.info("Governance record [" + record.getArtifactUuid() + "]: " +
                    "import was skipped, record was already added.");
		}
		return record;
	}    
	
	/**
	 * @see ImportApi#importRuntimeData(com.hp.systinet.platform.lifecycle.GovernanceRecord, 
	 * com.hp.systinet.soa.image.ImageEntryDirectory)
	 */
	public void importRuntimeData(GovernanceRecord record, ImageEntryDirectory directory) {
		if (logger.isDebugEnabled()) {
			logger.debug("Import runtime data from directory: " + directory.getName());
		}
		Validate.notNull(directory, "Entry directory from which governance runtime data should be imported " +
				"must not be null.");
		ImageEntryDirectory runtimeDataEntryDirectory 
			= directory.getEntryDirectory(PathGenerator.DIRECTORY_RUNTIME_DATA);
		if (runtimeDataEntryDirectory == null) {
			logger.debug("Runtime data was not imported due to missing it's directory.");
			return;
		}
		for (ImageEntryFile entryFile : getImageEntryFileForPattern(runtimeDataEntryDirectory, 
				PathGenerator.FILE_RUNTIME_DATA)) {
			importRuntimeDataInstance(record, entryFile);
		}
	}

	/**
	 * @see ImportApi#importRuntimeDataInstance(com.hp.systinet.platform.lifecycle.GovernanceRecord, 
	 * com.hp.systinet.soa.image.ImageEntryFile)
	 */
	public void importRuntimeDataInstance(GovernanceRecord record, ImageEntryFile entryFile) {
		if (logger.isDebugEnabled()) {
			logger.debug("Import governance runtime data from file: " + entryFile.getName());
		}
		Validate.notNull(record, "Governance record for which runtime data should be imported must not be null.");
		Validate.notNull(entryFile, "Entry file from which the governance runtime data should be imported " +
				"must not be null.");
		RuntimeData data = (RuntimeData) unmarshalObject(entryFile);
		adjustRuntimeData(data, record);
		RuntimeData existedRuntimeData 
			= governanceApi.getRuntimeDataEntity(data.getBaseUuid(), RuntimeData.class);
		// Runtime and history entries are matched on base uuid; an entry already stored is skipped
		// and not updated.
		if (existedRuntimeData == null) {
			governanceApi.saveOrUpdateGovernanceData(data);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Can't import runtime data with base uuid " 
						+ data.getBaseUuid() + ". This runtime data has been imported yet.");
			}
		}
	}

	/**
	 * @see ImportApi#importHistoryData(com.hp.systinet.repository.sdm.properties.Uuid, 
	 * com.hp.systinet.soa.image.ImageEntryDirectory)
	 */
	public List<GovernanceHistoryRecord> importHistoryData(Uuid artifactUuid, ImageEntryDirectory directory) {
		if (logger.isDebugEnabled()) {
			logger.debug("Import history data from directory: " + directory.getName());
		}
		Validate.notNull(directory, "Entry file from which the governance history data should be imported " +
				"must not be null.");
		ImageEntryDirectory  historyDataEntryDirectory 
			= directory.getEntryDirectory(PathGenerator.DIRECTORY_HISTORY_DATA);
		if (historyDataEntryDirectory == null) {
			logger.debug("History data was not imported due to missing it's directory.");
			return null;
		}
		List<GovernanceHistoryRecord> list = new ArrayList<GovernanceHistoryRecord>();
		for (ImageEntryFile entryFile : getImageEntryFileForPattern(historyDataEntryDirectory, 
				PathGenerator.FILE_HISTORY_DATA)) {
			GovernanceHistoryRecord ghr = importHistoryDataInstance(artifactUuid, entryFile);
			if (ghr != null) {
				list.add(ghr);
			}
		}
		return list;
	}

	/**
	 * @see ImportApi#importHistoryDataInstance(com.hp.systinet.repository.sdm.properties.Uuid, 
	 * com.hp.systinet.soa.image.ImageEntryFile)
	 */
	public GovernanceHistoryRecord importHistoryDataInstance(Uuid  artifactUuid, ImageEntryFile entryFile) {
		if (logger.isDebugEnabled()) {
			logger.debug("Import governance history data from file: " + entryFile.getName());
		}		
		Validate.notNull(entryFile, "Entry file from which governance history data should be imported " +
				"must not be null.");
		GovernanceHistoryRecord data = (GovernanceHistoryRecord) unmarshalObject(entryFile);
		// The history entry is re-pointed at the artifact uuid of the directory's record before
		// the duplicate check.
		adjustHistoryData(data, artifactUuid);
		GovernanceHistoryRecord existedHistoryData = governanceApi.getHistoryDataEntity(data.getBaseUuid());		
		if (existedHistoryData == null) {
			manageGovernanceApi.saveOrUpdateGovernanceHistoryRecord(data);
			return data;
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Can't import history data with base uuid " 
						+ data.getBaseUuid() + ". This history data has been imported yet.");
			}
			// A skipped duplicate returns null, which the caller leaves out of the list passed to
			// the lifecycle migration.
			return null;
		}
	}
	
	/**
	 * Flushes and clears Hibernate session.
	 */
	private void flushAndClearHibernateSession() {
		exportImportDao.flushAndClearHibernateSession();
	}
	
	/**
	 * Checks for every validation state data the policy existence on which the validation state data
	 * refers.
	 * 
	 * @param process
	 * 			the governance process to be checked.
	 * @return
	 * 			<code>true</code> if all policies exist, <code>false</code> otherwise.
	 */
	private boolean checkPolicyExistence(GovernanceProcess process) {
		boolean result = true;
		for (GovernanceState governanceState : process.getStates()) {
			for (StateDefinitionData stateData : governanceState.getStateData()) {
				if (stateData instanceof ValidationDefinitionData) {
					Uuid policyUuid = ((ValidationDefinitionData) stateData).getTechnicalPolicyUuid();
					if (!repositoryService.existsArtifact(policyUuid)) {
						logger.warn("Governance process \"" 
								+ process.getName() + "\", [" 
								+ process.getBaseUuid() + "]: contains reference to policy "
								+ "(" + policyUuid + ") which is not currently persisted.");
						result = false; 
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Pops the security context off the security context stack.
	 */
	private void popSecurityContext() {
		SecurityManagerImpl.instance().popSecurityContext();
	}

	/**
	 * Pushes the superuser security context onto the security context stack.
	 */
	private void pushAdminSecurityContext() {
		SecurityManagerImpl.instance().pushSecurityContext(ADMIN_SECURITY_CONTEXT);
	}

	/**
	 * Adjust imported runtime data within process of import.
	 * 
	 * @param data
	 * 			the runtime data to adjust.
	 * @param record
	 * 			the record to which the runtime data references.
	 */
	private void adjustRuntimeData(RuntimeData data, GovernanceRecord record) {
		data.setGovernanceRecord(record);
	}
	
	/**
	 * Adjust imported governance history record within process of import.	
	 * 
     * @param historyRecord
     * 			the history data to adjust.
     * @param artifactUuid
     * 			the artifact uuid to which the history data references.	
     */
	private void adjustHistoryData(GovernanceHistoryRecord historyRecord, Uuid artifactUuid) {
		if (historyRecord instanceof ApprovalHistoryRecord) {
			adjustApprovalHistoryRecord((ApprovalHistoryRecord) historyRecord);
		}
		historyRecord.setArtifactUuid(artifactUuid);
	}
	
	/**
	 * Adjust approval history record data within process of import.
	 * 
	 * @param approvalHistory
	 * 			the approval history record to adjust.
	 */
	private void adjustApprovalHistoryRecord(ApprovalHistoryRecord approvalHistory) {
		// Only UNKNOWN statuses are rewritten: a validFrom date means approved, otherwise a
		// cancelledBy value means cancelled, otherwise rejected.
		if (approvalHistory.getStatus() 
				!= null && approvalHistory.getStatus().equals(ApprovalHistoryRecord.ApprovalStatus.UNKNOWN)) {
			ApprovalHistoryRecord.ApprovalStatus status = approvalHistory.getStatus();
			if (approvalHistory.getValidFrom() != null) {
				status = ApprovalHistoryRecord.ApprovalStatus.APPROVED;
			} else if (approvalHistory.getCancelledBy() != null) {
				status = ApprovalHistoryRecord.ApprovalStatus.CANCELLED; 
			} else {
				status = ApprovalHistoryRecord.ApprovalStatus.REJECTED;
			}
			approvalHistory.setStatus(status);
		}
	}	
	
	/**
	 * Adjust imported governance process within process of import.
	 * 
	 * @param process
	 * 			the process to adjust.
	 */
	private void adjustGovernanceProcess(GovernanceProcess process) {
		List<Category> stateCategories = new ArrayList<Category>(process.getStates().size());
		for (GovernanceState state : process.getStates()) {
			stateCategories.add(state.getState());
		}
		for (GovernanceState state : process.getStates()) { 
			state.setProcess(process);
			// Next-state categories that are not states of this process are removed in place with
			// the iterator, so the loop does not fail with a concurrent modification error.
			for (Iterator<Category> i = state.getNextStatesCategories().iterator(); i.hasNext(); ) {
				Category nextStateCategory = i.next();
				if (!stateCategories.contains(nextStateCategory)) {
					logger.info("Governance process \"" + process.getName() 
							+ "\" [" + process.getBaseUuid()  + "]: next states list for state \"" 
							+ state.getState().getName() 
							+ "\" contains category \"" + nextStateCategory.getName() 
							+ "\" not defined in process stage definition. Next state was "
							+ "removed.");
					i.remove();
				}
			}
			// The same pruning applies to the automatic promotion target; an unknown target is
			// cleared to null rather than failing the import.
			if (state.getAutomaticPromotionNextState() != null 
					&& !stateCategories.contains(state.getAutomaticPromotionNextState())) {
				logger.info("Governance process \"" + process.getName() 
						+ "\" [" + process.getBaseUuid() + "]: "
						+ "automatic promotion next state \"" 
						+ state.getState().getName() 
						+ "\" contains category \"" + state.getAutomaticPromotionNextState().getName() 
						+ "\" not defined in process stage definition. Automatic promotion next "
						+ "state was removed.");				
				state.setAutomaticPromotionNextState(null);
			}
		}
	}
	
	/**
	 * Migrates stage security settings from lifecycle state data
	 * to special properties of the state definition.
	 *
	 * @param process
	 *          the governance process
	 */
	private void adjustGovernanceProcessSecurity(GovernanceProcess process) {
		logger.info(new L10nLifecycleExport("SOM.lfcProcessMigration",process.getName()));
		for (GovernanceState stage : process.getStates()) {
			// A one-element set, so it equals the action's artifact types only when they are
			// exactly the primary type.
			HashSet<ArtifactType> rootArtifactType = new HashSet<ArtifactType>(Arrays.asList(stage.getProcess().getPrimaryArtifactType()));
			//set of state data definitions to be removed
			Set<StateDefinitionData> sdd2remove = new HashSet<StateDefinitionData>();
			//set of configurations to be merged and removed
			Set<ChangeAclConfiguration> cac2merge = new HashSet<ChangeAclConfiguration>();

			//set of approval state data to be newly merged and removed
			Set<ApprovalStateDataRecord> stageVoters = new HashSet<ApprovalStateDataRecord>();
			for (StateDefinitionData sdd : stage.getStateData()) {
				if (sdd instanceof AutomaticActionDefinitionData) {
					AutomaticActionDefinitionData aadd = (AutomaticActionDefinitionData) sdd;
					// State data that is neither a change-owner nor a change-ACL automatic action,
					// and not approval data, is left untouched.
					if ("platform.lifecycle.automaticActionChangeOwnerMetadata".equals(aadd.getAutomaticActionId())) {
						//change owner AA
						AutomaticActionConfiguration aaConf = aadd.getAutomaticActionConfiguration();
						ChangeOwnerConfiguration changeOwnerConf = new ChangeOwnerConfiguration(aaConf);
						// A change-owner action is kept only if it targets exactly the process's
						// primary artifact type, includes subartifacts and runs on entering the
						// stage; otherwise it is removed.
						if (rootArtifactType.equals(aadd.getArtifactTypes())
							&& changeOwnerConf.isIncludeSubartifacts()
							&& AutomaticActionEvent.ENTERING_STAGE.equals(aaConf.getApplyWhen())) {

							//valid AA - kept as it is
						} else {
							//remove invalid AA
							sdd2remove.add(sdd);
							logger.info(new L10nLifecycleExport("SOM.lfcStageChangeOwnerRemoved",process.getName(),stage.getState().getName(),sdd));							
						}
					} else if ("platform.lifecycle.automaticActionChangeAclMetadata".equals(aadd.getAutomaticActionId())) {
						//change ACL AA
						AutomaticActionConfiguration aaConf = aadd.getAutomaticActionConfiguration();
						ChangeAclConfiguration changeAclConf = new ChangeAclConfiguration(aaConf);
						// Only change-ACL actions that run on entering the stage, have permissions
						// to replace and do not restore on leaving are turned into stage access
						// lists. All other change-ACL actions are dropped and logged.
						if (AutomaticActionEvent.ENTERING_STAGE.equals(aaConf.getApplyWhen())
								&& !changeAclConf.getPermissionsToReplace().isEmpty()
								&& !changeAclConf.isLeavingStageRestoration()) {
							//merge it into permissions - will be converted to lifecycle stage spacial properties later
							cac2merge.add(changeAclConf);
							//and remove it after
							sdd2remove.add(sdd);
						} else {
							//remove invalid AA
							sdd2remove.add(sdd);
							logger.info(new L10nLifecycleExport("SOM.lfcStageChangeAclRemoved",process.getName(),stage.getState().getName(),sdd));							
						}
					}
				} else if (sdd instanceof ApprovalStateData) {
					// approval state data - to be converted to multiple approval
					// state data
					ApprovalStateData asd = (ApprovalStateData) sdd;
					//convert to approval state data

					List<ApprovalStateDataRecord> voters = new LinkedList<ApprovalStateDataRecord>();
					voters.addAll(asd.getUserVoters());
					voters.addAll(asd.getGroupVoters());
					voters.addAll(asd.getRoleVoters());					
					for (ApprovalStateDataRecord voter : voters) {
						boolean found=false;
						for (ApprovalStateDataRecord p : stageVoters) {
							// Voters match when they have the same record class and the same name;
							// matching entries are merged into the first one instead of being
							// added again.
							if (p.getClass().equals(voter.getClass()) && p.getName().equals(voter.getName())) {
								Integer pRequiredVotes = p.getRequiredVotes();
								Integer voterRequiredVotes = voter.getRequiredVotes();
								// If only one of the two required-vote values is set, that one is
								// kept. When both are set, they are summed for groups and roles,
								// for example 2 + 3 = 5. For users the result is 1 if the sum
								// is positive, otherwise 0.
								if (pRequiredVotes == null) {
									if (voterRequiredVotes != null)
										//use new value if old one doesn't define it
										p.setRequiredVotes(voterRequiredVotes);
								} else if (voterRequiredVotes != null){
									//new value & old value -> sum them - overlap
									int rc = pRequiredVotes + voterRequiredVotes;
									if (!PrincipalCategory.USER.equals(p.getPrincipal().getPrincipalCategory())) {
										p.setRequiredVotes(rc);
									} else {									
										//multiple users == just one vote
										p.setRequiredVotes(rc > 0 ? 1 : 0);
									}
								}
								found = true;
								break;
							}
						}
						if (!found)
							stageVoters.add(voter);
					}
					
					// The approval data itself is always removed; its voters survive only through
					// stageVoters, which are set on the stage below when non-empty.
					sdd2remove.add(sdd);
				}
			}
			//remove old-way state data
			stage.getStateData().removeAll(sdd2remove);
			
			// now when we have cac2merge -> convert it to lifecycle stage properties
			Set<Principal> roPs = new HashSet<Principal>();
			Set<Principal> rwPs = new HashSet<Principal>();
			for (ChangeAclConfiguration cac : cac2merge) {
				Set<PrincipalWithActions> pwas = new HashSet<PrincipalWithActions>();
				pwas.addAll(cac.getPermissionsToReplace());
				pwas.addAll(cac.getPermissionsToUpdate());
				for (PrincipalWithActions pwa : pwas) {
					Principal p = new Principal(pwa.getPrincipalCategory(), pwa.getPrincipal());
					// Only the exact action lists [READ] or [READ, WRITE], in that order, count;
					// any other action list is ignored. Read-write wins over read-only for the
					// same principal whichever comes first.
					if (RO_ACTION.equals(pwa.getActions())) {
						if (!rwPs.contains(p))
							roPs.add(p);
					} else if (RW_ACTION.equals(pwa.getActions())) {
						if (roPs.contains(p)) {
							//ensure to GRANT one permission - if pwas contains the GRANT RO/RW as well as REVOKE RO then p will lose GRANT action - which in reality was not there
							roPs.remove(p);
						}
						rwPs.add(p);
					}					
				}
			}
			// Stage access lists are replaced only when at least one principal was collected, so
			// stages with nothing to merge keep their imported settings.
			if (!roPs.isEmpty() || !rwPs.isEmpty()) {
				//set to stage if there was something
				stage.setPrincipalsWithReadOnlyAccess(roPs);
				stage.setPrincipalsWithReadWriteAccess(rwPs);
			}
			if (!stageVoters.isEmpty()) {
				stage.setVoters(stageVoters);
			}
		}
		// Runs before the initial state is read, so the initial stage is assumed to be set up by
		// this call.
		initialStageInitialization.init(process);
		GovernanceState initialStage = process.getInitialState();
		// An initial stage with no read-only, read-write or owner settings gets read-write for the
		// Provider role. This also gives propagation a non-empty root to copy from.
		if (initialStage.getPrincipalsWithReadOnlyAccess().isEmpty() && initialStage.getPrincipalsWithReadWriteAccess().isEmpty() && initialStage.getPrincipalOwner() == null) {
			//special case - empty stage security settings on initial stage -> give read-write access to the Provider role
			Principal p = Principal.getRolePrincipal("Provider");
			initialStage.setPrincipalsWithReadWriteAccess(new HashSet<Principal>(Arrays.asList(p)));
		}

		// propagate to other stages
		propageLfcStageSecurity(initialStage, new HashSet<GovernanceState>());				
	}

	/**
	 * Propagates parent's stage security setting to all following children possibly overriding them.
	 * Override is only done if the child has all of its security settings (owner, ro and rw AC lists) empty.
	 *
	 * @param stage initial stage (or other onto which the security has been overridden)
	 * @param visitedStages already visited stages 
	 */
	protected void propageLfcStageSecurity(GovernanceState stage, Set<GovernanceState> visitedStages) {
		GovernanceProcess process = stage.getProcess();

		//prevent endless cycle
		if (!visitedStages.contains(stage)) {
			visitedStages.add(stage);

			// enable copying parent/child in case child stage has completely empty stage security settings
			if ((stage.getPrincipalsWithReadOnlyAccess().isEmpty()
					&& stage.getPrincipalsWithReadWriteAccess().isEmpty()
					&& stage.getPrincipalOwner() == null)) {
				//find parent which is most-stricted on transition for
				NextStage.StageTransition pt = null;
				GovernanceState parent = null;
				for (GovernanceState s : process.getStates()) {
					for (NextStage ns : s.getNextStatesDefinitions()) {
						Category nsc = ns.getCategory();
						if (nsc.equals(stage.getState())) {
							NextStage.StageTransition nst = ns.getTransition();
							// The first stage found that lists this stage as a next stage becomes
							// the parent; later ones replace it only if their transition ranks
							// higher.
							if (parent == null) {
								pt = ns.getTransition();
								parent = s;
							} else {
								// Ranks transitions ANYTIME=0, APPROVAL=1, anything else=2; a
								// higher rank replaces the current parent, so the most restrictive
								// incoming transition wins and ties keep the first stage found.
								int nsti = NextStage.StageTransition.ANYTIME.equals(nst) ? 0 : NextStage.StageTransition.APPROVAL.equals(nst) ? 1 : 2;
								int pti = NextStage.StageTransition.ANYTIME.equals(pt) ? 0 : NextStage.StageTransition.APPROVAL.equals(pt) ? 1 : 2;
								if (nsti > pti) {
									pt = nst;
									parent = s;
								}
							}
						}
					}
				}
				
				// propagate to current parent
				propageLfcStageSecurity(parent, visitedStages);

				// The child gets the parent's own set instances, not copies, so both stages share
				// the same collections.
				stage.setPrincipalsWithReadOnlyAccess(parent.getPrincipalsWithReadOnlyAccess());
				stage.setPrincipalsWithReadWriteAccess(parent.getPrincipalsWithReadWriteAccess());
				stage.setPrincipalOwner(parent.getPrincipalOwner());
				logger.info(new L10nLifecycleExport("SOM.lfcStageSecurityCopied", process.getName(), stage.getState().getName(), parent.getState().getName()));
			}

			Set<NextStage> nextStages = stage.getNextStatesDefinitions();
			Set<NextStage> nextStages2Remove = new HashSet<NextStage>(); 
			for (NextStage nextStage : nextStages) {
				GovernanceState state = process.getState(nextStage.getCategory());
				if (state != null) {
					propageLfcStageSecurity(state, visitedStages);
				} else {
					
					logger.warn(new L10nLifecycleExport("SOM.lfcStageInNextStageNonExistent",nextStage.getCategory().getName(),process.getName()));
					nextStages2Remove.add(nextStage);
				}
			}
			// Next stages whose category has no state in the process are dropped, so later lookups
			// do not see dangling transitions.
			if (!nextStages2Remove.isEmpty()) {
				// drop next stages that point to non-existent stages
				nextStages.removeAll(nextStages2Remove);
				stage.setNextStatesDefinitions(nextStages);
			}
			// Removing the stage on exit lets it be reached again by another branch; it is then
			// skipped by the emptiness check if it already took its parent's settings.
			visitedStages.remove(stage);
		}
	}	
}
