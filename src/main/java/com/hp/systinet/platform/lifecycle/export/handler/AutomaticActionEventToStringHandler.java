/*
 * Writes AutomaticActionEvent values as their constant names and reads them back through the
 * generic enum handler.
 */
package com.hp.systinet.platform.lifecycle.export.handler;

import com.hp.systinet.platform.lifecycle.automaticaction.AutomaticActionEvent;

public class AutomaticActionEventToStringHandler extends EnumToStringAbstractHandler<AutomaticActionEvent> {

    public Class<AutomaticActionEvent> getFieldType() {
        return AutomaticActionEvent.class;
    }

}
