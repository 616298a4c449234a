package com.hp.systinet.platform.lifecycle.export.handler;

import com.hp.systinet.platform.lifecycle.GovernanceProcess;
import com.hp.systinet.platform.lifecycle.GovernanceRecord;
import com.hp.systinet.platform.lifecycle.process.ProcessApi;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.util.PropertiesUtil;
import com.hp.systinet.spring.BeanFactoryHelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * Specialized field handler for the Castor XML binding framework. Converts between the process UUID
 * and the process id of a GovernanceRecord.
 */
public class ProcessUuidToIdFieldHandler implements FieldHandler {

    protected static final Log logger = LogFactory.getLog(ProcessUuidToIdFieldHandler.class);
	
	private static List<Uuid> processes;
	
	private ProcessApi processApi;
	
	private static Map<Long, Uuid> processUuids;
	

	/**
	 * Set list of process UUIDs, indexed by process id.
	 */
	public static void setProcesses(List<Uuid> processes) {
		// The lock is taken on the argument, not on a shared object, so it does not order
		// concurrent setters; the static field is shared by every handler instance.
		synchronized (processes) {
			ProcessUuidToIdFieldHandler.processes = processes;
		}
	}

	/**
	 * Set map of process ids to process UUIDs.
	 */
	public static void setProcessUuids(Map<Long, Uuid> processUuids) {
		// Locks the argument rather than a shared monitor; the map becomes visible to all
		// instances and takes priority in getValue once non-null.
		synchronized (processUuids) {
			ProcessUuidToIdFieldHandler.processUuids = processUuids;			
		}		
	}	
	
	
    /**
     * Return null.
     * 
     * @see org.exolab.castor.mapping.FieldHandler#newInstance(java.lang.Object)
     */
    public Object newInstance(Object parent) throws IllegalStateException {
        // Returning null lets Castor create the field value itself; this handler only converts
        // between UUID and id.
        return null;
    }

    /**
     * Does nothing.
     * 
     * @see org.exolab.castor.mapping.FieldHandler#resetValue(java.lang.Object)
     */
    public void resetValue(Object object) throws IllegalStateException {
    }

    /**
     * Convert UUID to ID and set it.
     * 
     * @see org.exolab.castor.mapping.FieldHandler#setValue(java.lang.Object, java.lang.Object)
     */
    public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
        // Objects other than GovernanceRecord are silently ignored.
        if (!(object instanceof GovernanceRecord)) {
            return;
        }
        GovernanceRecord record = (GovernanceRecord) object;
        // A UUID with no matching process leaves the record's process id unchanged.
        Uuid processUuid = PropertiesUtil.toUuid(value.toString());
        ProcessApi localProcessApi = getProcessApi();
        if (localProcessApi == null) {
        	// Fallback when no process API bean is available: the index in the process list is the id.
        	int index = processes == null ? -1 : processes.indexOf(processUuid);
        	if (index >= 0) {
        		record.setProcessId(Long.valueOf(index));
        	}
        	return;
        }
        GovernanceProcess process = localProcessApi.getProcessInfo(processUuid);
        if (process != null) {
        	record.setProcessId(process.getId());
        }
    }

    /**
     * Return id as UUID.
     * 
     * @see org.exolab.castor.mapping.FieldHandler#getValue(java.lang.Object)
     */
    public Object getValue(Object object) throws IllegalStateException {
        if (!(object instanceof GovernanceRecord)) {
            return null;    
        }
        GovernanceRecord record = (GovernanceRecord) object;

        // The static map is consulted first; an id absent from the map makes get return null and
        // toString throw.
        if (processUuids != null && record.getProcessId() != null) {
        	return processUuids.get(record.getProcessId()).toString();
        } else if (record.getProcessId() != null) {
        	ProcessApi localProcessApi = getProcessApi();
        	if (localProcessApi == null) {
        		// Fallback when no process API bean is available: the id is used as a list index,
        		// so ids must be dense from zero and within int range.
        		return processes.get(record.getProcessId().intValue()).toString();
        	} else {
        		// Looks up the process by id and exports its base UUID rather than the id itself.
        		Uuid processUuid = localProcessApi.getProcess(record.getProcessId()).getBaseUuid(); 
        		return processUuid.toString();
        	}
        } else	{
        	return null;
        }
    }

    /**
     * Does nothing.
     * 
     * @see org.exolab.castor.mapping.FieldHandler#checkValidity(java.lang.Object)
     */
    @Deprecated
	public void checkValidity(Object object) throws ValidityException, 
    		IllegalStateException {
	}
    
    
    /**
     * Looks up the process API bean lazily; returns null if it is not available.
     */
    private ProcessApi getProcessApi() {
    	// The lookup is retried on every call while the bean is unavailable, since failure leaves
    	// the field null.
    	if (processApi == null) {
    		try {
    			processApi = (ProcessApi) BeanFactoryHelper.getBean("platform.lifecycle.processApi");
    		} catch (Exception e) {
				// Failure is logged only at debug level and getValue and setValue then fall back to
				// the static list.
				logger.debug("Could not get process API, using process list instead. Getting finished with exception " + e);			
			}
    	}
    	return processApi;
    }

}
