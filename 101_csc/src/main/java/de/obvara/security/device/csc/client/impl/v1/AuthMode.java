/*
 * Lists how a credential is authorized; Jackson writes and reads each constant as its id, e.g.
 * OAUTH2_CODE as oauth2code.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonValue;

public enum AuthMode {
    IMPLICIT("implicit"), EXPLICIT("explicit"), OAUTH2_CODE("oauth2code");

    private final String id;

    AuthMode(String id) {
        this.id = id;
    }

    @JsonValue
    public String id() {
        return id;
    }

}
