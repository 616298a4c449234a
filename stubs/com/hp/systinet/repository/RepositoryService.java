/*
 * Stand-in for the maker's artifact repository: it holds the artifacts whose uuids the setting
 * lifecycle.repository.artifacts lists, separated by commas.
 */
package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.HashSet;
import java.util.Set;

public class RepositoryService {

    private final Set<String> artifacts = new HashSet<String>();

    public void setArtifacts(String artifacts) {
        for (String uuid : artifacts.split(",")) {
            if (uuid.trim().length() > 0) {
                this.artifacts.add(uuid.trim());
            }
        }
    }

    public boolean existsArtifact(Uuid uuid) {
        return uuid != null && artifacts.contains(uuid.toString());
    }
}
