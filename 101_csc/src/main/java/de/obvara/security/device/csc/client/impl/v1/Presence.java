/*
 * Says whether a PIN or OTP is needed, using the strings true, false and optional in JSON.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonValue;

public enum Presence {
    TRUE("true"), FALSE("false"), OPTIONAL("optional");

    private final String id;

    Presence(String id) {
        this.id = id;
    }

    @JsonValue
    public String id() {
        return id;
    }
}
