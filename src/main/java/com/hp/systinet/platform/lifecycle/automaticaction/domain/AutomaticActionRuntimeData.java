/*
 * Adds an automatic action's execution status to the runtime data of a running promotion.
 */
package com.hp.systinet.platform.lifecycle.automaticaction.domain;

import com.hp.systinet.platform.lifecycle.RuntimeData;

/**
 * Runtime data of an automatic action.
 */
public class AutomaticActionRuntimeData extends RuntimeData {

    public enum ExecutionStatus {
        WAITING, EXECUTED, FAILED
    }

    /**
     * Null until a status is set.
     */
    private ExecutionStatus executionStatus;

    public ExecutionStatus getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(ExecutionStatus executionStatus) {
        this.executionStatus = executionStatus;
    }
}
