/*
 * Tests import with -m, which rewrites old kinds of stage data in the migration image's processes.
 * It covers change owner and change ACL actions, approval data, the security of initial and empty
 * stages, and next stages that name unknown categories. importMigrated runs the import, keeps its
 * log, then reads the stored process through the process API. The last test shows that the old
 * data is kept without -m.
 */
package com.hp.systinet.platform.lifecycle.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.platform.lifecycle.GovernanceProcess;
import com.hp.systinet.platform.lifecycle.approval.ApprovalStateDataRecord;
import com.hp.systinet.platform.lifecycle.automaticaction.domain.AutomaticActionDefinitionData;
import com.hp.systinet.platform.lifecycle.process.GovernanceState;
import com.hp.systinet.platform.lifecycle.process.ProcessApi;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.structures.ArtifactType;
import com.hp.systinet.repository.util.PropertiesUtil;
import com.hp.systinet.security.acl.PrincipalCategory;
import com.hp.systinet.security.role.Principal;
import com.hp.systinet.spring.BeanFactoryHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Import -m of processes that hold the old kinds of stage data.
 */
public class MigrationTest extends LifecycleTestSupport {

    private static final String MIGRATION_IMAGE = new File("src/test/resources/images/migration").getAbsolutePath();

    /**
     * Principals expected in the migrated stage security: a user, a group and a role.
     */
    private static final Principal JOE = new Principal(PrincipalCategory.USER, "joe");

    private static final Principal DEV = new Principal(PrincipalCategory.GROUP, "dev");

    private static final Principal PROVIDER = Principal.getRolePrincipal("Provider");

    private String log;

    private GovernanceProcess importMigrated(String uuid, String... options) throws Exception {
        // The options come before "-i" and the image path, so ("-m", "-f") becomes -m -f -i
        // followed by the image.
        String[] args = Arrays.copyOf(options, options.length + 2);
        args[options.length] = "-i";
        args[options.length + 1] = MIGRATION_IMAGE;
        log = logOf(() -> Import.main(args));
        // Each call opens its own Spring context after the tool has run and releases it before
        // returning the process.
        BeanFactoryHelper.use();
        try {
            return ((ProcessApi) BeanFactoryHelper.getBean("platform.lifecycle.processApi")).getProcess(PropertiesUtil.toUuid(uuid));
        } finally {
            BeanFactoryHelper.release();
        }
    }

    private static GovernanceState stage(GovernanceProcess process, String name) {
        return process.getState(new Category(name));
    }

    @Test
    public void changeOwnerActionIsKeptOnlyForThePrimaryTypeWithSubartifactsOnEntering() throws Exception {
        GovernanceState development = stage(importMigrated("77777777-0000-0000-0000-000000000001", "-m"), "Development");
        // Of the old stage data, only one automatic action stays, limited to the businessService
        // type. The removal of the change owner action is logged per stage.
        assertEquals(1, development.getStateData().size());
        AutomaticActionDefinitionData kept = (AutomaticActionDefinitionData) development.getStateData().iterator().next();
        assertEquals(Collections.singleton(new ArtifactType("businessService")), kept.getArtifactTypes());
        assertTrue(log, log.contains("stage \"Development\": change owner action platform.lifecycle.automaticActionChangeOwnerMetadata was removed."));
    }

    @Test
    public void changeAclActionsBecomeStageSecurityOrAreRemoved() throws Exception {
        GovernanceState development = stage(importMigrated("77777777-0000-0000-0000-000000000001", "-m"), "Development");
        // Change ACL actions become the stage's read-only and read-write principals instead of
        // actions.
        assertEquals(Collections.singleton(JOE), development.getPrincipalsWithReadOnlyAccess());
        assertEquals(new HashSet<Principal>(Arrays.asList(DEV, PROVIDER)), development.getPrincipalsWithReadWriteAccess());
        assertTrue(log, log.contains("stage \"Development\": change ACL action platform.lifecycle.automaticActionChangeAclMetadata was removed."));
    }

