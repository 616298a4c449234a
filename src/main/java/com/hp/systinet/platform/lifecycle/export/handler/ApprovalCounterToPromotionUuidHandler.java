/*
 * Castor field handler that turns approval counters into shared promotion uuids while records,
 * history and runtime data are unmarshalled. setValue dispatches on the target object. An
 * in-transition GovernanceRecord or an ApprovalHistoryRecord gets a uuid per root artifact and
 * start date, which is stored per artifact and counter. RuntimeData parsed later looks up the
 * entry stored for the most recently parsed record. The static maps make results depend on parse
 * order. getValue yields null, so nothing is produced when marshalling.
 */
package com.hp.systinet.platform.lifecycle.export.handler;

import com.hp.systinet.platform.lifecycle.GovernanceRecord;
import com.hp.systinet.platform.lifecycle.RuntimeData;
import com.hp.systinet.platform.lifecycle.history.ApprovalHistoryRecord;
import com.hp.systinet.platform.lifecycle.manualtask.ManualTaskData;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

public class ApprovalCounterToPromotionUuidHandler implements FieldHandler {

    /**
     * Static maps keep state across all parsed objects; {@link #reset()} clears them when an import
     * of records starts, so they build up over that import. Root artifact uuid, then start date,
     * maps to the promotion uuid.
     */
    private static Map<Uuid, Map<Date, Uuid>> rootPromotionUuid = new HashMap<Uuid, Map<Date, Uuid>>();
    //promotion uuid and state per artifact, keyed by approval counter
    private static Map<Uuid, Map<Integer, UuidAndCategory>> recordPromotionUuidAndCategory = new HashMap<Uuid, Map<Integer, UuidAndCategory>>();

    /**
     * Uuid of the last GovernanceRecord passed to setValue. Runtime data is matched against it, so
     * data must follow its record; data seen before any record is looked up under null.
     */
    public static Uuid lastArtifactUuid = null;

    /**
     * Forgets the promotions and the last record of an earlier import.
     */
    public static void reset() {
        rootPromotionUuid.clear();
        recordPromotionUuidAndCategory.clear();
        lastArtifactUuid = null;
    }

    public Object getValue(Object object /*ignored*/) throws IllegalStateException {
        return null;
    }

    public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
        final Integer approvalCounter = (Integer) value;

