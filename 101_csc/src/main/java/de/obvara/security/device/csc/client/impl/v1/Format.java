/*
 * Names the character format of a PIN or OTP, which Jackson writes as the letters A and N.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonValue;

public enum Format {
    ALPHA("A"), NUMERIC("N");

    private final String id;

    Format(String id) {
        this.id = id;
    }

    @JsonValue
    public String id() {
        return id;
    }
}
