/*
 * Castor handler storing ApprovalHistoryRecord.ApprovalStatus as its constant name. The conversion
 * is inherited; this class only names the enum type.
 */
package com.hp.systinet.platform.lifecycle.export.handler;

import com.hp.systinet.platform.lifecycle.history.ApprovalHistoryRecord;

public class ApprovalHistoryRecordStatusToStringHandler extends EnumToStringAbstractHandler<ApprovalHistoryRecord.ApprovalStatus> {

    public Class<ApprovalHistoryRecord.ApprovalStatus> getFieldType() {
        return ApprovalHistoryRecord.ApprovalStatus.class;
    }

}
