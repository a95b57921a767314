/*
 * Marks an OTP as online or offline, and Jackson uses the lowercase ids in both directions.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonValue;

public enum OtpType {
    ONLINE("online"), OFFLINE("offline");

    private final String id;

    OtpType(String id) {
        this.id = id;
    }

    @JsonValue
    public String id() {
        return id;
    }

}