    @Test
    public void approvalDataBecomesMergedStageVoters() throws Exception {
        GovernanceState development = stage(importMigrated("77777777-0000-0000-0000-000000000001", "-m"), "Development");
        Map<String, Integer> votes = new TreeMap<String, Integer>();
        for (ApprovalStateDataRecord voter : development.getVoters()) {
            // Each key joins the voter's class simple name and name, so a user and a group of the
            // same name stay apart. The value is the required vote count, which may be null, as
            // for bob.
            votes.put(voter.getClass().getSimpleName() + ":" + voter.getName(), voter.getRequiredVotes());
        }
        Map<String, Integer> expected = new TreeMap<String, Integer>();
        expected.put("User:alice", 1);
        expected.put("User:bob", null);
        expected.put("Group:qa", 5);
        expected.put("Role:Architect", 2);
        assertEquals(expected, votes);
    }

    @Test
    public void initialStageAndEmptyStagesGetSecurityAndDanglingNextStagesGo() throws Exception {
        GovernanceProcess service = importMigrated("77777777-0000-0000-0000-000000000001", "-m");
        // Migration makes Development the initial stage; without -m it stays Ghost, a category the
        // stages do not define.
        assertEquals("Development", service.getInitialStage().getName());
        GovernanceState testing = stage(service, "Testing");
        assertEquals(Collections.singleton(new Principal(PrincipalCategory.USER, "auditor")), testing.getPrincipalsWithReadOnlyAccess());
        assertEquals(Principal.getRolePrincipal("Operator"), testing.getPrincipalOwner());
        // Testing had no security of its own and receives Staging's, read-only principals and
        // owner included.
        assertTrue(log, log.contains("stage \"Testing\": stage security copied from stage \"Staging\"."));
        // The Ghost next stage is dropped with a log line, leaving only next stages the process
        // defines.
        assertEquals(new HashSet<Category>(Arrays.asList(new Category("Testing"), new Category("Staging"))),
                new HashSet<Category>(stage(service, "Development").getNextStatesCategories()));
        assertTrue(log, log.contains("contains category \"Ghost\" not defined in process stage definition"));

        BeanFactoryHelper.use();
        try {
            GovernanceProcess policy = ((ProcessApi) BeanFactoryHelper.getBean("platform.lifecycle.processApi"))
                    .getProcess(PropertiesUtil.toUuid("77777777-0000-0000-0000-000000000002"));
            // The image's second process is migrated in the same run, and both of its stages end
            // up with the Provider role as read-write principal.
            assertEquals("Draft", policy.getInitialStage().getName());
            assertEquals(Collections.singleton(PROVIDER), stage(policy, "Draft").getPrincipalsWithReadWriteAccess());
            assertEquals(Collections.singleton(PROVIDER), stage(policy, "Final").getPrincipalsWithReadWriteAccess());
        } finally {
            BeanFactoryHelper.release();
        }
    }

    @Test
    public void migratedProcessIsStoredOverAnExistingOneWithForce() throws Exception {
        // A plain import first stores the image's processes unmigrated, so the forced migrated
        // import must overwrite them.
        importMigrated("77777777-0000-0000-0000-000000000001");
        GovernanceProcess service = importMigrated("77777777-0000-0000-0000-000000000001", "-m", "-f");
        // Forcing replaces rather than adds: there are still two processes, and the migrated stage
        // data and owner are in place.
        assertEquals(2, count("LFC_PROCESS"));
        assertEquals(1, stage(service, "Development").getStateData().size());
        assertEquals(Principal.getRolePrincipal("Operator"), stage(service, "Testing").getPrincipalOwner());
        assertEquals(Collections.singleton(PROVIDER), stage(importMigrated("77777777-0000-0000-0000-000000000002", "-m", "-f"), "Final")
                .getPrincipalsWithReadWriteAccess());
    }

    @Test
    public void withoutMigrateTheOldStageDataStays() throws Exception {
        GovernanceProcess service = importMigrated("77777777-0000-0000-0000-000000000001");
        // Without -m all six old stage data entries stay, and no voters, security or owner are
        // derived.
        assertEquals(6, stage(service, "Development").getStateData().size());
        assertTrue(stage(service, "Development").getVoters().isEmpty());
        assertTrue(stage(service, "Testing").getPrincipalsWithReadOnlyAccess().isEmpty());
        assertNull(stage(service, "Testing").getPrincipalOwner());
        assertEquals("Ghost", service.getInitialStage().getName());
    }
}
