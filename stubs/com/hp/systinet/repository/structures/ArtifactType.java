/*
 * Stand-in for the maker's repository library: an artifact type, named by its type name.
 */
package com.hp.systinet.repository.structures;

import java.io.Serializable;

public class ArtifactType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public ArtifactType() {
    }

    public ArtifactType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean equals(Object other) {
        return other instanceof ArtifactType && String.valueOf(name).equals(String.valueOf(((ArtifactType) other).name));
    }

    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    public String toString() {
        return name;
    }
}
