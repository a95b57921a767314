/*
 * Chooses how much certificate data a credential-info request asks for; each constant serializes
 * as its lowercase id.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonValue;

public enum CertificatesOption {
    NONE("none"), SINGLE("single"), CHAIN("chain");

    private final String id;

    CertificatesOption(String id) {
        this.id = id;
    }

    @JsonValue
    public String id() {
        return id;
    }

}
