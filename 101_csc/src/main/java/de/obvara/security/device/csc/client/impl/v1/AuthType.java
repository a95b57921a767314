package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Wire values of the authType list; note TLS is uppercase on the wire, unlike the others.
 */
public enum AuthType {
    EXTERNAL("external"), TLS("TLS"), BASIC("basic"), DIGEST("digest"), OAUTH2_CODE("oauth2code"), OAUTH2_CLIENT("oauth2client");

    private final String id;

    AuthType(String id) {
        this.id = id;
    }

    /**
     * Jackson writes this id instead of the constant name.
     */
    @JsonValue
    public String id() {
        return id;
    }

}
