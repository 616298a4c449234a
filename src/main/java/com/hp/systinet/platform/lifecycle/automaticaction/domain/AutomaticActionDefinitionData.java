/*
 * Stage data that names an automatic action by id, along with its configuration of when it runs
 * and with which parameters. It also holds the artifact types the action applies to; toString
 * shows only the id.
 */
package com.hp.systinet.platform.lifecycle.automaticaction.domain;

import com.hp.systinet.platform.lifecycle.automaticaction.AutomaticActionConfiguration;
import com.hp.systinet.platform.lifecycle.process.StateDefinitionData;
import com.hp.systinet.repository.structures.ArtifactType;

import java.util.HashSet;
import java.util.Set;

/**
 * Stage data that runs an automatic action on artifacts of the given types.
 */
public class AutomaticActionDefinitionData extends StateDefinitionData {

    private String automaticActionId;

    /**
     * Starts as an empty configuration with no event and no parameters, so views such as
     * ChangeAclConfiguration read empty permission lists and false flags instead of failing on
     * null.
     */
    private AutomaticActionConfiguration automaticActionConfiguration = new AutomaticActionConfiguration();

    /**
     * Starts empty; the getter returns the live set.
     */
    private Set<ArtifactType> artifactTypes = new HashSet<ArtifactType>();

    public String getAutomaticActionId() {
        return automaticActionId;
    }

    public void setAutomaticActionId(String automaticActionId) {
        this.automaticActionId = automaticActionId;
    }

    public AutomaticActionConfiguration getAutomaticActionConfiguration() {
        return automaticActionConfiguration;
    }

    public void setAutomaticActionConfiguration(AutomaticActionConfiguration automaticActionConfiguration) {
        this.automaticActionConfiguration = automaticActionConfiguration;
    }

    public Set<ArtifactType> getArtifactTypes() {
        return artifactTypes;
    }

    public void setArtifactTypes(Set<ArtifactType> artifactTypes) {
        this.artifactTypes = artifactTypes;
    }

    /**
     * Returns the field directly, so the result is null when no id has been set.
     */
    public String toString() {
        return automaticActionId;
    }
}