        if (object instanceof GovernanceRecord) {
            GovernanceRecord record = (GovernanceRecord) object;
            processGovernanceRecord(record, approvalCounter);
            // Set whether or not the record was in transition, so this record's following runtime
            // data is looked up under its uuid.
            lastArtifactUuid = record.getArtifactUuid();
        } else if (object instanceof ApprovalHistoryRecord) {
            ApprovalHistoryRecord record = (ApprovalHistoryRecord) object;
            processApprovalHistoryRecord(record, approvalCounter);
        } else if (object instanceof RuntimeData) {
            RuntimeData data = (RuntimeData) object;
            // RuntimeData brings no artifact uuid of its own here, so the last parsed record's
            // uuid is used.
            processApprovalData(lastArtifactUuid, approvalCounter, data);

        }
    }

    private void processApprovalHistoryRecord(ApprovalHistoryRecord record, Integer approvalCounter) {
        // Approvals of one root artifact that started at the same date share one promotion uuid.
        // E.g. two history records with root R and start D both get the uuid created for the
        // first, while a start D2 gets a new one.
        Map<Date, Uuid> dateAndPromotionUuid = rootPromotionUuid.get(record.getRootArtifactUuid());
        if (dateAndPromotionUuid == null) {
            dateAndPromotionUuid = new HashMap<Date, Uuid>();
            rootPromotionUuid.put(record.getRootArtifactUuid(), dateAndPromotionUuid);
        }

        Uuid promotionUuid = dateAndPromotionUuid.get(record.getApprovalStarted());
        if (promotionUuid == null) {
            promotionUuid = PropertiesUtil.newUuid();
            dateAndPromotionUuid.put(record.getApprovalStarted(), promotionUuid);
        }
        // The entry is keyed by counter, so a later record with the same artifact and counter
        // replaces the earlier uuid and state.
        storeRecordPromotionUuid(record.getArtifactUuid(), approvalCounter, promotionUuid, record.getApprovedState());
        record.setPromotionUuid(promotionUuid);
    }

    private void processApprovalData(Uuid artifactUuid, Integer approvalCounter, RuntimeData data) {
        if (recordPromotionUuidAndCategory.containsKey(artifactUuid)) {
            Map<Integer, UuidAndCategory> promotionIndexAndUuidAndCategory = recordPromotionUuidAndCategory.get(artifactUuid);
            if (promotionIndexAndUuidAndCategory.containsKey(approvalCounter)) {
                // The uuid stored for the counter is used unless the data is a ManualTaskData with
                // counter -1 and a match by state succeeds. E.g. a manual task with counter 2
                // takes entry 2, while one with -1 tries the state search first and falls back to
                // entry -1 only if nothing matches.
                if (!(data instanceof ManualTaskData) || !(Integer.valueOf(-1).equals(approvalCounter)) || !(resolvePromotionUuidOnManualTask(data, promotionIndexAndUuidAndCategory)))
                    data.setPromotionUuid(promotionIndexAndUuidAndCategory.get(approvalCounter).uuid);
            }
        }
    }

    /**
     * Walks the counters from highest to lowest, skipping -1, and takes the uuid of the first
     * entry whose state equals the data's state. E.g. entries 1:A, 3:B, 5:A with state A pick 5.
     * Returns false when the data has no state or no entry matches.
     */
    private boolean resolvePromotionUuidOnManualTask(RuntimeData data, Map<Integer, UuidAndCategory> promotionIndexAndUuidAndCategory) {
        boolean dataWasSet = false;
        Category dataState = data.getState();
        if (dataState != null) {
            List<Integer> indexes = new ArrayList<Integer>(promotionIndexAndUuidAndCategory.keySet());
            Collections.sort(indexes);
            Collections.reverse(indexes);
            for (Integer index : indexes) {
                UuidAndCategory uuidAndCategory = promotionIndexAndUuidAndCategory.get(index);
                if (!index.equals(-1) && dataState.equals(uuidAndCategory.category) && !dataWasSet) {
                    data.setPromotionUuid(uuidAndCategory.uuid);
                    dataWasSet = true;
                }
            }
        }
        return dataWasSet;
    }

    private void processGovernanceRecord(GovernanceRecord record, Integer approvalCounter) {
        // Only records in transition get a promotion uuid; other records store no entry of their
        // own.
        if (record.getInTransition()) {
            Map<Date, Uuid> dateAndPromotionUuid = rootPromotionUuid.get(record.getRootArtifactUuid());
            if (dateAndPromotionUuid == null) {
                dateAndPromotionUuid = new HashMap<Date, Uuid>();
                rootPromotionUuid.put(record.getRootArtifactUuid(), dateAndPromotionUuid);
            }

            Uuid promotionUuid = dateAndPromotionUuid.get(record.getPromotionStarted());
            if (promotionUuid == null) {
                promotionUuid = PropertiesUtil.newUuid();
                dateAndPromotionUuid.put(record.getPromotionStarted(), promotionUuid);
            }
            storeRecordPromotionUuid(record.getArtifactUuid(), approvalCounter, promotionUuid, record.getState());
            storeRecordPromotionUuid(record.getArtifactUuid(), -1, promotionUuid, record.getState()); // store actual state for manual tasks with approval counter -1
            record.setPromotionUuid(promotionUuid);
        }
    }

    private static void storeRecordPromotionUuid(Uuid artifactUuid, Integer approvalCounter, Uuid promotionUuid, Category stateCategory) {
        Map<Integer, UuidAndCategory> promotionIndexAndUuid = recordPromotionUuidAndCategory.get(artifactUuid);

        if (promotionIndexAndUuid == null) {
            promotionIndexAndUuid = new HashMap<Integer, UuidAndCategory>();
            recordPromotionUuidAndCategory.put(artifactUuid, promotionIndexAndUuid);
        }

        promotionIndexAndUuid.put(approvalCounter, new UuidAndCategory(promotionUuid, stateCategory));
    }

    public Object newInstance(Object object /*ignored*/) throws IllegalStateException {
        return null;
    }

    public void resetValue(Object object /*ignored*/) throws IllegalStateException, IllegalArgumentException {
    }

    @Deprecated
    public void checkValidity(Object object /*ignored*/) throws ValidityException, IllegalStateException {
    }

    /**
     * Promotion uuid and state kept per artifact and counter; the state lets manual tasks with
     * counter -1 be matched to an earlier approval.
     */
    public static class UuidAndCategory {
        private Uuid uuid;
        private Category category;

        private UuidAndCategory(Uuid uuid, Category category) {
            this.uuid = uuid;
            this.category = category;
        }
    }

}
