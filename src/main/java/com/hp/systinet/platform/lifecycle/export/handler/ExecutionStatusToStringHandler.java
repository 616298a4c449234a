/*
 * Maps AutomaticActionRuntimeData.ExecutionStatus to and from its constant name via the shared
 * enum handler.
 */
package com.hp.systinet.platform.lifecycle.export.handler;

import com.hp.systinet.platform.lifecycle.automaticaction.domain.AutomaticActionRuntimeData;

public class ExecutionStatusToStringHandler extends EnumToStringAbstractHandler<AutomaticActionRuntimeData.ExecutionStatus> {

    public Class<AutomaticActionRuntimeData.ExecutionStatus> getFieldType() {
        return AutomaticActionRuntimeData.ExecutionStatus.class;
    }
}
