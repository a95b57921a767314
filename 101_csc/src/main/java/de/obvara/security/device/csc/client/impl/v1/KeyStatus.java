/*
 * Tells whether a credential's key is enabled or disabled, using the lowercase ids in JSON.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonValue;

public enum KeyStatus {
    ENABLED("enabled"), DISABLED("disabled");

    private final String id;

    KeyStatus(String id) {
        this.id = id;
    }

    @JsonValue
    public String id() {
        return id;
    }
}
