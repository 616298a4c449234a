package com.hp.systinet.platform.lifecycle.export.marshaller;

import com.hp.systinet.platform.lifecycle.GovernanceProcess;
import com.hp.systinet.platform.lifecycle.exceptions.LifecycleException;

import java.io.Writer;

/**
 * Marshaller for marshalling lifecycle processes.
 */
public interface GovernanceProcessMarshaller {

    /**
     * Marshalling governance process to the output writer.
     *
     * @param lifecycleProcess process to marshall.
     * @param printWriter      writer to print result.
     * @throws LifecycleException thrown in case, that anything during marshalling goes wrong.
     */
    void marshalGovernanceProcess(GovernanceProcess lifecycleProcess, Writer printWriter) throws LifecycleException;
}
