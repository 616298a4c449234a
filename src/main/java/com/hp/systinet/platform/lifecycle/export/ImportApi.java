/*
 * Contract for reading exported lifecycle data back in, from a whole file down to single image
 * entries for processes, records, runtime data and history. Process import can be steered by
 * GovernanceProcessCallback hooks. Each hook receives the imported process and any existing match,
 * and returns a ContinuousStatus saying whether to go on and whether to merge.
 * importGovernanceProcessesAndRecords is the call the Import command line makes, passing its -f
 * flag as removeSolutions and -m as migrate.
 */
package com.hp.systinet.platform.lifecycle.export;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.annotation.Nullable;
import com.hp.systinet.platform.lifecycle.GovernanceProcess;
import com.hp.systinet.platform.lifecycle.GovernanceRecord;
import com.hp.systinet.platform.lifecycle.history.GovernanceHistoryRecord;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.soa.image.ImageEntryDirectory;
import com.hp.systinet.soa.image.ImageEntryFile;

import java.util.List;

public interface ImportApi {

    public interface GovernanceProcessCallback {

        /**
         * Called when process is imported
         *
         *
         * @param imported  imported process
         * @param existing  if not null, found existing process for imported process
         * @return callback status
         */
        @NotNull ContinuousStatus onImport(@NotNull GovernanceProcess imported,
                                                         @Nullable GovernanceProcess existing);
    }
    
    /**
     * Result of a process-import callback. proceed is fixed at construction, while merge starts
     * false and is set through the fluent merge(boolean), e.g. new ContinuousStatus(p,
     * true).merge(true).
     */
    public class ContinuousStatus {
        private final boolean proceed;
        private boolean merge = false;
        private final GovernanceProcess imported;

        public boolean isMerge() {
            return merge;
        }

        /**
         * Returns this so the flag can be chained onto the constructor call.
         */
        public ContinuousStatus merge(final boolean merge) {
            this.merge = merge;
            return this;
        }

        public ContinuousStatus(final GovernanceProcess imported, boolean proceed) {
            this.proceed = proceed;
            this.imported = imported;
        }

        public boolean isProceed() {
            return proceed;
        }

        public GovernanceProcess getImported() {
            return imported;
        }
    }

    public void importGovernanceProcesses(String filePath, boolean removeSolutions, boolean overwriteSolutions);

    public void importGovernanceProcess(ImageEntryFile file, boolean removeSolutions, boolean overwriteSolutions);

    /**
     * Takes varargs callbacks where the other overload takes the overwriteSolutions flag.
     */
    public void importGovernanceProcess(ImageEntryFile file, boolean removeSolutions, GovernanceProcessCallback... callbacks);

    public void importGovernanceRecords(String filePath);

    public void importGovernanceRecordData(ImageEntryDirectory governanceRecordDirectory);

    public GovernanceRecord importGovernanceRecord(ImageEntryFile fileEntry);

    public void importRuntimeData(GovernanceRecord governanceRecord, ImageEntryDirectory runtimeDataDirectory);

    public void importRuntimeDataInstance(GovernanceRecord governanceRecord, ImageEntryFile fileEntry);

    /**
     * History is keyed by the artifact uuid, whereas runtime data is tied to a GovernanceRecord.
     */
    public List<GovernanceHistoryRecord> importHistoryData(Uuid artifactUuid, ImageEntryDirectory historyDataEntry);

    public GovernanceHistoryRecord importHistoryDataInstance(Uuid artifactUuid, ImageEntryFile fileEntry);

    /**
     * Reads processes and records
     * @param filePath
     * @param removeSolutions
     * @param migrate
     */
    public void importGovernanceProcessesAndRecords(String filePath, boolean removeSolutions, boolean migrate);
}
