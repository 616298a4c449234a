/*
 * Stand-in for the maker's repository library: makes uuid values.
 */
package com.hp.systinet.repository.util;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.UUID;

public final class PropertiesUtil {

    private PropertiesUtil() {
    }

    public static Uuid newUuid() {
        return new Uuid(UUID.randomUUID().toString());
    }

    public static Uuid toUuid(String uuid) {
        return new Uuid(uuid.trim());
    }
}
