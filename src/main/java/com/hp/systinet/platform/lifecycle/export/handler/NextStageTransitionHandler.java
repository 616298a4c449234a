/*
 * Reads and writes NextStage.StageTransition values as their constant names through the generic
 * enum handler.
 */
package com.hp.systinet.platform.lifecycle.export.handler;

import com.hp.systinet.platform.lifecycle.process.NextStage;

public class NextStageTransitionHandler extends EnumToStringAbstractHandler<NextStage.StageTransition> {
    @Override
    public Class<NextStage.StageTransition> getFieldType() {
        return NextStage.StageTransition.class;
    }
}
