/*
 * Stand-in for the maker's repository library: a uuid value.
 */
package com.hp.systinet.repository.sdm.properties;

import java.io.Serializable;

public final class Uuid implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String uuid;

    public Uuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean equals(Object other) {
        return other instanceof Uuid && uuid.equals(((Uuid) other).uuid);
    }

    public int hashCode() {
        return uuid.hashCode();
    }

    /**
     * @return the uuid text
     */
    public String toString() {
        return uuid;
    }
}
