/*
 * Gives a certificate's state in a credential-info reply, and Jackson uses each constant's
 * lowercase id in both directions.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonValue;

public enum CertificateStatus {
    VALID("valid"), EXPIRED("expired"), REVOKED("revoked"), SUSPENDED("suspended");

    private final String id;

    CertificateStatus(String id) {
        this.id = id;
    }

    @JsonValue
    public String id() {
        return id;
    }
}
